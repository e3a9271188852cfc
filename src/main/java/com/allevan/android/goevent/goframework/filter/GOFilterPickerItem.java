package com.allevan.android.goevent.goframework.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One choice of the filter picker. Items travel inside GOFilterList in intents, so they are
 * Serializable.
 */
public interface GOFilterPickerItem extends Serializable {

    int getId();

    String getText();

    /**
     * The swatch colour shown when the item has no image; 0 is transparent.
     */
    int getColor();

    /**
     * Null when the item has no image.
     */
    Drawable getImageDrawable(Context context);
}
