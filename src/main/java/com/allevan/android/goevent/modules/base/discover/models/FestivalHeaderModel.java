package com.allevan.android.goevent.modules.base.discover.models;

/**
 * The festival header image at the top of the grid (a design image name).
 */
public class FestivalHeaderModel extends Model {

    public String imageName;

    @Override
    public int getModelType() {
        return 2;
    }
}
