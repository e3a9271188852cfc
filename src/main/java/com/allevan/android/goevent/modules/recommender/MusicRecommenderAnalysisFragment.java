/*
 * Shows progress while a music recommendation is computed, and decides when to start the fetch.
 * Artist names come from SQLite loaders (a random sample for comparison, plus favorite artists or
 * artists of favorite shows) and, when the Facebook flag is set, from likes returned by
 * MusicRecommenderService; pendingLoaderIds and awaitingFacebookLikes track which sources are
 * still outstanding. The service reports back through statusReceiver into onResultReceived, which
 * cancels the timeout, stores likes, or finishes the analysis. Finishing keeps the screen up for
 * at least five seconds before swapping in MusicRecommenderResultsFragment, and a timer runs
 * DotsAnimationTask every second while the fragment is started.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MusicRecommenderAnalysisFragment extends GOFragment implements GCDetachableResultReceiver.Receiver,
		LoaderManager.LoaderCallbacks<Cursor>
{
	public static final String EXTRA_USE_FACEBOOK = "com.allevan.android.goevent.extra.USE_FACEBOOK";
	public static final String EXTRA_USE_FAVORITES = "com.allevan.android.goevent.extra.USE_FAVORITES";
	/**
	 * Shortest time the screen stays up, measured from onViewCreated; finishAnalysis delays the
	 * results until it has passed.
	 */
	private final int minDisplayMillis = 5 * 1000;
	/**
	 * Delay before timeoutTask runs, unless a RESULT_REQUEST_STARTED result cancels it first.
	 */
	private final int timeoutMillis = 8 * 1000;
	private final int refreshPeriodMillis = 1 * 1000;
	TextView trailingDots;
	private final Handler handler = new Handler();
	private NamesAnimatedView namesView;
	private long startTime;
	private Timer timer;
	private TimerTask tickTask;
	private Runnable timeoutTask;
	private GCDetachableResultReceiver statusReceiver = new GCDetachableResultReceiver(this.handler);
	private String favorites[];
	/**
	 * Ids of favorites loaders that have been created but not yet finished; the comparison loader
	 * 267 is never added.
	 */
	private List<Integer> pendingLoaderIds = new ArrayList<>();
	private boolean awaitingFacebookLikes = false;
	/**
	 * Set once the service reports that the request started; it stops a rebuilt view from posting
	 * the timeout again.
	 */
	private boolean timeoutCancelled = false;
	/**
	 * Names from the favorites loader and from likes, appended in arrival order and handed to the
	 * names view once both sources are in.
	 */
	private LinkedList<String> sourceNames = new LinkedList<>();
	/**
	 * In Show mode it is filled with artist ids from the favorites cursor; in ArtistEvent mode it
	 * is replaced by the favorite manager's artists at fetch time.
	 */
	private List<String> favoriteIds = new ArrayList<>();
	private String likes[];

	/**
	 * The timeout task is built once per instance, and setRetainInstance keeps it across view
	 * recreation. The dots task is built with each timer, in onStart.
	 */
	public MusicRecommenderAnalysisFragment() {
		this.timeoutTask = new StopServiceRunnable(this);
	}

	private void startRecommendationFetch() {
		// Start fetch
		Intent fetchIntent = new Intent(this.getContext(), MusicRecommenderService.class);
		fetchIntent.setAction("com.allevan.android.goevent.action.FETCH_RECOMMENDATIONS");
		fetchIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", this.statusReceiver);
		fetchIntent.putExtra(EXTRA_USE_FACEBOOK, this.getArguments().getBoolean(EXTRA_USE_FACEBOOK));
		fetchIntent.putExtra("com.allevan.android.goevent.extra.LIKES", this.likes);
		// In Show mode favoriteIds was filled by the favorites loader, which has finished by now
		// because both callers start the fetch only when pendingLoaderIds is empty.
		if ((Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) && this.getArguments().getBoolean(EXTRA_USE_FAVORITES)) {
			if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent) {
				this.favoriteIds = new ArrayList<>(GOFavoriteManager.from(this.getContext()).getArtists());
			}
			this.favorites = this.favoriteIds.toArray(new String[this.favoriteIds.size()]);
			fetchIntent.putExtra("com.allevan.android.goevent.extra.FAVORITES", this.favorites);
		}
		this.getActivity().startService(fetchIntent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (this.getArguments().getBoolean(EXTRA_USE_FACEBOOK)) {
			this.fetchFacebookLikes();
			this.awaitingFacebookLikes = true;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// Comparison names are not tracked as pending
		if (id == 267) {
			return new GOSQLiteCursorLoader(this.getContext(), "SELECT Artists.title AS Title FROM Artists ORDER BY RANDOM() LIMIT 50", null);
		}

		String query = null;
		switch (id) {
			case 266:
				query = String.format(Locale.US, "SELECT Artists.title AS Title, Artists._id AS Id FROM Artists WHERE Artists._id IN (%1$s) ORDER BY Artists.sort_order", MusicRecommenderUtils.csvFromSet(GOFavoriteManager.from(this.getContext()).getArtists()));
				break;

			case 265:
				// Artists linked to favorite shows whose object_type is 2; DISTINCT keeps an
				// artist reached through several shows from appearing twice.
				query = String.format(Locale.US, "SELECT DISTINCT Artists.title AS Title, Artists._id AS Id FROM Shows, Artists WHERE Shows.object_type = %1$d AND Shows._id IN (%2$s) AND Artists._id = Shows.object_id ORDER BY Artists.sort_order", 2, MusicRecommenderUtils.csvFromSet(GOFavoriteManager.from(this.getContext()).getShows()));
				break;
		}

		this.pendingLoaderIds.add(id);
		return new GOSQLiteCursorLoader(this.getContext(), query, null);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Retaining the instance keeps fields and pending state across activity recreation, and
		// the receiver is reattached to this instance each time the view is built.
		this.setRetainInstance(true);
		this.statusReceiver.setReceiver(this);

		final GOTextManager textManager = GOTextManager.from(this.getContext());
		final View view = inflater.inflate(R.layout.music_recommender_analysis, container, false);
		((TextView) view.findViewById(R.id.title)).setText(textManager.getString(104500));
		((TextView) view.findViewById(R.id.title)).setTextColor(GOColorManager.from(this.getContext()).getColor("list_cell_title"));

		final ImageView sponsorImage = (ImageView) view.findViewById(R.id.music_recommender_sponsor_image);
		this.trailingDots = (TextView) view.findViewById(R.id.trailing_dots);
		this.trailingDots.setTextColor(GOColorManager.from(this.getContext()).getColor("list_cell_title"));
		this.trailingDots.setText("");

		this.namesView = (NamesAnimatedView) view.findViewById(R.id.names_view);

		// Loaders start only on first creation; a view rebuilt from saved state relies on the
		// retained fields instead.
		if (savedInstanceState == null) {
			// Query names
			this.getLoaderManager().initLoader(267, null, this);
			if ((Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) && this.getArguments().getBoolean(EXTRA_USE_FAVORITES)) {
				int loaderId = (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) ? 265 : 266;

				this.getLoaderManager().initLoader(loaderId, null, this);
			}
		}

		// Set time out
		if (!this.timeoutCancelled) this.handler.postDelayed(this.timeoutTask, this.timeoutMillis);

		final Drawable recommenderSponsorImage = GOImageManager.from(this.getContext()).getImageDrawable("recommender_sponsor");
		if (recommenderSponsorImage != null) {
			sponsorImage.setImageDrawable(recommenderSponsorImage);
			sponsorImage.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public String getMetricsViewName() {
		return "NO_ANALYTICS";
	}

	@Override
	public void onResultReceived(final int resultCode, final Bundle resultData) {
		if (this.getActivity() == null) return;

		switch (resultCode) {
			case MusicRecommenderService.RESULT_ERROR:
				// An error stores false under the shared has-results key and still finishes, with
				// the error flag passed on to the results screen.
				final SecureSharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", this.getActivity());
				sharedPreferences.edit().putBoolean(GOUtils.getMusicRecommenderHasResults(), false).apply();
				this.finishAnalysis(true);
				break;

			case MusicRecommenderService.RESULT_LIKES_FETCHED:
				this.likes = resultData.getStringArray("com.allevan.android.goevent.result.LIKES");
				this.addLikedNames(this.likes);

				if (this.pendingLoaderIds.isEmpty()) this.startRecommendationFetch();
				break;

			case MusicRecommenderService.RESULT_RECOMMENDATIONS_STORED:
				this.finishAnalysis(false);
				break;

			case MusicRecommenderService.RESULT_REQUEST_STARTED:
				// Once the service has started the request, the timeout is cancelled for good,
				// including for views built later.
				this.timeoutCancelled = true;
				this.handler.removeCallbacks(this.timeoutTask);
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The timer is created whenever none is running (onStop cancels it). It ticks the dots
		// task immediately and then every 1000 ms.
		if (this.timer == null) {
			this.timer = new Timer();
			this.tickTask = new DotsAnimationTask(this);
			this.timer.scheduleAtFixedRate(this.tickTask, 0, this.refreshPeriodMillis);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stop timer
		this.timer.cancel();
		// Clearing the field lets the next onStart build a new timer, since a cancelled Timer
		// cannot be scheduled again.
		this.timer = null;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.startTime = System.currentTimeMillis();
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		// The comparison loader gets a fresh list, while the favorites loader appends to
		// sourceNames, which may already hold liked names.
		final LinkedList<String> names = (loader.getId() == 267) ? (new LinkedList<String>()) : this.sourceNames;
		if ((cursor != null) && (!cursor.isClosed())) {
			if (cursor.moveToFirst()) {
				// getColumnIndex returns -1 for a missing column, so rows from the comparison
				// query, which selects no Id, add nothing to favoriteIds.
				final int titleColumnIdx = cursor.getColumnIndex("Title");
				final int idColumnIdx = cursor.getColumnIndex("Id");

				do {
					names.add(cursor.getString(titleColumnIdx));
					if ((idColumnIdx != -1) && (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show)) {
						this.favoriteIds.add(String.valueOf(cursor.getInt(idColumnIdx)));
					}
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}

		if (loader.getId() == 267) {
			this.namesView.setComparedNames(names);
		} else {
			// The Integer cast selects remove(Object), which removes the id by value; remove(int)
			// would treat 266 as a list index.
			this.pendingLoaderIds.remove((Integer) loader.getId());
			// Source names go to the view only once the favorites query and any likes are both in;
			// otherwise addLikedNames hands them over.
			if (this.pendingLoaderIds.isEmpty() && !this.awaitingFacebookLikes) this.namesView.setSourceNames(this.sourceNames);
		}

		// The fetch starts when no favorites query is pending and either likes are not used, or
		// this is a favorites load and the likes have already arrived. Example: with likes on and
		// favorites off, nothing starts here, and RESULT_LIKES_FETCHED starts the fetch instead.
		if (this.pendingLoaderIds.isEmpty() && (!this.getArguments().getBoolean(EXTRA_USE_FACEBOOK) || ((loader.getId() != 267) && !this.awaitingFacebookLikes))) {
			this.startRecommendationFetch();
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
	}

	/**
	 * Requests the likes from the service; onResultReceived handles the answer as
	 * RESULT_LIKES_FETCHED.
	 */
	private void fetchFacebookLikes() {
		final Intent fetchIntent = new Intent(this.getContext(), MusicRecommenderService.class);
		fetchIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", this.statusReceiver);
		fetchIntent.putExtra(EXTRA_USE_FACEBOOK, this.getArguments().getBoolean(EXTRA_USE_FACEBOOK));
		fetchIntent.setAction("com.allevan.android.goevent.action.FETCH_FB_LIKES");
		this.getActivity().startService(fetchIntent);
	}

	private void addLikedNames(final String names[]) {
		for (final String name : names) this.sourceNames.add(name);

		if (this.pendingLoaderIds.isEmpty()) this.namesView.setSourceNames(this.sourceNames);
		// Cleared after the names update, so a favorites load that finishes later sees the likes
		// as done.
		this.awaitingFacebookLikes = false;
	}

	void finishAnalysis(final boolean receivedError) {
		this.handler.removeCallbacks(this.timeoutTask);

		final long now = System.currentTimeMillis();
		final long delta = now - this.startTime;

		// Example: finishing 3200 ms after startTime posts the results 1800 ms later, while
		// finishing after 6000 ms shows them at once.
		if (delta > this.minDisplayMillis) {
			showResults(receivedError);
		} else {
			this.getView().postDelayed(new UpdateStateRunnable(this, receivedError), this.minDisplayMillis - delta);
		}
	}

	private void showResults(final boolean receivedError) {
		// The activity can be gone by the time a delayed update runs; in that case nothing is
		// shown.
		if (this.getActivity() != null) {
			final Bundle resultsArgs = new Bundle();
			resultsArgs.putBoolean("com.allevan.android.goevent.extra.ANIMATE_LIST", false);

			if (receivedError)
				resultsArgs.putBoolean("com.allevan.android.goevent.extra.IS_ERROR", receivedError);

			if (this.isFragmentModal())
				((GCOneFragmentActivity) this.getActivity()).replaceFragment(MusicRecommenderResultsFragment.class, resultsArgs);
			else
				((MainMobileActivity) this.getActivity()).replaceFragment(MusicRecommenderResultsFragment.class, resultsArgs);
		}
	}
}
