package com.allevan.android.goevent.goframework.manager.map;

import java.util.Comparator;

/**
 * Sorts tile zoom directory names by their number, so "9" comes before "10".
 */
class TileNameComparator implements Comparator<String> {
    final GOMapManager manager;

    TileNameComparator(GOMapManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(String left, String right) {
        return Double.compare(Double.parseDouble(left), Double.parseDouble(right));
    }
}
