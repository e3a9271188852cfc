/*
 * Builds the favorites page and keeps it current. onCreateView inflates the list, adds the buttons
 * and an optional sharing checkbox, and registers with the favorite manager and Facebook;
 * onDestroyView undoes the registrations. onLoaderDataChanged fills the adapter from loadFavorites
 * (one SQL query per base type), broadcasts the count, and then calls updateView, which sets the
 * checkboxes and the empty or content state. One Handler carries the poll runnable, which runs
 * only between onResume and onPause, and the runnables posted from favorite and Facebook
 * callbacks. Subclasses change only loadFavorites.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Favorites page of the right menu: the user's favorite artists and events, a Facebook login
 * button (favorites sync), a button that shares the list and the favorite sharing checkbox. The
 * list is read again every REFRESH_INTERVAL while the page is shown and after each favorite
 * change; the favorite count goes to the right menu header (BROADCAST_FAV_COUNT).
 */
public class GOFavoritesFragment extends GORightMenuSubFragment implements GOMetricsNameProvider,
        GOFavoriteManager.FavoriteListener, GOFacebook.FacebookUserListener {

    /**
     * Intent action of the local broadcast sent by onLoaderDataChanged, and below it the extra key
     * under which that broadcast carries the int item count.
     */
    public static final String BROADCAST_FAV_COUNT = "com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT";
    public static final String BROADCAST_FAV_COUNT_KEY = "com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT_KEY";

    /**
     * One minute in milliseconds, the delay before the first poll after onResume.
     */
    static final long REFRESH_INTERVAL = 60 * 1000;

    /**
     * One favorite as listed: its base type and id, a title and a second line.
     */
    public static class FavoriteItem {
        /**
         * A GOUtils.BaseType value: ARTIST or EVENT here, SHOW in
         * GOFavoritesRetroCompatibleFragment.
         */
        public final int type;
        /**
         * The row's _id in the table that was queried for this type.
         */
        public final int id;
        public final String title;
        /**
         * May be null or empty; showRow then hides the second line.
         */
        public final String subtitle;

        public FavoriteItem(int type, int id, String title, String subtitle) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /**
     * Bound to the Looper of the thread that builds the fragment, so every posted refresh runs
     * there.
     */
    final Handler handler = new Handler();
    /**
     * Starts true and is false only between onResume and onPause.
     */
    boolean pollingStopped = true;
    /**
     * When true, updateView checks the boxes even if the account says sharing is off, though
     * Facebook must still be connected.
     */
    boolean pendingSharingEnable = false;
    /**
     * Holds views of the current layout only; onDestroyView empties it and the next onCreateView
     * adds the new checkbox.
     */
    final List<CheckBox> sharingCheckBoxes = new ArrayList<>();

    /**
     * A single instance, so that removeCallbacks in onPause finds the poll that onResume posted.
     */
    private final Runnable pollRunnable = new FavoritesPollRunnable(this);
    private FavoritesAdapter adapter;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rightmenu_favorites, container, false);
        listView = (ListView) view.findViewById(R.id.fav_list);
        statefulView = (StatefulView) view.findViewById(R.id.stateful_view);
        mEmptyOrOneLayout = (ViewGroup) view.findViewById(R.id.empty_or_one_layout);

        adapter = new FavoritesAdapter(getContext());
        listView.setAdapter(adapter);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);

        GOConfigManager configManager = GOConfigManager.from(getContext());
        GOTextManager textManager = GOTextManager.from(getContext());
        // The sync button is added only when config feature_fav_sync is true.
        if (configManager.getBoolean("feature_fav_sync")) {
            addEmptyButton(textManager.getString(100518), "rightmenu_button_syncfavorites_android", "rightMenu_favoritesZone_text",
                    new FacebookLoginRedirectListener(this));
        }
        // Only the Facebook login button is in the layout that hides once Facebook is connected.
        mEmptyOrOneLayout = (ViewGroup) view.findViewById(R.id.fav_buttons);
        addEmptyButton(textManager.getString(104400), "rightmenu_button_musicrecommender_android", "rightMenu_favoritesZone_text",
                mOnClickMusicrecommender);
        addEmptyButton(textManager.getString(100519), "detail_button_share_android", "rightMenu_favoritesZone_text",
                new SharingDialogClickListener(this));
        // mEmptyOrOneLayout is pointed back at empty_or_one_layout, so that updateEmptyOrOneView
        // sees only the sync button and not the two buttons added under fav_buttons.
        mEmptyOrOneLayout = (ViewGroup) view.findViewById(R.id.empty_or_one_layout);
        // updateView casts the parent to RightMenuFragment for each checkbox listener, and this
        // check makes that cast hold.
        if (configManager.getBoolean("feature_fav_share") && getParentFragment() instanceof RightMenuFragment) {
            CheckBox sharingCheckBox = (CheckBox) view.findViewById(R.id.fav_sharing);
            sharingCheckBox.setVisibility(View.VISIBLE);
            sharingCheckBox.setText(textManager.getString(106906));
            sharingCheckBox.setTextColor(GOColorManager.from(getContext()).getColor("rightMenu_favoritesZone_text"));
            sharingCheckBoxes.add(sharingCheckBox);
        }

        dressStatefulView(view, getContext());
        // Both registrations are undone in onDestroyView, which ties the callbacks to the view's
        // lifetime.
        GOFavoriteManager.from(getContext()).addFavoriteListener(this);
        GOFacebook.from(getContext()).registerUserListener(getContext(), this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fill happens here, once the adapter exists, so that polling can wait a full
        // interval.
        onLoaderDataChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        pollingStopped = false;
        // The first poll comes one interval later, not at once, because onViewCreated has already
        // loaded the list.
        handler.postDelayed(pollRunnable, REFRESH_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        pollingStopped = true;
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
        GOFacebook.from(getContext()).unregisterUserListener(this);
        sharingCheckBoxes.clear();
    }

    @Override
    public String getMetricsViewName() {
        return "/favorites";
    }

    @Override
    protected void dressStatefulView(View view, Context context) {
        if (statefulView != null) {
            statefulView.setEmptyTitle(GOTextManager.from(context).getString(50712));
            statefulView.setEmptyImageResource("rightmenu_favoriteszone_nofavorites");
        }
    }

    /**
     * Reads the favorites again, tells the right menu header their number and updates the page.
     */
    @Override
    protected void onLoaderDataChanged() {
        // Returns early if the fragment is detached, or if onCreateView has not yet built the
        // adapter.
        if (getContext() == null || adapter == null) {
            return;
        }
        List<FavoriteItem> items = loadFavorites(getContext());
        // Clear then addAll replaces the whole list; with 2 artists and 1 event the broadcast
        // below carries 3.
        adapter.clear();
        adapter.addAll(items);

        Intent countIntent = new Intent(BROADCAST_FAV_COUNT);
        countIntent.putExtra(BROADCAST_FAV_COUNT_KEY, items.size());
        // LocalBroadcastManager delivers only inside this process, to receivers such as the right
        // menu header.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(countIntent);

        updateView();
    }

    @Override
    protected void onPageChanged() {
        refresh();
    }

    @Override
    public void refreshAfterOTA() {
        // Posted rather than run directly, so the reload happens on the handler's thread.
        handler.post(new FavoritesRefreshRunnable(this));
    }

    void updateView() {
        if (getView() == null) {
            return;
        }
        // Without feature_fav_sync the layout has no children, and the empty-or-one update is
        // skipped.
        if (mEmptyOrOneLayout != null && mEmptyOrOneLayout.getChildCount() > 0) {
            updateEmptyOrOneView();
        }
        // Boolean.TRUE.equals counts a null answer as not enabled.
        boolean sharing = pendingSharingEnable || Boolean.TRUE.equals(GOAccountManager.from(getContext()).isFavoriteSharingEnabled());
        for (CheckBox checkBox : sharingCheckBoxes) {
            // The listener is detached before setChecked, so this programmatic change does not
            // fire it, and a new one is attached afterwards.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(sharing && GOFacebook.from(getContext()).isConnected());
            checkBox.setOnCheckedChangeListener(new FavoriteSharingCheckListener(this, (RightMenuFragment) getParentFragment()));
        }
        // Shows the empty image and title when the adapter has no items, and the list otherwise.
        statefulView.setState(adapter.isEmpty() ? StatefulView.STATE_EMPTY : StatefulView.STATE_CONTENT);
    }

    /**
     * The favorites to list (artists, then events), by title.
     */
    protected List<FavoriteItem> loadFavorites(Context context) {
        // Artists come first, then events; each group is sorted by its own query.
        List<FavoriteItem> items = new ArrayList<>();
        GOFavoriteManager favoriteManager = GOFavoriteManager.from(context);
        addObjects(context, items, GOUtils.BaseType.ARTIST, "Artists", favoriteManager.getFavorites(GOUtils.BaseType.ARTIST));
        addObjects(context, items, GOUtils.BaseType.EVENT, "Events", favoriteManager.getFavorites(GOUtils.BaseType.EVENT));
        return items;
    }

    private static void addObjects(Context context, List<FavoriteItem> items, int type, String table, Set<String> ids) {
        // An empty set returns before querying, because "IN ()" with no placeholders is not valid
        // SQL.
        if (ids.isEmpty()) {
            return;
        }
        // Only the constant table name is concatenated and the ids are bound as arguments; for 3
        // ids the clause reads "IN (?,?,?)", and NOCASE sorts titles with ASCII case ignored.
        String sql = "SELECT _id, title, subtitle FROM " + table + " WHERE _id IN (" + placeholders(ids.size())
                + ") ORDER BY title COLLATE NOCASE";
        Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(sql, ids.toArray(new String[0]));
        while (cursor.moveToNext()) {
            // Columns are read by index in SELECT order: _id, title, subtitle.
            items.add(new FavoriteItem(type, cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
    }

    /**
     * "?,?,?" for count values.
     */
    protected static String placeholders(int count) {
        // A count of 0 gives "", 1 gives "?", and 3 gives "?,?,?".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /**
     * Shares the list of favorites as text through the apps that can send it.
     */
    public GOIntentChooser getSharingProvider() {
        StringBuilder text = new StringBuilder();
        // Shares what the adapter holds now, one line per item, as "title - subtitle" or just the
        // title when the subtitle is empty.
        for (int i = 0; i < adapter.getCount(); i++) {
            FavoriteItem item = adapter.getItem(i);
            text.append(item.title);
            if (!TextUtils.isEmpty(item.subtitle)) {
                text.append(" - ").append(item.subtitle);
            }
            text.append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, GOTextManager.from(getContext()).getString(100501));
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Returned to the caller, which shows it; nothing is started here.
        return new GOIntentChooser(getContext(), intent);
    }

    // GOFavoriteManager.FavoriteListener
    @Override
    public void onFavoriteChanged(boolean changed) {
        // Reloads only when the manager reports a real change.
        if (changed) {
            handler.post(new FavoritesRefreshRunnable(this));
        }
    }

    // GOFacebook.FacebookUserListener
    @Override
    public void onUserConnected(Context context) {
        // A new connection posts the sharing sync, and the two callbacks below post only an update
        // of the view.
        handler.post(new FavoriteSharingSyncRunnable(this));
    }

    @Override
    public void onUserDisconnected(Context context) {
        handler.post(new FavoritesUpdateRunnable(this));
    }

    @Override
    public void onUserNotConnected(Context context) {
        handler.post(new FavoritesUpdateRunnable(this));
    }

    /**
     * Two-line rows: title, then time and venue or subtitle.
     */
    static class FavoritesAdapter extends ArrayAdapter<FavoriteItem> {

        FavoritesAdapter(Context context) {
            // ArrayAdapter fills R.id.title with toString by default; getView then overwrites it
            // through showRow.
            super(context, R.layout.rightmenu_favorite_item, R.id.title);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavoriteItem item = getItem(position);
            // super.getView inflates the row or reuses convertView, and showRow sets both texts
            // and the colour.
            return showRow(super.getView(position, convertView, parent), item.title, item.subtitle);
        }

        /**
         * Fills a row of rightmenu_favorite_item (the notifications page's rows too).
         */
        static View showRow(View view, String titleText, String subtitleText) {
            int color = GOColorManager.from(view.getContext()).getColor("rightMenu_favoritesZone_text");
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(titleText);
            title.setTextColor(color);
            TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
            subtitle.setText(subtitleText);
            subtitle.setTextColor(color);
            // A null or empty subtitle collapses the row to one line.
            subtitle.setVisibility(TextUtils.isEmpty(subtitleText) ? View.GONE : View.VISIBLE);
            return view;
        }
    }
}
