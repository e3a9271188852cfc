package com.allevan.android.goevent.modules.base.discover.models;

/**
 * One item of the discover grid. getModelType() is the adapter's view type (DiscoverAdapter's
 * *_TYPE constants); the internal id is the adapter's stable item id, the id the object's own.
 */
public abstract class Model {

    private int id;
    private int internalId;

    public abstract int getModelType();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInternalId() {
        return internalId;
    }

    public void setInternalId(int internalId) {
        this.internalId = internalId;
    }
}
