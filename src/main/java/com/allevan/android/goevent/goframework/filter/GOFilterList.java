package com.allevan.android.goevent.goframework.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices of one filter button and the current one. A null item stands for "no filter"; a
 * null current item means no filter is picked.
 */
public class GOFilterList implements Serializable {

    private final String title;
    private final String longTitle;
    private final ArrayList<GOFilterPickerItem> items;
    private GOFilterPickerItem currentItem;
    private boolean displayItemColor = true;

    /**
     * title shows on the button while nothing is picked; longTitle is the picker screen's title.
     */
    public GOFilterList(String title, String longTitle, List<? extends GOFilterPickerItem> items) {
        this.title = title;
        this.longTitle = longTitle;
        this.items = new ArrayList<GOFilterPickerItem>(items);
    }

    public String getTitle() {
        return title;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public List<GOFilterPickerItem> getItems() {
        return items;
    }

    public GOFilterPickerItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(GOFilterPickerItem currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Whether the picker shows a colour swatch for items without an image; true by default.
     */
    public boolean getDisplayItemColor() {
        return displayItemColor;
    }

    public void setDisplayItemColor(boolean displayItemColor) {
        this.displayItemColor = displayItemColor;
    }
}
