package com.allevan.android.goevent.modules.base.schedule.show;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;

/**
 * A venue offered by the shows list's venue filter: its id and title, without colour or image.
 */
public class VenueFilterItem implements GOFilterPickerItem {

    private final int id;
    private final String title;

    public VenueFilterItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getText() {
        return title;
    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public Drawable getImageDrawable(Context context) {
        return null;
    }
}
