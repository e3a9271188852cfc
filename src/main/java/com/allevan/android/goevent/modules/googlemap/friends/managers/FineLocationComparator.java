package com.allevan.android.goevent.modules.googlemap.friends.managers;

import android.location.Location;

import java.util.Comparator;

/**
 * Orders a round of fine fixes best first: the smallest accuracy radius, then the newest.
 */
class FineLocationComparator implements Comparator<Location> {

    final FriendsFinderManager manager;

    FineLocationComparator(FriendsFinderManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Location a, Location b) {
        int byAccuracy = Float.compare(a.getAccuracy(), b.getAccuracy());
        return byAccuracy != 0 ? byAccuracy : Long.compare(b.getTime(), a.getTime());
    }
}
