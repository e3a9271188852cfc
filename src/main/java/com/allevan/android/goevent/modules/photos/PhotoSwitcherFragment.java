/*
 * Shows an album's photos in a ViewPager fed by a CursorLoader, with an overlay that shows the
 * title, author and date. onCreateView inflates the layout and takes the start page from saved
 * state or from the arguments. It also schedules a delayed runnable for the overlay and starts the
 * loader. onLoadFinished wraps the cursor in PhotoCursorAdapter inside PhotoPagerAdapter. It then
 * either fills the overlay and sends a metrics view for the current photo, or moves the pager to
 * currentPosition. PhotoPagerAdapter turns the cursor adapter into pages by positioning the cursor
 * and reusing destroyed views.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.widget.adapter.GOCursorAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class PhotoSwitcherFragment extends GOFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.EXTRA_ALBUM_ID";
    public static final String EXTRA_ALBUM_GOEVENT_ID = "com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID";
    public static final String EXTRA_PHOTO_POSITION = "com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION";
    public static final String EXTRA_PHOTO_ID= "com.allevan.android.goevent.extra.PHOTO_ID";
    public static final String EXTRA_PHOTO_GOEVENT_ID= "com.allevan.android.goevent.extra.PHOTO_GOEVENT_ID";

    /**
     * The column order is relied on by index elsewhere: 1 goevent_id, 3 image_url, 4 title, 5
     * datetime, 6 author. Reordering this array breaks those getString/getInt calls.
     */
    private interface PhotoQuery {
        String[] COLUMNS = new String[] {"_id", "goevent_id", "thumbnail_url", "image_url", "title", "datetime", "author"};
    }

    private ViewPager viewPager;
    private View infoContainer;
    TextView titleView;
    TextView subtitleView;
    TextView subtitle2View;
    PhotoPagerAdapter adapter;

    final Handler handler = new Handler();

    /**
     * The page to show once data arrives; onLoadFinished compares it with the pager's current
     * item.
     */
    private int currentPosition = 0;

    private ArrayList<WeakReference<ImageView>> imageViewRefs = new ArrayList<WeakReference<ImageView>>();

    Runnable hideInfoRunnable = new PhotoSwitcherHideRunnable(this);

    private View.OnClickListener photoClickListener = new PhotoSwitcherClickListener(this);

    @Override
    public Loader<Cursor> onCreateLoader(final int id, Bundle bundle) {
        return new CursorLoader(getActivity(),
                MultimediaContract.Photos.buildPhotosForAlbumUri(getArguments().getInt(EXTRA_ALBUM_ID, -1)), PhotoQuery.COLUMNS,
                null, null, "sort_order ASC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_pager_view, container, false);

        infoContainer = view.findViewById(R.id.info_container);
        titleView = (TextView) infoContainer.findViewById(R.id.title);
        subtitleView = (TextView) infoContainer.findViewById(R.id.subtitle);
        subtitle2View = (TextView) infoContainer.findViewById(R.id.subtitle2);
        // The runnable runs 5000 ms after the view is created, unless toggling schedules it again.
        handler.postDelayed(hideInfoRunnable, 5000);

        viewPager = (ViewPager) view.findViewById(R.id.paged_view);

        viewPager.setOnPageChangeListener(pageChangeListener);
        // Saved state wins over the argument, so recreation keeps the page the user had reached
        // rather than the page first requested.
        if (savedInstanceState == null)
            currentPosition = getArguments().getInt(EXTRA_PHOTO_POSITION, 0);
        else
            currentPosition = savedInstanceState.getInt("com.allevan.android.goevent.bundle.POSITION");

        // Loader id is the album id plus 512, e.g. album 7 uses loader 519. The Activity's
        // LoaderManager reuses an existing loader when initLoader is called again with the same
        // id.
        getActivity().getLoaderManager().initLoader(getArguments().getInt(EXTRA_ALBUM_ID, -1) + 512, Bundle.EMPTY, this);

        return view;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new PhotoPageChangeListener(this);

    /**
     * bindView reads the cursor's current row, so the caller must position the cursor first, as
     * instantiateItem does. Views must come from newView, because bindView casts the view tag to
     * PhotoViewHolder.
     */
    class PhotoCursorAdapter extends GOCursorAdapter {
        final PhotoSwitcherFragment fragment = PhotoSwitcherFragment.this;

        public PhotoCursorAdapter(Cursor cursor) {
            super(PhotoSwitcherFragment.this.getActivity(), cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            PhotoViewHolder holder = (PhotoViewHolder) view.getTag();

            // Every bind resets the page to its loading state with a white label, since a reused
            // view may still show the previous photo or an error.
            holder.stateView.setState(StatefulView.STATE_LOADING);
            holder.stateView.getProgressLabel().getTextView().setTextColor(Color.WHITE);

            // Hide PhotoView while it is loading
            holder.photo.setVisibility(View.INVISIBLE);

            Activity activity = PhotoSwitcherFragment.this.getActivity();
            // Rebuilds the options menu for the newly bound page; skipped when the fragment is
            // detached.
            if (activity != null)
                activity.invalidateOptionsMenu();

            PhotoBitmapTarget target = new PhotoBitmapTarget(this, holder);
            // Requests the image from the URL in column 3; the result goes to the target, which
            // holds this adapter and the holder.
            GOImageManager.from(PhotoSwitcherFragment.this.getContext()).setImageWithTarget(cursor.getString(3), target);

            view.findViewById(R.id.container).setOnClickListener(photoClickListener);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = PhotoSwitcherFragment.this.getActivity().getLayoutInflater().inflate(R.layout.photo_pager_view_item,
                    parent, false);

            PhotoViewHolder holder = new PhotoViewHolder();
            holder.photo = (ImageView) view.findViewById(R.id.photo);

            GOTextManager textManager = GOTextManager.from(PhotoSwitcherFragment.this.getActivity());
            holder.stateView = (StatefulView) view.findViewById(R.id.stateful_view);
            holder.stateView.setLoadingText(textManager.getString(110));
            holder.stateView.setErrorTitle(textManager.getString(112));
            holder.stateView.setErrorSubtitle(textManager.getString(50702));
            // The holder is stored on the view, so recycled views keep it and bindView can find
            // their subviews without lookups.
            view.setTag(holder);

            return view;
        }
    }

    class PhotoViewHolder {
        public StatefulView stateView;
        public ImageView photo;

        private PhotoViewHolder() {}
    }

    /**
     * Adapts a cursor adapter to ViewPager. Each page object is its root view, which is why
     * isViewFromObject compares by identity. Views removed in destroyItem are kept in
     * recycledViews and reused by instantiateItem, oldest first.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private PhotoCursorAdapter cursorAdapter;
        private ArrayList<View> recycledViews = new ArrayList<View>();

        public PhotoPagerAdapter(PhotoCursorAdapter cursorAdapter) {
            this.cursorAdapter = cursorAdapter;
        }

        public PhotoCursorAdapter getCursorAdapter() {
            return cursorAdapter;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            recycledViews.add(view);
        }

        @Override
        public int getCount() {
            return cursorAdapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Moves the cursor to the page's row before newView and bindView read it.
            cursorAdapter.getCursor().moveToPosition(position);
            View view = null;
            if (recycledViews.isEmpty()) {
                view = cursorAdapter.newView(getActivity(), cursorAdapter.getCursor(), container);
            }
            else
                view = recycledViews.remove(0);

            cursorAdapter.bindView(view, getActivity(), cursorAdapter.getCursor());

            container.addView(view);
            return view;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Returns the pager to the first page.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // viewPager is null when onCreateView never ran, so nothing is saved in that case.
        if (viewPager != null)
            outState.putInt("com.allevan.android.goevent.bundle.POSITION", viewPager.getCurrentItem());
    }

    /**
     * Derives the new state from the current one: GONE becomes VISIBLE with a fade-in, and
     * anything else becomes GONE with a fade-out. Showing the overlay schedules the hide runnable
     * again after 5000 ms. It does nothing while the fragment has no activity.
     */
    final void toggleInfoVisibility() {
        if (getActivity() != null) {
            boolean visible = (infoContainer.getVisibility() == View.GONE);
            infoContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), (visible) ? android.R.anim.fade_in : android.R.anim.fade_out ));
            infoContainer.setVisibility( (visible) ? View.VISIBLE : View.GONE );

            if (visible)
                handler.postDelayed(hideInfoRunnable, 5000);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each finished load builds fresh adapters around the new cursor.
        adapter = new PhotoPagerAdapter(new PhotoCursorAdapter(cursor));
        viewPager.setAdapter(adapter);

        // A freshly set adapter leaves the pager at its first page. With currentPosition 0 the
        // overlay is filled here from that row. With currentPosition 3 the cursor and pager are
        // moved to page 3 instead.
        if (viewPager.getCurrentItem() == currentPosition) {
            cursor.moveToPosition(currentPosition);
            titleView.setText(cursor.getString(4));
            subtitleView.setText(cursor.getString(6));
            // Column 5 holds an SQLite date string, parsed and then formatted for display.
            subtitle2View.setText(GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEdMMMM, GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(5))));

            // The metrics path combines the album's goevent id argument with the photo's
            // goevent_id from column 1.
            GOMetricsManager.from(getActivity()).sendView(String.format(Locale.US, "/media/album/%s/photo/%s", getArguments().getString(EXTRA_ALBUM_GOEVENT_ID), cursor.getInt(1)));

        }
        else {
            cursor.moveToPosition(currentPosition);
            viewPager.setCurrentItem(currentPosition);
        }
    }

    @Override
    public String getMetricsViewName() {
        // Returns a fixed name rather than a per-photo path; per-photo views are sent from
        // onLoadFinished.
        return "NO_ANALYTICS";
    }
}
