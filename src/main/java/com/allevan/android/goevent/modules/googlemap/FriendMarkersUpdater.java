/*
 * Reconciles the fragment's friend markers with its current friend list in two passes. The first
 * pass rebuilds friendsBounds from friends that have a position, updates or creates each one's
 * marker, and re-selects the selected friend. The second pass removes markers whose friend is gone
 * or has no position, and applies friendsVisible to the rest. Finally the total friend count is
 * reported to FriendsFinderManager.
 */
package com.allevan.android.goevent.modules.googlemap;

import com.google.android.gms.maps.model.LatLngBounds;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendMarker;

import java.util.Iterator;

class FriendMarkersUpdater implements Runnable {

    final GoogleMapFragment fragment;

    FriendMarkersUpdater(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A fresh builder on each run makes the bounds cover only the current positions.
        fragment.friendsBounds = new LatLngBounds.Builder();
        for (Friend friend : fragment.friends) {
            if (friend.getPosition() != null) {
                fragment.friendsBounds.include(friend.getPosition());
                Boolean found = false;
                // Markers are matched to friends by upid with a linear scan of a map keyed by
                // marker id, so each run costs friends times markers comparisons.
                for (FriendMarker friendMarker : fragment.friendMarkers.values()) {
                    if (friendMarker.getFriend().getUpid().equals(friend.getUpid())) {
                        friendMarker.updateFriendInfos(friend);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    FriendMarker friendMarker = FriendMarker.create(fragment.activity, fragment.map, friend);
                    fragment.friendMarkers.put(friendMarker.getId(), friendMarker);
                }
                // Copies the matching friend's marker id onto selectedFriend before re-selecting
                // it, so the selection uses the id now stored on the list entry.
                if (fragment.selectedFriend != null && friend.getUpid().equals(fragment.selectedFriend.getUpid())) {
                    fragment.selectedFriend.setMarkerId(friend.getMarkerId());
                    fragment.onFriendSelected(fragment.selectedFriend);
                }
            }
        }
        // An explicit iterator is used because markers are removed from the map's values view
        // while iterating. Removing through the map itself during the loop could throw
        // ConcurrentModificationException.
        for (Iterator<FriendMarker> markers = fragment.friendMarkers.values().iterator(); markers.hasNext(); ) {
            FriendMarker friendMarker = markers.next();
            boolean found = false;
            for (Friend friend : fragment.friends) {
                // A friend whose position is now null counts as gone, matching the first pass,
                // which skipped that friend.
                if (friend.getPosition() != null && friendMarker.getFriend().getUpid().equals(friend.getUpid())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                friendMarker.getMarker().remove();
                markers.remove();
                if (fragment.selectedFriendMarker != null && friendMarker.getId().equals(fragment.selectedFriendMarker.getId())) {
                    // When the selected friend's marker is dropped, only the footer is hidden
                    // here.
                    fragment.hideFooter();
                }
            } else {
                friendMarker.getMarker().setVisible(fragment.friendsVisible);
            }
        }
        // The count includes friends without a position, even though they got no marker.
        FriendsFinderManager.from(fragment.getActivity()).updateMaxFriendOnMap(fragment.friends.size());
    }
}
