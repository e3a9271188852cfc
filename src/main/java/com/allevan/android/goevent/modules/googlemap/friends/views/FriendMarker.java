package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.GoogleMapUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The pin of one friend on the map: the friend's name, when the position was last seen, and a
 * pin that is larger while selected.
 */
public class FriendMarker {

    private final FragmentActivity activity;
    private final Marker marker;
    private Friend friend;

    private FriendMarker(FragmentActivity activity, Marker marker, Friend friend) {
        this.activity = activity;
        this.marker = marker;
        this.friend = friend;
    }

    /**
     * Puts the friend's pin on the map; the friend keeps the pin's id.
     */
    public static FriendMarker create(FragmentActivity activity, GoogleMap map, Friend friend) {
        Marker marker = map.addMarker(new MarkerOptions()
                .position(friend.getPosition())
                .title(friend.getName())
                .snippet(GCDateUtils.friendFinderLastLocationIntervalFromNow(activity, friend.getLastLocationUpdateDate())));
        FriendMarker friendMarker = new FriendMarker(activity, marker, friend);
        friendMarker.setSelected(false);
        friend.setMarkerId(marker.getId());
        return friendMarker;
    }

    public String getId() {
        return marker.getId();
    }

    public Marker getMarker() {
        return marker;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setSelected(boolean selected) {
        Bitmap pin = GOImageManager.from(activity).getDesignBitmap(selected ? "friends_finder_shadow_selected" : "friends_finder_shadow_normal");
        BitmapDescriptor icon = pin != null ? BitmapDescriptorFactory.fromBitmap(pin) : BitmapDescriptorFactory.defaultMarker();
        marker.setIcon(icon);
    }

    /**
     * Takes the friend's new data and moves the pin to the new position.
     */
    public void updateFriendInfos(Friend friend) {
        friend.setMarkerId(marker.getId());
        this.friend = friend;
        marker.setTitle(friend.getName());
        marker.setSnippet(GCDateUtils.friendFinderLastLocationIntervalFromNow(activity, friend.getLastLocationUpdateDate()));
        if (!friend.getPosition().equals(marker.getPosition())) {
            GoogleMapUtils.animateMarker(marker, friend.getPosition(), new GoogleMapUtils.LatLngInterpolator.Linear());
        }
    }

    /**
     * Stable across updates of the friend list, unlike getId().
     */
    public String getSearchableId() {
        return "friend_" + friend.getUpid();
    }
}
