/*
 * Keeps its own copy of the friends list and shows one GOListViewCell per friend. With no friends
 * it reports a single disabled row of type TYPE_EMPTY; that row is the supplied empty view, and
 * its item is null. Every method branches on whether that copy is empty, so setFriends and
 * cleanData change the set of rows and notify the list.
 */
package com.allevan.android.goevent.modules.googlemap.friends.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends of the picker, one row each (picture, name, when the position was last seen). With
 * no friends the list holds one row: the picker's empty view with its message.
 */
public class FriendsFinderListAdapter extends BaseAdapter {

    private static final int TYPE_FRIEND = 0;
    private static final int TYPE_EMPTY = 1;

    private final Activity activity;
    private final TextView emptyView;
    private final List<Friend> friends = new ArrayList<>();

    public FriendsFinderListAdapter(Activity activity, List<Friend> friends, TextView emptyView) {
        this.activity = activity;
        this.emptyView = emptyView;
        // A null list counts as empty. setFriends has no such check, so it needs a non-null list.
        if (friends != null) {
            this.friends.addAll(friends);
        }
    }

    public void setFriends(List<Friend> friends) {
        this.friends.clear();
        this.friends.addAll(friends);
        notifyDataSetChanged();
    }

    public void cleanData() {
        friends.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        // Reports on the friends, not the rows: with no friends this is true while getCount is 1.
        return friends.isEmpty();
    }

    @Override
    public int getCount() {
        return friends.isEmpty() ? 1 : friends.size();
    }

    @Override
    public Friend getItem(int position) {
        return friends.isEmpty() ? null : friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself; the rows have no other id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the list from recycling the empty view into a friend row, which is what
        // lets the cast in getView hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return friends.isEmpty() ? TYPE_EMPTY : TYPE_FRIEND;
    }

    @Override
    public boolean isEnabled(int position) {
        // The empty row cannot be clicked; every friend row can.
        return !friends.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (friends.isEmpty()) {
            return emptyView;
        }
        GOListViewCell cell = (GOListViewCell) convertView;
        // A new cell only when there is no recycled cell of the friend type.
        if (cell == null) {
            cell = new GOListViewCell(activity);
        }
        Friend friend = friends.get(position);
        cell.setTitle(friend.getName());
        cell.setSubtitle(GCDateUtils.friendFinderLastLocationIntervalFromNow(activity, friend.getLastLocationUpdateDate()));
        // A friend without a picture gets the default one.
        GOImageManager.from(activity).setImage(TextUtils.isEmpty(friend.getPicture()) ? "friends_finder_facebook_default" : friend.getPicture(), cell.getImageView());
        return cell;
    }
}
