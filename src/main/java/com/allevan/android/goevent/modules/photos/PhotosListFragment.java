/*
 * Shows an album's photos as a thumbnail grid and opens a full-screen switcher when one is tapped.
 * onCreate reads the album ids and title from the arguments. getSyncingIntent points the base
 * class at PhotosService. The base class's onShowLoading, onShowData and onShowError callbacks
 * then drive the stateful view. onShowData restarts a CursorLoader over the album's photos, and
 * onLoadFinished swaps the result into the adapter. The upload path (toolbar item, camera
 * permission, onActivityResult to PhotoSendActivity, send receiver) runs only when
 * isPhotoUploadEnabled returns true, and here it returns false.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSwipeRefreshFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

import java.util.Locale;

/**
 * Fragment that displays the gallery for a particular album.
 * <p/>
 * In order to setup the fragment, you must specify three arguments :
 * {@link #EXTRA_ALBUM_ID} for the internal album identifier;
 * {@link #EXTRA_ALBUM_GOEVENT_ID} for the {@code goeventId} property;
 * {@link #EXTRA_ALBUM_TITLE}    to display.
 */
public class PhotosListFragment extends GOSwipeRefreshFragment
        implements GCDetachableResultReceiver.Receiver, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GCToolbar.OnToolbarItemSelectedListener {

    /**
     * Internal Identifier of the album (regarding {@code MultimediaContract}).
     * <p/>Mandatory, of type {@code int}.
     */
    public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.ALBUM_ID";
    /**
     * The goeventId property of the album to display.
     * <p/>Mandatory,of type {@code String}.
     */
    public static final String EXTRA_ALBUM_GOEVENT_ID = "com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID";
    /**
     * EXTRA : title of the album
     */
    public final static String EXTRA_ALBUM_TITLE = "com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE";
    /**
     * Argument key for the upload flag; none of the methods shown here read it.
     */
    public final static String EXTRA_ALBUM_CAN_UPLOAD = "com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD";
    /**
     * Bundle key under which pendingPhotoPath is saved and restored.
     */
    public final static String EXTRA_PENDING_PHOTO_PATH = "com.allevan.android.goevent.extra.EXTRA_PENDING_PHOTO_PATH";
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    public final static int REQUEST_TAKE_PICTURE = 0xFE_FE;

    /**
     * Internal album id; it stays -1 when the argument is missing, and onShowData then skips
     * loading.
     */
    private int albumId;
    private String albumGoeventId;
    private String albumTitle;
    private GridView gridView;
    /**
     * Set once data has been shown and cleared on error. It lets a refresh keep the grid visible
     * instead of switching back to the loading state.
     */
    private boolean hasLoadedData = false;
    private PhotoThumbnailAdapter adapter;
    private BroadcastReceiver photoSendReceiver;
    private StatefulView stateView;
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so a path set before the camera opens
     * is still there when onActivityResult runs after recreation.
     */
    String pendingPhotoPath;

    @Override
    public void createToolbarOptions(GCToolbar toolbar) {
        if (isPhotoUploadEnabled()) {
            toolbar.addItem("gd_action_bar_take_photo", R.id.action_bar_export, GOTextManager.from(getContext()).getString(102103));
        }

    }

    @Override
    public String getMetricsViewName() {
        // Without arguments there is no album id to report, so a fixed no-analytics name is
        // returned.
        return getArguments() == null ?
                "NO_ANALYTICS" :
                String.format(Locale.US, "/media/album/%s", getArguments().getString(EXTRA_ALBUM_GOEVENT_ID));
    }

    @Override
    protected boolean isFragmentRetained() {
        return true;
    }

    @Override
    protected boolean isOutdated() {
        return true;
    }

    @Override
    protected Intent getSyncingIntent() {
        // The sync needs both ids: PhotosService builds the download URL from the goevent id and
        // passes the internal id to PhotosHandler.
        Intent intent = new Intent(getContext(), PhotosService.class);

        intent.putExtra(PhotosService.EXTRA_ALBUM_ID, albumId);
        intent.putExtra(PhotosService.EXTRA_ALBUM_GOEVENT_ID, albumGoeventId);

        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture proceeds; a cancelled capture or an unrelated request code is
        // ignored.
        if (requestCode == REQUEST_TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            GOMetricsManager.from(getContext()).sendEvent("user_photo", "take", albumGoeventId, null);
            Bundle params = new Bundle();
            params.putString("event_type", "photo");
            GOMetricsManager.from(getContext()).sendUserEvent("photo_taken", params);
            Context context = getContext();
            GOTextManager textManager = GOTextManager.from(context);
            Intent intent = new Intent(context, PhotoSendActivity.class);

            intent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", albumTitle);
            // The send screen receives the album's goevent id, not the internal id, under this
            // key.
            intent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", albumGoeventId);
            intent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH", pendingPhotoPath);
            // False keeps PhotoSendClickListener from showing its confirmation toast after
            // sending.
            intent.putExtra("com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST", false);

            // If no activity resolves the intent, an error toast is shown instead of letting the
            // exception escape.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                GCToastUtils.showShortToast(context, textManager.getString(51602), "ERROR_DEFAULT");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Defaults to -1 when the argument is absent; the -1 is checked in onShowData.
        albumId = getArguments().getInt(EXTRA_ALBUM_ID, -1);
        albumGoeventId = getArguments().getString(EXTRA_ALBUM_GOEVENT_ID);
        albumTitle = getArguments().getString(EXTRA_ALBUM_TITLE);
        // A null bundle means a first creation, so there is no saved path to restore.
        if (savedInstanceState != null) {
            pendingPhotoPath = savedInstanceState.getString(EXTRA_PENDING_PHOTO_PATH);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle params) {
        // Queries the album's photos in ascending sort_order using the PhotoColumns projection.
        // The adapter reads columns by their index in that projection.
        return new CursorLoader(getActivity(), MultimediaContract.Photos.buildPhotosForAlbumUri(albumId), PhotoColumns.projection, null, null, "sort_order ASC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View layout = inflate(inflater, R.layout.photos_list, container);

        // The adapter starts without a cursor; onLoadFinished supplies one.
        adapter = new PhotoThumbnailAdapter(getActivity());

        gridView = (GridView) layout.findViewById(R.id.photos_gridview);
        gridView.setEmptyView(layout.findViewById(android.R.id.empty));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        GOTextManager textManager = GOTextManager.from(getContext());

        stateView = (StatefulView) layout.findViewById(R.id.stateful_view);
        stateView.setLoadingText(textManager.getString(110));

        stateView.setErrorTitle(textManager.getString(112));
        stateView.setErrorSubtitle(textManager.getString(50702));
        stateView.setEmptyTitle(textManager.getString(50705));

        stateView.setImageResources("design_general_empty");

        // Starts in the loading state until a data, error or load-finished callback changes it.
        stateView.setState(StatefulView.STATE_LOADING);
        if (isPhotoUploadEnabled()) {
            new GCToolbar(getActivity(), this).inject(layout);
        }
        // Registration uses the same condition as the unregister in onDestroy. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (isPhotoUploadEnabled()) {
            photoSendReceiver = new PhotoSentFeedbackReceiver(this);
            getActivity().registerReceiver(photoSendReceiver, new IntentFilter("com.allevan.android.goevent.modules.photos.actions.ACTION_PHOTO_SEND"));
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration condition in onCreateView.
        if (isPhotoUploadEnabled()) {
            getActivity().unregisterReceiver(photoSendReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment reports itself as retained and can outlive its views, so the view
        // references are dropped here. The load and state callbacks check them for null.
        gridView = null;
        stateView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cursor is null until the first load finishes, and a tap before then is ignored.
        Cursor cursor = adapter.getCursor();

        if (cursor == null || cursor.getCount() == 0) {
            //	We do not have the thumbnails yet!
            return;
        }

        Bundle params = new Bundle();

        // The switcher receives the tapped grid position along with both album ids, so it can show
        // the same row of the album's photos.
        params.putString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID", albumGoeventId);
        params.putInt("com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION", position);
        params.putInt("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", albumId);

        Intent intent = FeatureHelper.createModalFragmentActivity(getActivity(), PhotoSwitcherFragment.class, params);
        startActivity(intent);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter from the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PENDING_PHOTO_PATH, pendingPhotoPath);
    }

    @Override
    protected void onShowData(boolean show, Bundle info) {
        super.onShowData(show, info);
        // Loading needs a valid album id and an attached activity. restartLoader discards any
        // previous loader with this id, so each successful sync re-queries the photos.
        if (show && albumId != -1 && getActivity() != null) {
            hasLoadedData = true;

            if (show && gridView != null) {
                gridView.setVisibility(View.VISIBLE);
                getActivity().getLoaderManager().restartLoader(0x1_02, Bundle.EMPTY, this);
            }
        }
    }

    @Override
    protected void onShowError(boolean show, Bundle info) {
        super.onShowError(show, info);
        // An error hides the grid and clears hasLoadedData, so the next loading callback shows the
        // loading state again.
        if (show && stateView != null && gridView != null) {
            hasLoadedData = false;

            gridView.setVisibility(View.GONE);
            stateView.setState(StatefulView.STATE_ERROR);
        }
    }

    @Override
    protected void onShowLoading(boolean show, Bundle info) {
        super.onShowLoading(show, info);

        // The loading state is shown only before any data has been shown, so refreshing over
        // existing thumbnails leaves the grid in place.
        if (!hasLoadedData && show && stateView != null && gridView != null) {
            stateView.setState(StatefulView.STATE_LOADING);
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onToolbarItemSelected(View toolbarItem, int menuItemId) {
        if (menuItemId == R.id.action_bar_export) {
            // The capture continues only through the permission listener, which receives this
            // fragment.
            PermissionHelper.with(getActivity())
                    .checkCameraPermission(new PhotoCapturePermissionListener(this, PermissionHelper.PermissionCode.EXTERNAL_STORE));
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader can deliver after onDestroyView has cleared the views, so the state update is
        // skipped in that case.
        if (stateView != null && gridView != null) {
            // A null or zero-row cursor shows the empty state; one or more rows shows the grid.
            if (cursor == null || cursor.getCount() == 0) {
                stateView.setState(StatefulView.STATE_EMPTY);
                gridView.setVisibility(View.GONE);
            } else {
                stateView.setState(StatefulView.STATE_CONTENT);
                gridView.setVisibility(View.VISIBLE);
            }
        }

        // The swap happens even without views, so the adapter always holds the latest cursor.
        // CursorAdapter.swapCursor does not close the old cursor; the loader manages it.
        adapter.swapCursor(cursor);
    }

    /**
     * Binds each cursor row to a thumbnail ImageView.
     */
    private class PhotoThumbnailAdapter extends CursorAdapter {
        private LayoutInflater inflater;

        public PhotoThumbnailAdapter(Context context) {
            // Starts with no cursor and no auto-requery flag, because the loader supplies fresh
            // cursors.
            super(context, null, false);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView imageView = (ImageView) view;

            // Places a fixed theme colour behind the image.
            imageView.setBackgroundColor(GOColorManager.from(context).getColor("button_background_disabled"));

            // Index 2 is thumbnail_url in the PhotoColumns projection.
            GOImageManager.from(getContext()).setImage(cursor.getString(2), imageView);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup group) {
            // bindView casts this view to ImageView, so the thumbnail layout's root must be an
            // ImageView.
            return inflater.inflate(R.layout.photos_thumbnail, group, false);
        }
    }

    private interface PhotoColumns {
        /**
         * Column order matters: the adapter reads by index (2 is thumbnail_url), so reordering
         * these entries changes what is read.
         */
        static final String[] projection = new String[]{"_id", "goevent_id", "thumbnail_url", "image_url", "title", "datetime", "author"};
    }

    private boolean isPhotoUploadEnabled() {
        // Returns false, so the toolbar item, the send receiver and its unregistration are all
        // skipped.
        return false;
    }
}
