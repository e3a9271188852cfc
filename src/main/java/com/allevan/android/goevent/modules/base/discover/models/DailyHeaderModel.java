package com.allevan.android.goevent.modules.base.discover.models;

/**
 * The day header put before each day's shows during the festival.
 */
public class DailyHeaderModel extends Model {

    public String text;

    @Override
    public int getModelType() {
        return 0;
    }
}
