/*
 * Lists the event's photo albums from the albums content table through a CursorLoader and opens a
 * photos list for the tapped album. Syncing runs through the inherited swipe-refresh machinery
 * with AlbumsService. When the base class reports data shown successfully, the loader is restarted
 * so the list re-reads the table. The inherited show callbacks and the loader callbacks all drive
 * one StatefulView between the loading, error, empty and content states. The view fields are
 * cleared when the view is destroyed, so the callbacks check them for null.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSwipeRefreshFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

public class AlbumsListFragment extends GOSwipeRefreshFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Set once a successful data signal triggers a load and cleared when an error is shown; while
     * it is true, loading signals leave the current list visible.
     */
    private boolean dataLoaded = false;
    private ListView listView;
    private AlbumsCursorAdapter adapter;
    private StatefulView stateView;

    @Override
    protected Intent getSyncingIntent() {
        return new Intent(getContext(), AlbumsService.class);
    }

    @Override
    protected boolean isOutdated() {
        // Is the top fragment while pushing another one.

        return getFragmentManager().findFragmentByTag(PhotosListFragment.class.getName()) == null;
    }

    @Override
    protected boolean isFragmentRetained() {
        return true;
    }


    /**
     * Reads every AlbumsQuery column, ordered by sort_order ascending; the loader is created by
     * the restart in onShowData.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(getActivity(), MultimediaContract.Albums.CONTENT_URI, AlbumsQuery.columns, null, null, "sort_order ASC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GOTextManager textManager = GOTextManager.from(getContext());

        View view = inflate(inflater, R.layout.go_list_with_refresh, container);

        adapter = new AlbumsCursorAdapter(getActivity());

        listView = view.findViewById(android.R.id.list);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        stateView = view.findViewById(R.id.stateful_view);
        stateView.setLoadingText(textManager.getString(110));
        stateView.setErrorTitle(textManager.getString(112));
        stateView.setErrorSubtitle(textManager.getString(50702));
        stateView.setEmptyTitle(textManager.getString(50705));
        stateView.setImageResources("design_general_empty");
        // The loading state is shown up front, and a sync is requested through reloadData only
        // when isSynchronising is false.
        stateView.setState(StatefulView.STATE_LOADING);
        if (!isSynchronising) {
            // Sync data if not already synchronising
            reloadData();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the view references are dropped; the adapter and dataLoaded stay on the instance,
        // so later callbacks must check listView and stateView for null.
        listView = null;
        stateView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);

        String title = cursor.getString(AlbumsQuery.title);

        Bundle arguments = new Bundle();
        arguments.putString("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", title);
        arguments.putInt("com.allevan.android.goevent.extra.ALBUM_ID", cursor.getInt(AlbumsQuery.id));
        arguments.putString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID", cursor.getString(AlbumsQuery.goevent_id));
        // Any non-zero can_upload value becomes true: 1 gives true and 0 gives false.
        arguments.putBoolean("com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD", cursor.getInt(AlbumsQuery.can_upload) != 0);

        startFragment(this, PhotosListFragment.class, arguments);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    protected void onShowData(boolean successful, Bundle options) {
        super.onShowData(successful, options);

        if (successful && getActivity() != null) {
            dataLoaded = true;
            // Restarting rather than initialising loader 257 forces a fresh query of the table.
            // Because it uses the activity's LoaderManager, getActivity() is checked for null
            // first.
            getActivity().getLoaderManager().restartLoader(257, Bundle.EMPTY, this);
        }
    }

    @Override
    protected void onShowError(boolean errorShouldBeShown, Bundle options) {
        super.onShowError(errorShouldBeShown, options);

        // Resetting dataLoaded here lets the next loading signal show the loading state again
        // instead of keeping the hidden list.
        if (errorShouldBeShown && stateView != null && listView != null) {
            dataLoaded = false;
            listView.setVisibility(View.GONE);
            stateView.setState(StatefulView.STATE_ERROR);
        }
    }

    @Override
    protected void onShowLoading(boolean displayLoading, Bundle options) {
        super.onShowLoading(displayLoading, options);

        // After data has loaded, a refresh keeps the current list on screen rather than switching
        // back to the loading state.
        if (!dataLoaded && displayLoading && stateView != null && listView != null) {
            stateView.setState(StatefulView.STATE_LOADING);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (stateView != null && listView != null) {
            // A null cursor, or one with zero album rows, shows the empty state.
            if (cursor != null && cursor.getCount() != 0) {
                stateView.setState(StatefulView.STATE_CONTENT);
                listView.setVisibility(View.VISIBLE);
            } else {
                stateView.setState(StatefulView.STATE_EMPTY);
                listView.setVisibility(View.GONE);
            }
        }
        if (adapter != null) {
            // The cursor is swapped in even when the views are gone, so the adapter holds the
            // latest data. swapCursor does not close the previous cursor.
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public String getMetricsViewName() {
        return "/media/albums";
    }

    /**
     * Each index is a position in columns. bindView reads subtitle, image_url and nb_photos by the
     * literal indices 3, 4 and 5, so reordering columns means updating both places.
     */
    private interface AlbumsQuery {
        String[] columns = {BaseColumns._ID, "goevent_id", "title", "subtitle", "image_url", "nb_photos", "can_comment", "can_upload"};
        int id = 0;
        int goevent_id = 1;
        int title = 2;
        int can_upload = 7;
    }

    private class AlbumsCursorAdapter extends CursorAdapter {
        public AlbumsCursorAdapter(Context context) {
            super(context, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            GOListViewCell cell = (GOListViewCell) view;

            AlbumViewHolder holder = (AlbumViewHolder) cell.getTag();

            cell.setTitle(cursor.getString(AlbumsQuery.title));

            // The StringBuilder is reused across rebinds of this cell, so it is cleared first; a
            // null subtitle counts as empty.
            holder.text.setLength(0);
            holder.text.append(cursor.isNull(3) ? "" : cursor.getString(3));
            // The line break follows only a non-empty subtitle. For example, subtitle Day 1 with
            // 12 photos gives Day 1, a newline, then the quantity text for 12, while no subtitle
            // gives the quantity text alone.
            if (!TextUtils.isEmpty(holder.text)) {
                holder.text.append("\n");
            }

            int numberOfPhoto = cursor.getInt(5);

            holder.text.append(GOTextManager.from(getContext()).getStringQuantity(20000, numberOfPhoto, numberOfPhoto));
            cell.setSubtitle(holder.text);


            GOImageManager.from(getContext()).setImage(cursor.getString(4), cell.getImageView());
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            GOListViewCell cell = new GOListViewCell(context);
            cell.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.setSize(GOListViewCell.CellSize.Large);
            cell.setTag(new AlbumViewHolder());
            return cell;
        }
    }

    private static class AlbumViewHolder {
        StringBuilder text = new StringBuilder();

    }
}
