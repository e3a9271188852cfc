package com.allevan.android.goevent.goframework.widget.detail.item;

/**
 * The rating block of a detail page: the object rated and the stars given (by this user).
 */
public class GORateItem {

    private final int type;
    private final int objectId;
    private int ratingValue;
    private final boolean submittedLocally;

    /**
     * @param submittedLocally whether the user has already sent a rating from this device
     */
    public GORateItem(int type, int objectId, int ratingValue, boolean submittedLocally) {
        this.type = type;
        this.objectId = objectId;
        this.ratingValue = ratingValue;
        this.submittedLocally = submittedLocally;
    }

    public int getType() {
        return type;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(int ratingValue) {
        this.ratingValue = ratingValue;
    }

    public boolean isSubmittedLocally() {
        return submittedLocally;
    }
}
