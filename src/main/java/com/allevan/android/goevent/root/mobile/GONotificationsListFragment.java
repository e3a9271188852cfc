/*
 * Shows the notification manager's list as soon as the view is built, then asks the manager to
 * refresh it. When the fetch ends, NotificationsFetchedRunnable copies the list and hands it to
 * NotificationsUpdateRunnable. Rows reuse the favorites row layout through
 * FavoritesAdapter.showRow, and a tap opens the notification through the manager.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;

import java.util.ArrayList;

/**
 * Notifications page of the right menu: the inbox of GONotificationManager, newest first. It is
 * fetched again from the alerts server whenever the page is shown; a tap opens the notification.
 */
public class GONotificationsListFragment extends GORightMenuSubFragment implements GOMetricsNameProvider,
        AdapterView.OnItemClickListener {

    /**
     * A raw ArrayAdapter holding AbsNotification items, which onItemClick casts back.
     */
    ArrayAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rightmenu_notifications, container, false);
        ListView listView = (ListView) view.findViewById(R.id.notif_list);
        statefulView = (StatefulView) view.findViewById(R.id.stateful_view);

        adapter = new NotificationsAdapter(getContext());
        // Starts from the list the manager already holds, so the page has content before any fetch
        // returns.
        adapter.addAll(GONotificationManager.Companion.getInstance(getContext()).getNotificationsList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);

        dressStatefulView(view, getContext());
        // The empty or content state is set from that initial list.
        updateView();
        return view;
    }

    @Override
    public String getMetricsViewName() {
        return "/notifications";
    }

    @Override
    protected void dressStatefulView(View view, Context context) {
        if (statefulView != null) {
            statefulView.setEmptyTitle(GOTextManager.from(context).getString(50712));
        }
    }

    /**
     * Fetches the inbox; NotificationsUpdateRunnable puts what came into the list.
     */
    @Override
    protected void onLoaderDataChanged() {
        final GONotificationManager manager = GONotificationManager.Companion.getInstance(getContext());
        // The runnable is what the manager runs once the refresh ends.
        manager.refreshNotifications(null, new NotificationsFetchedRunnable(this, manager));
    }

    @Override
    protected void onPageChanged() {
        refresh();
    }

    @Override
    public void refreshAfterOTA() {
        // An OTA update follows the same path as showing the page.
        refresh();
    }

    void updateView() {
        // Does nothing until onCreateView has set both the stateful view and the adapter.
        if (statefulView != null && adapter != null) {
            statefulView.setState(adapter.isEmpty() ? StatefulView.STATE_EMPTY : StatefulView.STATE_CONTENT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsNotification notification = (AbsNotification) adapter.getItem(position);
        GONotificationManager.Companion.getInstance(getContext()).openNotification(notification);
    }

    /**
     * Hands a copy of the fetched inbox to NotificationsUpdateRunnable, while the page is there.
     */
    static class NotificationsFetchedRunnable implements Runnable {
        final GONotificationsListFragment fragment;
        final GONotificationManager manager;

        NotificationsFetchedRunnable(GONotificationsListFragment fragment, GONotificationManager manager) {
            this.fragment = fragment;
            this.manager = manager;
        }

        @Override
        public void run() {
            // Skipped when the page's view is gone by the time the fetch ends.
            if (fragment.getView() != null) {
                ArrayList<AbsNotification> items;
                // Copies under the list's own monitor, so the copy excludes any other code
                // synchronized on that list; after that, the update works on the copy alone.
                synchronized (manager.getNotificationsList()) {
                    items = new ArrayList<>(manager.getNotificationsList());
                }
                // run is called directly, not posted, so the update happens on the thread running
                // this runnable.
                new NotificationsUpdateRunnable(fragment, items).run();
            }
        }
    }

    /**
     * Two-line rows: title and body.
     */
    static class NotificationsAdapter extends ArrayAdapter<AbsNotification> {

        NotificationsAdapter(Context context) {
            // The same row layout as the favorites page, with R.id.title as the default text view.
            super(context, R.layout.rightmenu_favorite_item, R.id.title);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbsNotification notification = getItem(position);
            // The body goes on the second line, which is hidden when the body is empty.
            return GOFavoritesFragment.FavoritesAdapter.showRow(super.getView(position, convertView, parent),
                    notification.getTitle(), notification.getBody());
        }
    }
}
