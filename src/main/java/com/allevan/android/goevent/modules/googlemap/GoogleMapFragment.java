/*
 * Shows either a configured venue map or a single geolocated venue, with markers, a sliding detail
 * footer, an optional tag filter and optional friend markers. onCreateView reads the arguments,
 * resolves mapData and builds the footer. onActivityCreated creates the tile providers from that
 * mapData and requests the map asynchronously. initMap needs map and both tile providers already
 * set; it configures the map and restarts the venue cursor loader, and onLoadFinished rebuilds
 * every marker and the venue bounds. Marker taps go through onMarkerClick, which fills and
 * animates the footer. A search result stored in preferences is restored on resume and cleared
 * once it is focused or the fragment is destroyed.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.manager.map.model.VenueLocation;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.MapTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendMarker;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderOnboardingFragment;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderPickerFragment;
import com.allevan.android.goevent.modules.googlemap.utils.CustomTileProvider;
import com.allevan.android.goevent.modules.googlemap.utils.MercatorProjection;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GoogleMapFragment
		extends GOFragment
		implements FriendsFinderManager.FriendFinderManagerListener, GoogleMap.OnMarkerClickListener, AbstractScheduleTagFormatter.OnTagFormatterListener, LoaderManager.LoaderCallbacks<Cursor>, GOMapManager.OnMapChangeListener, GOLocationManager.LocationSimpleListener, GoogleMap.OnCameraChangeListener {
	
	/* ************************************************************ */
	/* Constants */
	/* ************************************************************ */
	
	public static final String ARGS_MAP_ID = "com.allevan.android.goevent.fragment.ARGS_MAP_ID";
	/**
	 * Serializable GOMarker.VenueInfos; when present, initMap skips the friend finder, and if
	 * mapData is also null the fragment shows only this venue.
	 */
	public static final String ARGS_VENUE_INFOS = "com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS";
	/**
	 * Venue id looked up in mapData's venue locations to choose the initially focused venue;
	 * onCreateView reads it with a default of -1.
	 */
	public static final String ARGS_FOCUSED_VENUE_ID = "com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID";
	/**
	 * Int array of tag ids passed to MapTagFormatter; ARGS_EXCLUDED_FROM_LIST_TAG_IDS is read only
	 * when this array is non-null.
	 */
	public static final String ARGS_FILTER_TAG_IDS = "com.allevan.android.goevent.fragment.ARGS_FILTER_TAG_IDS";
	public static final String ARGS_EXCLUDED_FROM_LIST_TAG_IDS = "com.allevan.android.goevent.fragment.ARGS_EXCLUDED_FROM_LIST_TAG_IDS";
	/**
	 * Tag id applied before the first load; initMap treats the default -1 as no preselected tag.
	 */
	public static final String ARGS_SELECTED_TAG_ID = "com.allevan.android.goevent.fragment.ARGS_SELECTED_TAG_ID";
	
	/**
	 * Marker kinds stored as the search result type in preferences and compared in
	 * restoreSearchResult; clearSearchResult writes -1, which matches none of them.
	 */
	public interface MarkerType {
		
		int MARKER_VENUE = 0;
		int MARKER_FRIENDS = 1;
		int MARKER_PERSONAL = 2;
	}
	
	/* ************************************************************ */
	/* Attributes */
	/* ************************************************************ */
	
	private static final String LOG_TAG = "GoogleMapFragment";
	
	/**
	 * Null until the asynchronous map request completes; onFriendSelected and updateMyLocation
	 * check for null, while initMap, onMarkerClick and the camera helpers assume it is set.
	 */
	GoogleMap map;
	private MapView mapView;
	private StatefulView statefulView;
	private ImageView footerClickableIcon;
	FrameLayout footer;
	GoogleMapFooterCell footerCell;
	/**
	 * Overlay provider added at zIndex 2; onCameraChange also asks it for single tiles to detect
	 * ZERO_TILE.
	 */
	CustomTileProvider tileProvider;
	/**
	 * Draws the background image at zIndex 1, under the overlay; added only when the map has no
	 * geolocated background.
	 */
	CustomTileProvider backgroundTileProvider;
	/**
	 * Null in single-venue mode or when the map id is unknown; onMapUpdated reloads it from
	 * GOMapManager.
	 */
	Map mapData;
	/**
	 * While false, onCameraChange clamps the camera to the overlay; zoomToInitialPosition and a
	 * ZERO_TILE hit set it to true, after which the clamp block is skipped.
	 */
	Boolean zeroTileReached = false;
	TileOverlay tileOverlay;
	private VenueLocation focusedVenueLocation;
	/**
	 * Set by addVenueMarker when a loaded venue id matches focusedVenueLocation; the first
	 * onCameraChange taps it.
	 */
	private GOMarker focusedMarker;
	/**
	 * Null until the first zoomToInitialPosition call, which records the camera zoom after the
	 * instant initial move; onCameraChange resets to this zoom when the user zooms below the
	 * overlay minimum.
	 */
	private Float initialZoom;
	/**
	 * Read from config in initMap; it gates the tag filter and, with an overlay, keeps the base
	 * map type instead of forcing MAP_TYPE_NONE.
	 */
	private Boolean mapAdvanced;
	/**
	 * Venue id list inserted into the SQL IN clause of onCreateLoader.
	 */
	private String venueIds;
	private GOMarker.VenueInfos venueInfos;
	private GOLocationManager locationManager;
	private Location userLocation;
	/**
	 * initMap, setFriendsVisible and onFriendSelected never build this; setFriendsVisible frames
	 * the camera on it only when it is non-null.
	 */
	LatLngBounds.Builder friendsBounds = null;
	private String metricsViewName;
	private ImageView searchButton;
	private LinearLayout rightFooterView;
	private LinearLayout filterView;
	private GOFilterPickerButton tagFilterButton;
	private GOFilterPickerButton friendsFilterButton;
	/**
	 * Built by onTagFormatterInitialized and replaced by the picker result in onActivityResult;
	 * its title is the filter button text when no tag is selected.
	 */
	GOFilterList filterList;
	/**
	 * Re-applied to tagFormatter in onCreateLoader, so each loader restart uses the latest choice.
	 */
	private GOTagManager.Tag selectedTag;
	
	/**
	 * At most one of mSelectedMarker and selectedFriendMarker is meant to be highlighted;
	 * onMarkerClick switches between them.
	 */
	protected GOMarker mSelectedMarker;
	/**
	 * Keyed by Marker.getId(), the id onMarkerClick receives; holds only the venue markers of the
	 * latest load.
	 */
	protected final HashMap<String, GOMarker> mMarkerMap = new HashMap<>();
	/**
	 * Snapshot of the first load's markers, taken once in onLoadFinished; search and
	 * restoreSearchResult use it to reach venues that a tag filter currently hides.
	 */
	protected HashMap<String, GOMarker> mFullMarkerMap = null;
	/**
	 * Personal markers from mapData, keyed by Marker.getId() and rebuilt on each load.
	 */
	protected HashMap<String, GOPersonalMarker> mPersonalMarkerMap = new HashMap<>();
	private MapTagFormatter tagFormatter;
	List<Friend> friends;
	Friend selectedFriend;
	/**
	 * Created only in initMap when the friend finder is active, so it stays null on single-venue
	 * maps; every reader checks for null except onFriendSelected.
	 */
	HashMap<String, FriendMarker> friendMarkers;
	FriendMarker selectedFriendMarker;
	
	/**
	 * Search result outside the current filtered set; after the unfiltered reload, onLoadFinished
	 * swaps it for the equal new marker and focuses it.
	 */
	private GOMarker pendingMarker;
	
	/**
	 * Set in onAttach and nulled in onDetach; onFriendsListUpdated uses it to reach the UI thread.
	 */
	FragmentActivity activity;
	
	/* ------------------------------------------------------------ */
	/* Flags */
	/* ------------------------------------------------------------ */
	
	private boolean cameraMovedToVenue = false;
	/**
	 * The first onResume passes true to startTrackingPosition and later resumes pass false.
	 */
	private boolean locationTrackingStarted = false;
	/**
	 * Current friend visibility; forwarded to the friends picker and checked by onFriendSelected.
	 */
	Boolean friendsVisible = true;
	/**
	 * The first onCameraChange with mapData set runs the initial positioning; afterwards
	 * onLoadFinished refits on every reload.
	 */
	private Boolean initialCameraDone = false;
	/**
	 * Both flags are set in initMap; when only one is true, its button goes in the menu bar
	 * centre, and when both are true they share filterView.
	 */
	private boolean hasTagFilter = false;
	private boolean hasFriendsFilter = false;
	
	/**
	 * Rebuilt from scratch on each load and null when the cursor is empty; zoomToInitialPosition
	 * frames it when no venue is focused.
	 */
	private LatLngBounds.Builder venueBounds = null;
	
	/* ************************************************************ */
	/* Constructor */
	/* ************************************************************ */
	
	public GoogleMapFragment() {
	
	}
	
	@Override
	public String getMetricsViewName() {
		// metricsViewName is set in onCreateView; for example, map 12 with an overlay over a
		// geolocated background yields "/map/geoloc/image/12".
		return (metricsViewName == null) ? "NO_ANALYTICS" : metricsViewName;
	}
	
	/**
	 * One callback object is shared by all camera animations started in this class.
	 */
	@SuppressWarnings({"deprecation"})
	GoogleMap.CancelableCallback cameraCallback = new CameraAnimationCallback(this);
	
	/**
	 * Order matters: the friend finder and map type first, then tagFormatter (which decides
	 * hasTagFilter), overlays, the empty state, the single-venue marker, the loader start and
	 * finally the filter buttons that depend on both filter flags.
	 */
	public void initMap() {
		map.getUiSettings().setZoomControlsEnabled(false);
		map.setOnMarkerClickListener(this);

		if (mapData != null) {
			// Friends appear only on configured maps opened without venueInfos; setPositionSharing
			// is re-applied from the stored sharing flag on every init.
			if (mapData.isFriendFinderActivated() && venueInfos == null) {
				hasFriendsFilter = true;
				FriendsFinderManager.from(getContext()).addListener(this);
				FriendsFinderManager.from(getContext()).setPositionSharing(FriendsFinderManager.from(getContext()).isFriendSharingActivated());
				friendMarkers = new HashMap<>();
			}
			mapAdvanced = GOConfigManager.from(getContext()).getBoolean("map_is_advanced");
			// With a geolocated background the base map and compass are shown; an image-only map
			// hides both because no real geography lies underneath.
			if (mapData.hasGeolocatedBackground()) {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				map.getUiSettings().setCompassEnabled(true);
			} else {
				map.setMapType(GoogleMap.MAP_TYPE_NONE);
				map.getUiSettings().setCompassEnabled(false);
			}
			GOMapManager.from(getContext()).addOnMapChangeListener(this);
			
			venueIds = GOMapManager.from(getContext()).getVenuesIds(mapData);
			// A whitelist selects the formatter with include/exclude tag lists; without it every
			// tag of the venues is offered.
			int[] whiteList = getArguments().getIntArray(ARGS_FILTER_TAG_IDS);
			if (whiteList != null) {
				int[] blackList = getArguments().getIntArray(ARGS_EXCLUDED_FROM_LIST_TAG_IDS);
				tagFormatter = new MapTagFormatter(getContext(), this, whiteList, blackList, venueIds, mapAdvanced);
			} else {
				tagFormatter = new MapTagFormatter(getContext(), this, venueIds, mapAdvanced);
			}

			// For example, an advanced map whose venues carry no tags has a tag list of size 0, so
			// no tag filter button is created.
			hasTagFilter = mapAdvanced && tagFormatter.getTagList().size() != 0;

			// A non-advanced map with an overlay drops the base map even when it has a geolocated
			// background, leaving only the image tiles.
			if (mapData.hasOverlay()) {
				if (!mapAdvanced) {
					map.setMapType(GoogleMap.MAP_TYPE_NONE);
				}
				tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(2));
				if (!mapData.hasGeolocatedBackground()) {
					//no geolocated background, draw background image
					map.addTileOverlay(new TileOverlayOptions().tileProvider(backgroundTileProvider).zIndex(1));
				}
			}

			// The stateful view is prepared on each init but shown only when the map has neither
			// an overlay nor a geolocated background.
			statefulView.setState(StatefulView.STATE_EMPTY);
			statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(50715));
			statefulView.setImageResources("design_general_empty");
			showEmptyState(!mapData.hasOverlay() && !mapData.hasGeolocatedBackground());



		} else {
			// mapData is also null in single-venue mode, so this error is logged there too when no
			// map id was given.
			Log.e(LOG_TAG, "Map with id " + getArguments().getInt(ARGS_MAP_ID) + " doesn't exist");
		}
		
		// Single-venue mode: the camera jumps straight to the venue at the default zoom, the only
		// marker is pre-selected, and MarkerClickCallback runs once the map has loaded.
		if (venueInfos != null && mapData == null) {
			//show map
			mapView.setVisibility(View.VISIBLE);
			
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(venueInfos.getLatitude(), venueInfos.getLongitude()))
					.zoom(GOMapManager.from(getContext()).getDefaultZoomLevel())
					.build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			
			GOMarker marker = GOMarker.create(map, venueInfos);
			
			mMarkerMap.put(marker.getId(), marker);
			marker.setSelected(getContext(), true);
			mSelectedMarker = marker;

			map.setOnMapLoadedCallback(new MarkerClickCallback(this, marker));
		}
		
		if (mapData != null) {
			// Both branches restart the loader; every restartLoader call in this class uses the
			// same id, so each call replaces the running query with one built from the current
			// tag.
			int selectedTagId = getArguments().getInt(ARGS_SELECTED_TAG_ID, -1);
			if(selectedTagId != -1) {
				tagFormatter.setCurrentTag(GOTagManager.from(getContext()).getTag(4, selectedTagId));
				getLoaderManager().restartLoader(768, null, this);
			} else {
				getLoaderManager().restartLoader(768, null, this);
			}

		}
		// The text style "barcontainer_text" applies only when both buttons sit in the filter bar;
		// a lone button goes into the menu bar and takes the menu bar text style.
		String style = "barcontainer_text";
		if(!hasTagFilter || !hasFriendsFilter) {
			style = "menubar_global";
		}
		if(hasTagFilter) {
			// Without a current tag, the button shows a default text instead of a tag name.
			String title = tagFormatter.getCurrentTag() == null?GOTextManager.from(getContext()).getString(51301):tagFormatter.getCurrentTag().getText();
			tagFilterButton = new GOFilterPickerButton(getContext(), style, "barcontainer_background", "barcontainer_background_pressed");
			tagFilterButton.setText(title);
			tagFilterButton.setOnClickListener(new MapOptionClickListener(this));
		}

		if(hasFriendsFilter) {
			friendsFilterButton = new GOFilterPickerButton(getContext(), style, "barcontainer_background", "barcontainer_background_pressed");
			friendsFilterButton.setText(GOTextManager.from(getContext()).getString(106501));
			friendsFilterButton.setOnClickListener(new ToolbarClickListener(this));
		}

		// Each button gets half a dp of margin on its facing side; at density 2.0 that is
		// (int)(0.5 * 2.0) = 1 px each, a 2 px gap between them.
		if (hasTagFilter && hasFriendsFilter) {
			((LinearLayout.LayoutParams) tagFilterButton.getLayoutParams()).rightMargin = (int)(0.5f * getResources().getDisplayMetrics().density);
			((LinearLayout.LayoutParams) friendsFilterButton.getLayoutParams()).leftMargin = (int)(0.5f * getResources().getDisplayMetrics().density);
			filterView.addView(tagFilterButton);
			filterView.addView(friendsFilterButton);
			filterView.setVisibility(View.VISIBLE);
		} else {
			// Called again here because the filter flags are only known now; when onCreateView
			// called it, both were false.
			setupMenuBar();
			filterView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * mapData was resolved in onCreateView, so the providers get the current map or null; initMap
	 * uses them once the map is ready.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		GOBackground.setBackground(getActivity());

		tileProvider = new CustomTileProvider(getContext(), false, mapData, 2);

		backgroundTileProvider = new CustomTileProvider(getContext(), true, mapData);
		
		//load map async
		mapView.getMapAsync(new MapReadyCallback(this));
	}
	
	/**
	 * Handles the tag picker result and the friends picker result; request code 100 matches
	 * openFriendsPicker.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR && data != null) {
			filterList = (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
			// The picker returns a copy of the filter list; its current item becomes the applied
			// tag and the loader restarts.
			applyTag((GOTagManager.Tag) filterList.getCurrentItem());

		} else if (requestCode == 100 && data != null) {
			setFriendsVisible(data.getBooleanExtra("args_should_to_hide_friends", false));

			selectedFriend = (Friend) data.getSerializableExtra("args_selected_friend");
			friends = (List<Friend>) data.getSerializableExtra("args_friends_list");

			// Returns early when no friend was picked; otherwise it moves the camera to that
			// friend.
			onFriendSelected(selectedFriend);
			onSharePositionChanged(data.getBooleanExtra("args_pos_share_changed", false));
		}
	}
	
	/**
	 * Clears any friend selection and hides the footer before toggling every friend marker, so no
	 * footer remains for a hidden marker.
	 */
	public void setFriendsVisible(Boolean isVisible) {
		this.friendsVisible = isVisible;
		if (selectedFriendMarker != null) {
			selectedFriendMarker.setSelected(false);
			selectedFriend = null;
		}
		hideFooter();
		if (friendMarkers != null) {
			for (FriendMarker marker : friendMarkers.values()) {
				marker.getMarker().setVisible(isVisible);
			}
		}
		// frame camera on friend visible (zoom out)
		if (isVisible && friendsBounds != null && (friends != null && friends.size() != 0 && (friends.size() != 1 || friends.get(0).getName() != null))) {
			//animate
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(friendsBounds.build(), 100));
		}
	}
	
	/**
	 * The deprecated Activity overload is used; the cast assumes the host is a FragmentActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity)activity;
	}
	
	/**
	 * Before initMap sets mapData nothing happens; the first later change runs the initial
	 * positioning, and later changes clamp the camera to the overlay's zoom range and tile
	 * coverage.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		if (mapData == null) {
			//waiting create
			return;
		}
		// The first camera change shows the map is laid out, so bounds-based camera updates can
		// run; a focused venue is then tapped programmatically to open its footer.
		if (!initialCameraDone) {
			initialCameraDone = true;
			zoomToInitialPosition();
			if (focusedMarker != null) {
				//trigger onMarkerClick
				onMarkerClick(focusedMarker.getMarker());
				focusedMarker.setSelected(getContext(), true);
			}
			
		} else {
			//after init
			if (mapData.hasOverlay() && !zeroTileReached) {
				// For example, with an overlay maximum of 18 and the user pinching to 19.3, the
				// camera animates back to 18 over 1000 ms.
				if (cameraPosition.zoom > mapData.getOverlayMaxZoomLevel()) {
					//zoom max => refuse
					map.animateCamera(CameraUpdateFactory.zoomTo(mapData.getOverlayMaxZoomLevel()), 1000, cameraCallback);
					
				} else if (!mapData.hasGeolocatedBackground() && mapData.hasOverlay()) {
					//no geolocated background & zoom > minZoom => ZERO_TILE check
					CameraPosition newCameraPosition = null;
					// Zoom is truncated to an int, so 15.7 queries the tile grid of level 15 under
					// the camera target.
					MercatorProjection.GeoPoint tileCoordinate = new MercatorProjection().fromLatLngToTilePos(cameraPosition.target, (int) cameraPosition.zoom);
					Tile tile = tileProvider.getTile((int) tileCoordinate.x, (int) tileCoordinate.y, (int) cameraPosition.zoom);
					Boolean bb = false;
					// bb marks that the zoom is below the overlay minimum, so the reset also
					// restores initialZoom.
					if (cameraPosition.zoom < mapData.getOverlayMinZoomLevel()) {
						bb = true;
						//zoom min => refuse
						newCameraPosition = new CameraPosition.Builder().target(cameraPosition.target).zoom(initialZoom).build();
					}
					// Compared by identity against the provider's ZERO_TILE; when hit, the camera
					// recentres on the map centre, keeping the zoom unless bb is also set.
					if (tile == tileProvider.ZERO_TILE) {
						zeroTileReached = true;
						if (!bb) {
							//tile is zero => refuse move
							newCameraPosition = new CameraPosition.Builder().target(new LatLng(mapData.getCenterLatitude(), mapData.getCenterLongitude())).zoom(cameraPosition.zoom).build();
						} else {
							//zero tile zero + minzoom => zoom 0
							newCameraPosition = new CameraPosition.Builder().target(new LatLng(mapData.getCenterLatitude(), mapData.getCenterLongitude())).zoom(initialZoom).build();
						}
					}
					if (newCameraPosition != null) {
						map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition), cameraCallback);
					}
				}
			}
		}
	}
	
	/**
	 * Re-applies selectedTag first, so a restart after applyTag filters on the newly chosen tag.
	 */
	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		if (selectedTag != null) {
			tagFormatter.setCurrentTag(selectedTag);
		}

		// Only the third format argument is referenced (%3$s), so venueIds fills the IN list and
		// the two zeros are ignored. DetailViewType is 0 when a photo, description or link exists,
		// otherwise 1 if shows can be associated, otherwise -1; a venue with only link1 gets 0.
		// The ##TAG_FILTER## marker stays in the text, and tagFormatter is handed to the loader
		// with it.
		return new GOSQLiteCursorLoader(
				getContext(),
				String.format(Locale.US, "SELECT Venues._id              AS Id, Venues.title            AS Title, Venues.subtitle         AS Subtitle, Venues.description      AS Description, Venues.sort_order       AS SortOrder, Venues.photo_suffix     AS PhotoSuffix, Venues.gps_latitude     AS Latitude, Venues.gps_longitude    AS Longitude, 0            AS VenueDistance, Venues.tags AS Tags, 1 AS Landmark, Venues.pin_image AS PinImage, Venues.pin_color AS PinColor, Venues.is_rateable AS Rateable, CASE WHEN Venues.photo_suffix IS NOT NULL OR Venues.description IS NOT NULL OR Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL THEN 0 ELSE CASE WHEN Venues.can_associate_shows = 1 THEN 1 ELSE -1 END END AS DetailViewType FROM Venues WHERE Venues._id IN (%3$s) ##TAG_FILTER##", 0, 0, venueIds),
				tagFormatter,
				true,
				null, null
		);
	}
	
	/**
	 * Resolves mapData and the metrics name from the arguments, forwards onCreate to MapView and
	 * builds the footer; the map itself arrives later.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View contentView = inflater.inflate(R.layout.map_layout, container, false);
		locationManager = GOLocationManager.from(getActivity());
		
		filterView = contentView.findViewById(R.id.filter_view);

		statefulView = contentView.findViewById(R.id.stateful_view);
		//get arguments
		venueInfos = (GOMarker.VenueInfos) getArguments().getSerializable(ARGS_VENUE_INFOS);
		if (venueInfos != null) {
			if (venueInfos.getVenueId() != null) {
				metricsViewName = String.format(Locale.US, "/map/geoloc/venue/%d", venueInfos.getVenueId());
			} else {
				metricsViewName = "/map/geoloc/custom";
			}
		}
		
		// A missing map id leaves mapData null, which together with venueInfos selects
		// single-venue mode.
		int mapId = getArguments().getInt(ARGS_MAP_ID, -1);
		if (mapId != -1) {
			mapData = GOMapManager.from(getContext()).getMaps().get(mapId);
			
			if (mapData != null) {
				focusedVenueLocation = mapData.getVenueLocations().get(getArguments().getInt(ARGS_FOCUSED_VENUE_ID, -1));
				
				// Image-only maps take precedence; for example, map 3 without a geolocated
				// background logs "/map/image/3" whether or not it has an overlay.
				if (!mapData.hasGeolocatedBackground()) {
					//only background image
					metricsViewName = String.format(Locale.US, "/map/image/%d", mapData.getId());
				} else if (mapData.hasOverlay()) {
					//image overlay over geolocated background
					metricsViewName = String.format(Locale.US, "/map/geoloc/image/%d", mapData.getId());
				} else {
					//only geolocated background
					metricsViewName = String.format(Locale.US, "/map/geoloc/%d", mapData.getId());
				}
				
			} else {
				Log.e(LOG_TAG, "Map with id " + mapId + " doesn't exist");
			}

		}
		
		mapView = contentView.findViewById(R.id.mapview);
		// MapView needs its own lifecycle calls; its state is nested under "mapStateData" by
		// onSaveInstanceState and read back here.
		Bundle mapViewSavedInstanceState = savedInstanceState != null ? savedInstanceState.getBundle("mapStateData") : null;
		mapView.onCreate(mapViewSavedInstanceState);
		
		footer = contentView.findViewById(R.id.map_footer);
		// The touch listener is set before the click listener below; both act on the same footer.
		footer.setOnTouchListener(new NonClickableTouchListener(this));
		footerClickableIcon = contentView.findViewById(R.id.map_footer_is_clickable);
		footerClickableIcon.setImageDrawable(new AutoColorDrawable(getContext(), "maps_clickable_icon", "list_cell_text_pressed", "list_cell_text"));
		footerCell = new GoogleMapFooterCell(getContext());
		footer.addView(footerCell, 0);
		
		// Walking-time accessory, hidden until onMarkerClick has a user position and a non-empty
		// time to show.
		rightFooterView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.map_right_footer_view, null);
		TextView rightFooterTextView = rightFooterView.findViewById(R.id.map_footer_right_distance_time_text);
		GOColorManager colorManager = GOColorManager.from(getContext());
		rightFooterTextView.setTextColor(colorManager.getColorStateList("list_cell_text", "list_cell_text_pressed"));

		ImageView rightFooterImageView = rightFooterView.findViewById(R.id.map_footer_right_footer_view_image);
		rightFooterImageView.setImageDrawable(new AutoColorDrawable(getContext(), "map_footer_right_distance_icon", "list_cell_text_pressed", "list_cell_text"));

		footerCell.setRightAccessoryView(rightFooterView);
		rightFooterView.setVisibility(View.GONE);
		
		// Alpha 230 of 255 keeps the footer about 90 % opaque, so the map stays faintly visible
		// behind it.
		ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.setAlphaComponent(GOColorManager.from(getContext()).getColor("application_general_background"), 230));
		footer.setBackground(colorDrawable);
		footer.setOnClickListener(new MarkerInfoClickListener(this));

		// At this point both filter flags are false, so only the itinerary button can be added;
		// initMap calls setupMenuBar again for the filters.
		setupMenuBar();
		
		return contentView;
	}
	
	/**
	 * Clearing the stored search result here means a pending search survives only while this
	 * fragment lives; the listeners are unregistered so the managers stop calling into a destroyed
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		clearSearchResult();
		
		if (map != null) {
			map.clear();
		}
		mPersonalMarkerMap.clear();
		mMarkerMap.clear();
		if (mFullMarkerMap != null) {
			mFullMarkerMap.clear();
		}
		if (mSelectedMarker != null) {
			mSelectedMarker = null;
		}
		ImageCache.getInstance().flush();
		
		GOMapManager.from(getContext()).removeOnMapChangeListener(this);
		
		mapView.onDestroy();
		
		if (getActivity() instanceof MenuBarOwner) {
			((MenuBarOwner) getActivity()).resetMenuBar();
		}

		FriendsFinderManager.from(getContext()).removeListener(this);
	}
	
	/**
	 * Drops the activity reference taken in onAttach; onFriendsListUpdated relies on it.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}


	/**
	 * Expects friendMarkers to hold the friend's marker id; the marker is shown even when friends
	 * are hidden, and FriendMarkerSelectCallback completes the selection after the map has loaded.
	 */
	public void onFriendSelected(Friend selectedFriend) {
		if (selectedFriend == null) {
			return;
		}
		if (map == null) {
			return;
		}
		map.animateCamera(CameraUpdateFactory.newLatLng(friendMarkers.get(selectedFriend.getMarkerId()).getMarker().getPosition()));
		if (!friendsVisible) {
			friendMarkers.get(selectedFriend.getMarkerId()).getMarker().setVisible(true);
		}
		map.setOnMapLoadedCallback(new FriendMarkerSelectCallback(this, selectedFriend));
	}
	
	/**
	 * The list may arrive off the main thread, so marker changes are posted through
	 * activity.runOnUiThread; the friend count is sent as a metrics label.
	 */
	@Override
	public void onFriendsListUpdated(final List<Friend> friends) {
		this.friends = friends;
		GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "update_friends_markers", String.valueOf(friends.size()), null);
		// update friend markers on the UI thread
		activity.runOnUiThread(new FriendMarkersUpdater(this));
		
	}
	
	/**
	 * Forwarded because MapView must receive low-memory events from its host.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		mapView.onLowMemory();
	}
	
	/**
	 * The listener can fire outside the main thread, so the new mapData is read here and the
	 * overlay refresh is posted to the main looper.
	 */
	@Override
	public void onMapUpdated() {
		mapData = GOMapManager.from(getContext()).getMaps().get(getArguments().getInt(ARGS_MAP_ID));
		//update on UI thread
		Handler handler = new Handler(getContext().getMainLooper());
		handler.post(new TileOverlayUpdater(this));
	}

	/**
	 * Fills the footer for the tapped marker; returning true consumes the tap, and returning false
	 * for unknown markers leaves the map's default marker handling in place.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The walking time needs both my-location enabled and a known fix; an empty time string
		// hides the accessory.
		if (map.isMyLocationEnabled() && (map.getMyLocation() != null)) {
			TextView footerText = rightFooterView.findViewById(R.id.map_footer_right_distance_time_text);
			rightFooterView.setVisibility(View.VISIBLE);
			String time = GOLocationManager.from(getContext()).timeForUserToWalk(map.getMyLocation(), marker.getPosition(), getActivity());
			if (time.length() != 0) {
				footerText.setText(time);
			} else {
				rightFooterView.setVisibility(View.GONE);
			}
		} else {
			rightFooterView.setVisibility(View.GONE);
		}
		// Markers in neither venue map can only be friend markers; anything else returns false.
		if (mMarkerMap.get(marker.getId()) == null && mPersonalMarkerMap.get(marker.getId()) == null) {
			if (this.friendMarkers != null && friendMarkers.get(marker.getId()) != null) {
				FriendMarker friendMarker = friendMarkers.get(marker.getId());
				// Only one earlier selection is cleared: a selected friend first, otherwise a
				// selected venue marker.
				if (this.selectedFriendMarker != null) {
					this.selectedFriendMarker.setSelected(false);
					this.selectedFriend = null;
				} else if (this.mSelectedMarker != null) {
					this.mSelectedMarker.setSelected(getContext(), false);
					this.mSelectedMarker = null;
				}
				this.selectedFriendMarker = friendMarker;
				selectedFriend = selectedFriendMarker.getFriend();
				selectedFriendMarker.setSelected(true);
				footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Tag);
				showFooter();
				footerClickableIcon.setVisibility(View.GONE);
				footerCell.setTitle(friendMarker.getFriend().getName());
				footerCell.setSubtitle(GCDateUtils.friendFinderLastLocationIntervalFromNow(getContext(), friendMarker.getFriend().getLastLocationUpdateDate()));
				
				GOImageManager.from(activity).setImage(friendMarker.getFriend().getPicture(), footerCell.getImageView());
				footerCell.getRatingView().setVisibility(View.GONE);
				// Friend footers are not clickable and show no rating or detail icon.
				footer.setClickable(false);
				return true;
			}
			return false;
		}
		GOMarker selectedMarker = mMarkerMap.get(marker.getId());
		// Personal markers never show a rating; venue markers show one only when rating is enabled
		// in config and the venue is rateable.
		Boolean otherGoEventModuleRating = GOConfigManager.from(getContext()).getBoolean("object_rating_enabled");
		if (selectedMarker == null) {
			selectedMarker = mPersonalMarkerMap.get(marker.getId());
			footerCell.getRatingView().setVisibility(View.GONE);
		} else {
			if (otherGoEventModuleRating && selectedMarker.getIsRateable()) {
				footerCell.setRating(4, selectedMarker.getVenueId());
			} else {
				footerCell.getRatingView().setVisibility(View.GONE);
			}
			
		}
		// A previous venue selection is cleared first; the friend selection is cleared only when
		// no venue marker was selected.
		if (this.mSelectedMarker != null) {
			this.mSelectedMarker.setSelected(getContext(), false);
		} else if (this.selectedFriendMarker != null) {
			this.selectedFriendMarker.setSelected(false);
			this.selectedFriendMarker = null;
			this.selectedFriend = null;
		}
		this.mSelectedMarker = selectedMarker;
		this.mSelectedMarker.setSelected(getContext(), true);
		
		showFooter();
		
		footerCell.setTitle(mSelectedMarker.getVenueTitle());
		footerCell.setSubtitle(mSelectedMarker.getVenueSubtitle());
		footerCell.setTag(mSelectedMarker);
		footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Photo);
		//load photo / tag icon
		if (!TextUtils.isEmpty(mSelectedMarker.getVenuePhotoSuffix())) {
			GOImageManager.from(getContext()).setThumbnailImage(footerCell.getImageView(), 4, mSelectedMarker.getVenueId(), mSelectedMarker.getVenuePhotoSuffix());
		} else {
			Drawable venueTagFooterDrawable = mSelectedMarker.getTagFooterDrawable(getContext());
			if (venueTagFooterDrawable != null) {
				//via tag icon
				footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Tag);
				footerCell.getImageView().setImageDrawable(venueTagFooterDrawable);
			} else {
				//no tag, no photo + mode Photo
				footerCell.getImageView().setImageDrawable(GOImageManager.from(getContext()).getImageDrawable("maps_footer_venue_default_image"));
			}
		}
		// The icon shows only for venues with a detail view outside single-venue mode.
		footerClickableIcon.setVisibility(mSelectedMarker.getVenueDetailType() != SQLiteColumns.Venue.DetailType.NONE.getType() && venueInfos == null ? View.VISIBLE : View.GONE);
		// Precedence groups this as (has detail && no venueInfos) || personal, so a personal
		// marker always makes the footer clickable.
		footer.setClickable(mSelectedMarker.getVenueDetailType() != SQLiteColumns.Venue.DetailType.NONE.getType() && venueInfos == null || mSelectedMarker instanceof GOPersonalMarker);
		return true;
	}
	
	/**
	 * Stops location updates while hidden and forwards the pause to MapView.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		locationManager.stopTrackingPosition(this);
		mapView.onPause();
	}
	
	/**
	 * MapView resumes first so the map can take my-location updates; the search result is restored
	 * last, after markers and layout are current.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		mapView.onResume();
		locationManager.startTrackingPosition(this, !locationTrackingStarted);
		locationTrackingStarted = true;
		updateMyLocation();
		updateSearchButtonLayout();
		restoreSearchResult();
	}
	
	/**
	 * The MapView state goes into its own bundle before super saves the fragment state;
	 * onCreateView reads it from the same key.
	 */
	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		// Save the state of the map view
		Bundle mapViewSavedInstanceState = new Bundle();
		mapView.onSaveInstanceState(mapViewSavedInstanceState);
		outBundle.putBundle("mapStateData", mapViewSavedInstanceState);
		super.onSaveInstanceState(outBundle);
	}
	
	/**
	 * Offers the first-load snapshot rather than the filtered set, plus friend and personal
	 * markers, so search can find venues the current tag hides.
	 */
	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1284);
		List<SearchableVenue> mapVenues = new ArrayList<SearchableVenue>();
		if(mFullMarkerMap != null) {
			for (GOMarker marker : mFullMarkerMap.values()) {
				mapVenues.add(new SearchableVenue(marker));
			}
		}
		if (this.friendMarkers != null) {
			for (FriendMarker friendMarker : friendMarkers.values()) {
				mapVenues.add(new SearchableVenue(friendMarker));
			}
		}
		if (mPersonalMarkerMap != null) {
			for (GOPersonalMarker pm : mPersonalMarkerMap.values()) {
				mapVenues.add(new SearchableVenue(pm));
			}
		}
		if (mapData != null) {
			appData.putInt("com.allevan.android.goevent.extra.MAP_ID", mapData.getId());
		}
		appData.putSerializable("com.allevan.android.goevent.extra.MAP_VENUES", (Serializable) mapVenues);
		getActivity().startSearch(null, false, appData, false);
		return true;
	}
	
	/**
	 * Turning sharing off removes every friend marker from the map and clears the map of them;
	 * turning it on only records a metric. The footer is hidden either way.
	 */
	public void onSharePositionChanged(Boolean isSharing) {
		// update virtual markers (friends)
		if (isSharing == false) {
			if (friendMarkers != null) {
				// sharing has stopped, remove all friend markers
				for (FriendMarker marker : friendMarkers.values()) {
					marker.getMarker().remove();
				}
				friendMarkers.clear();
				
			}
		} else {
			GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "activate_sharing", "popup", null);
		}
		hideFooter();
	}
	
	/**
	 * An empty or null tag list leaves filterList untouched; otherwise an extra entry is inserted
	 * at index 1, second in the list, before the list is wrapped for the picker.
	 */
	@Override
	public void onTagFormatterInitialized(ListTagFormatter formatter) {
		final List<GOTagManager.Tag> result = formatter.getTagList();
		if (result != null && result.size() > 0) {
			
			result.add(1, new GOTagManager.Tag(-2, "", GOTextManager.from(getContext()).getString(51305), null, true, true));
			filterList =
					new GOFilterList(formatter.getMainSelectorText(getContext()), GOTextManager.from(getContext()).getString(51302), result);
			
			if (formatter.getCurrentTag() != null) {
				filterList.setCurrentItem(formatter.getCurrentTag());
			}
		}
	}
	
	/**
	 * Only accurate fixes are stored; the user-to-venue framing runs at most once, tracked by
	 * cameraMovedToVenue.
	 */
	@Override
	public void update(int id, Location location) {
		if (id == GOLocationManager.GeolocState.ACCURATE_COORDINATES) {
			userLocation = location;
			if (!cameraMovedToVenue && focusedVenueLocation != null && map != null) {
				zoomCameraBetweenUserAndVenue(location.getLatitude(), location.getLongitude(), focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride());
				cameraMovedToVenue = true;
			}
		}
	}
	
	//zoom map between user position & a venue position
	public void zoomCameraBetweenUserAndVenue(double latUser, double longUser, double latVenue, double longVenue) {
		//zoommap only less than 1 km
		float[] results = new float[1];
		// distanceBetween writes metres into results[0]; at 850 m both points are framed with 100
		// px padding, while at 1500 m the camera stays put.
		Location.distanceBetween(latUser, longUser, latVenue, longVenue, results);
		if (results[0] <= 1000.0f) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			LatLng userLocation = new LatLng(latUser, longUser);
			builder.include(userLocation);
			LatLng venueLocation = new LatLng(latVenue, longVenue);
			builder.include(venueLocation);
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100), cameraCallback);
		}
	}
	
	/**
	 * Operator precedence reads the condition as mapData == null || (venueInfos != null &&
	 * mapData.hasGeolocatedBackground()); a single active filter button is then centred in the
	 * menu bar.
	 */
	private void setupMenuBar() {
		if(getActivity() != null && (mapData == null || venueInfos != null && mapData.hasGeolocatedBackground())) {
			Context context = getContext();
			ImageView itineraryImageBar = new ImageView(context);
			itineraryImageBar.setImageDrawable(new AutoColorDrawableAutoPressed(context, "ic_action_bar_itinerary", "menubar_global"));
			itineraryImageBar.setId(R.id.action_bar_itinerary);
			itineraryImageBar.setContentDescription(GOTextManager.from(context).getString(100602));
			itineraryImageBar.setOnClickListener(new ActionClickListener(this));
			getMenuBar().setCustomRightButton(itineraryImageBar);
		}
		if(hasTagFilter && !hasFriendsFilter) {
			tagFilterButton.setPressedMode(GOFilterPickerButton.PressedMode.TEXT);
			getMenuBar().setCenterView(tagFilterButton);
			setDisplayDefaultLogoInMenubar(false);
		} else if(!hasTagFilter && hasFriendsFilter) {
			friendsFilterButton.setPressedMode(GOFilterPickerButton.PressedMode.TEXT);
			getMenuBar().setCenterView(friendsFilterButton);
			setDisplayDefaultLogoInMenubar(false);
		}
	}
	
	/**
	 * Writing a null id and type -1 makes restoreSearchResult find nothing; the pending marker is
	 * dropped too.
	 */
	private void clearSearchResult() {
		SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", getContext());
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(GOUtils.getMapSearchResultIdKey(), null);
		prefsEditor.putInt(GOUtils.getMapSearchResultTypeKey(), -1);
		prefsEditor.apply();
		
		pendingMarker = null;
	}
	
	/**
	 * Needs a my-location fix; the destination is venueInfos in single-venue mode, otherwise the
	 * first entry of mMarkerMap.
	 */
	final void openDirections() {
		boolean openedWithError = false;
		Location location = null;
		if (map.isMyLocationEnabled()){
			location = map.getMyLocation();
		}
		if (location != null) {
			double directionsViewLatitude;
			double directionsViewLongitude;
			
			if (mapData == null) {
				directionsViewLatitude = venueInfos.getLatitude();
				directionsViewLongitude = venueInfos.getLongitude();
			} else {
				Marker markerRef = mMarkerMap.values().iterator().next().getMarker();
				directionsViewLatitude = markerRef.getPosition().latitude;
				directionsViewLongitude = markerRef.getPosition().longitude;
			}
			
			// Locale.US keeps a dot as the decimal separator, for example 48.850000 rather than
			// 48,850000, which the URL needs.
			String googleMapsDirectionsLink = String.format(
					Locale.US,
					"http://maps.google.com/maps?f=d&source=s_d&saddr=%f,%f&daddr=%f,%f&hl=%s&mra=ltm&ttype=dep&noexp=0&noal=0&sort=def&ie=UTF8",
					location.getLatitude(), location.getLongitude(),
					directionsViewLatitude, directionsViewLongitude,
					//map language default
					GOLocaleManager.Companion.from(getContext()).getLanguageStringCode());
			String googleMapsDirectionsDeepLink = String.format(
					Locale.US,
					"google.navigation:q=%f,%f&mode=d",
					directionsViewLatitude, directionsViewLongitude);
			// The navigation deep link is tried first; if no app resolves it, the web link opens
			// instead. Any ActivityNotFoundException ends in the same error toast as a missing
			// location.
			try {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapsDirectionsDeepLink));
				if (it.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(it);
				} else {
					it = new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapsDirectionsLink));
					startActivity(it);
				}
				GOMetricsManager.from(getContext()).sendEvent("external_maps", "open", null, null);
			} catch (ActivityNotFoundException e) {
				openedWithError = true;
			}
		} else {
			openedWithError = true;
		}
		
		if (openedWithError) {
			GCToastUtils.showShortToast(
					getContext(),
					GOTextManager.from(getContext()).getString(102716),
					"ERROR_DEFAULT");
		}
	}

	/**
	 * Sets zeroTileReached, so the clamp in onCameraChange is skipped after positioning. The first
	 * call moves the camera instantly and records initialZoom; every call then animates to the
	 * focused venue, the user-venue pair, the venue bounds or the map centre, in that order of
	 * preference.
	 */
	private void zoomToInitialPosition() {
		//bound view on marker content on first display or every map update
		zeroTileReached = true;
		if (initialZoom == null) {
			//first call
			if (focusedVenueLocation != null) {
				if (mapData != null && mapData.hasOverlay()) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride()),
							mapData.getZoomLevelForVenues()));
				} else {
					//no overlay
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride()),
							mapData.getZoomLevelForVenues()));
					
				}
			} else {
				//no focused venue
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsAround(new LatLng(mapData.getCenterLatitude(), mapData.getCenterLongitude()), mapData.getCenterRadius()), 0));
			}
			// Recorded right after the instant move, so it is the zoom that fit the initial
			// target.
			initialZoom = map.getCameraPosition().zoom;
			
		}
		if (focusedVenueLocation != null) {
			if (userLocation != null && !cameraMovedToVenue) {
				zoomCameraBetweenUserAndVenue(userLocation.getLatitude(), userLocation.getLongitude(), focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride());
				cameraMovedToVenue = true;
				
			} else {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(focusedVenueLocation.getLatitudeOverride(), focusedVenueLocation.getLongitudeOverride()), mapData.getZoomLevelForVenues()), cameraCallback);
			}
		} else if (venueBounds != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(venueBounds.build(), 100), cameraCallback);
		} else if (mapData.getCenterLatitude() != 0 && mapData.getCenterLongitude() != 0) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapData.getCenterLatitude(), mapData.getCenterLongitude()), initialZoom), cameraCallback);
		}

	}
	
	/* ------------------------------------------------------------ */
	/* UI */
	/* ------------------------------------------------------------ */
	
	final void hideFooter() {
		// Runs only when the footer is VISIBLE; it slides the footer below the view and animates
		// the map padding from the footer height to 0, both over 300 ms.
		if (footer.getVisibility() == View.VISIBLE) {
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footer, "y", getView().getHeight() + footer.getHeight());
			objectAnimator.addListener(new HideViewOnAnimationEndListener(this));
			
			final ValueAnimator animator = ValueAnimator.ofInt(footer.getHeight(), 0);
			animator.addUpdateListener(new MapPaddingAnimatorUpdateListener(this));
			
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(300L).play(objectAnimator).with(animator);
			animatorSet.start();
		}
	}

	/**
	 * Until onboarding reaches COMPLETED, the onboarding screen opens instead of the picker and
	 * returns no result.
	 */
	final void openFriendsPicker() {
		// Until its onboarding is completed, the friends finder opens on the onboarding's stage.
		if (FriendsFinderManager.OnBoardingManager.currentStage(getContext()) != FriendsFinderManager.OnBoardingManager.Stage.COMPLETED) {
			startActivity(FeatureHelper.createModalFragmentActivity(getContext(), FriendsFinderOnboardingFragment.class, new Bundle()));
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("args_friends_list", (Serializable) friends);
		bundle.putBoolean("args_friends_visible", friendsVisible);
		Intent pickerIntent = FeatureHelper.createModalFragmentActivity(
				getContext(),
				FriendsFinderPickerFragment.class,
				bundle);
		pickerIntent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
		// Request code 100 routes the picker's result to the friends branch of onActivityResult.
		startActivityForResult(pickerIntent, 100);
	}

	/**
	 * Acts only on INVISIBLE, not GONE; the footer is placed at the bottom edge before it becomes
	 * visible, so it slides up while the map padding grows from 0 to its height.
	 */
	final void showFooter() {
		if (footer.getVisibility() == View.INVISIBLE) {
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footer, "y", getView().getHeight() - footer.getHeight());
			objectAnimator.setDuration(300L);
			footer.setY(getView().getHeight());
			footer.setVisibility(View.VISIBLE);
			
			ValueAnimator animator = ValueAnimator.ofInt(0, footer.getHeight());
			animator.addUpdateListener(new MapPaddingUpdateListener(this));
			
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(300L).play(objectAnimator).with(animator);
			animatorSet.start();
		}
	}

	/**
	 * Image-only maps never show the user position; otherwise my-location follows the fine
	 * location permission each time this runs.
	 */
	final void updateMyLocation() {
		if (map != null) {
			if (mapData != null && !mapData.hasGeolocatedBackground()) {
				return;
			}
			Boolean fineIsGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			map.getUiSettings().setMyLocationButtonEnabled(fineIsGranted);
			map.setMyLocationEnabled(fineIsGranted);
		}
	}
	
	/**
	 * Recomputes the top margin when my-location may have changed; for example, with a size of 48
	 * px and a margin of 8 px the margin is 48 + 16 = 64 px with my-location on, and 8 px without
	 * it.
	 */
	private void updateSearchButtonLayout() {
		if(searchButton != null) {
			int searchButtonSize = getResources().getDimensionPixelSize(R.dimen.maps_search_button_size);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(searchButton.getLayoutParams());
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			RelativeLayout searchButtonContainer = new RelativeLayout(getContext());
			RelativeLayout.LayoutParams lpContainer =
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			searchButtonContainer.setLayoutParams(lpContainer);
			int margin = getResources().getDimensionPixelSize(R.dimen.maps_search_button_margin);
			lp.setMargins(0, (map.isMyLocationEnabled() ? searchButtonSize + 2 * margin : margin), margin, 0);
			searchButton.setLayoutParams(lp);
			searchButton.invalidate();
		}
	}

	/* ************************************************************ */
	/* Loader Callback Methods */
	/* ************************************************************ */
	
	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> cursorLoader, Cursor cursor) {
		//cursor received => display + zoom if needed
		if (cursor.isClosed()) {
			// A closed cursor is ignored, so the existing markers stay as they are.
			return;
		}
		//clean
		for (GOMarker marker : mMarkerMap.values()) {
			// Every old marker is removed from the map before the maps are cleared; clearing alone
			// would leave them drawn.
			marker.remove();
		}
		for (GOPersonalMarker personalMarker : mPersonalMarkerMap.values()) {
			personalMarker.remove();
		}
		mPersonalMarkerMap.clear();
		mMarkerMap.clear();
		mSelectedMarker = null;
		selectedFriendMarker = null;
		venueBounds = null;
		// venueBounds is created before the loop because addVenueMarker includes each position in
		// it.
		if (cursor.getCount() > 0) {
			venueBounds = new LatLngBounds.Builder();
			cursor.moveToFirst();
			do {
				int venueId = GCCursor.getInt(cursor, "Id"); // venue id
				// With a venue id in venueInfos, only that venue is added and the scan stops;
				// otherwise every row becomes a marker.
				if (venueInfos != null && venueInfos.getVenueId() != null) {
					if (venueId == venueInfos.getVenueId()) {
						addVenueMarker(venueId, cursor);
						break;
					}
				} else {
					addVenueMarker(venueId, cursor);
				}

			} while (cursor.moveToNext());
			cursor.close();
		}

		if (mapData != null) {
			// Personal markers use -1 as their venue id and are added to the bounds only when some
			// venue loaded.
			for (GOPersonalMarker personalGOMarker : mapData.getPersonalMarkers()) {
				GOPersonalMarker marker = GOPersonalMarker.create(
						map,
						new GOMarker.VenueInfos(
								personalGOMarker.getLatitude(),
								personalGOMarker.getLongitude(),
								-1,
								personalGOMarker.getVenueTitle(),
								null,
								null,
								null,
								null,
								false
						),
						mapData.getId());
				mPersonalMarkerMap.put(marker.getId(), marker);
				marker.setSelected(getContext(), false);
				if (venueBounds != null) {
					venueBounds.include(new LatLng(marker.getLatitude(), marker.getLongitude()));
				}
			}
		}
		// Skipped before the first camera change, which does its own positioning.
		if (initialCameraDone) {
			//follow user or fit
			zoomToInitialPosition();
		}

		// The footer is made VISIBLE directly, so showFooter inside onMarkerClick does nothing and
		// the footer appears without sliding.
		if(venueInfos != null && venueInfos.getVenueId() != null && !mMarkerMap.isEmpty()) {
			footer.setVisibility(View.VISIBLE);
			onMarkerClick(mMarkerMap.values().iterator().next().getMarker());
		} else {
			hideFooter();
		}

		if(mapView.getVisibility() == View.GONE) {
			//map is not visible (empty or just see event)
			showEmptyState(!mapData.hasOverlay() && !mapData.hasGeolocatedBackground());
		}
		
		// Taken only on the first load, so later tag reloads do not shrink it.
		if (mFullMarkerMap == null) {
			mFullMarkerMap = new HashMap<>();
			mFullMarkerMap.putAll(mMarkerMap);
		}
		
		// The marker found in the full snapshot belongs to the old load; the equal marker from
		// this load replaces it before focusing.
		if (this.pendingMarker != null) {
			for (GOMarker marker : mMarkerMap.values()) {
				if (marker.equals(this.pendingMarker)) {
					this.pendingMarker = marker;
				}
			}
			focusMarker(this.pendingMarker.getMarker());
		}
	}
	
	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> cursorLoader) {
		//nothing to do
	}
	
	/**
	 * Runs on each resume; a match is focused, and focusMarker then clears the stored result so it
	 * is not applied twice.
	 */
	private void restoreSearchResult() {
		SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", getContext());
		String markerId = prefs.getString(GOUtils.getMapSearchResultIdKey(), null);
		int markerType = prefs.getInt(GOUtils.getMapSearchResultTypeKey(), -1);
		if(markerId != null) {
			// Friend results return even when no friend matched, so they never fall through to the
			// venue lookup.
			if (markerType == MarkerType.MARKER_FRIENDS && friendMarkers != null) {
				for (FriendMarker marker : friendMarkers.values()) {
					if (marker.getSearchableId().equalsIgnoreCase(markerId)) {
						setFriendsVisible(true);
						focusMarker(marker.getMarker());
					}
				}
				return;
			}

			if(mSelectedMarker != null) {
				mSelectedMarker.setSelected(getContext(), false);
			}
			List<GOMarker> markers;
			if(markerType == MarkerType.MARKER_PERSONAL) {
				markers = new ArrayList<GOMarker>(mPersonalMarkerMap.values());

			} else {
				markers = new ArrayList<GOMarker>(mMarkerMap.values());
			}
			mSelectedMarker = null; //prevent deselect
			for (GOMarker marker : markers) {
				if (marker.getSearchableId().equalsIgnoreCase(markerId)) {
					focusMarker(marker.getMarker());
				}
			}
			// A venue missing from the current set but present in the full snapshot becomes
			// pendingMarker; applyTag(null) then reloads all venues, and onLoadFinished focuses
			// it.
			if(mSelectedMarker == null && markerType == MarkerType.MARKER_VENUE && mFullMarkerMap != null
					&& !mFullMarkerMap.equals(mMarkerMap)) {
				for (GOMarker marker : mFullMarkerMap.values()) {
					if (marker.getSearchableId().equalsIgnoreCase(markerId)) {
						pendingMarker = marker;
						if (tagFormatter == null) {
							getLoaderManager().restartLoader(768, null, this);
						}
						applyTag(null);
					}
				}
			}
		}
	}

	/**
	 * Wraps a new EditText in a TextInputLayout with horizontal padding and sets it as the dialog
	 * view; the caller keeps the returned EditText to read the input.
	 */
	EditText addEditTextToDialog(Context context, AlertDialog.Builder alertDialogBuilder) {
		final EditText editText = new EditText(context);
		editText.setFocusable(true);
		LinearLayout container = new TextInputLayout(context);
		container.setLayoutParams(
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		int padding = getResources().getDimensionPixelOffset(R.dimen.maps_edittext_dialog_padding);
		container.setPadding(padding, 0, padding, 0);
		container.addView(editText);
		alertDialogBuilder.setView(container);
		return editText;
	}
	
	/**
	 * Reads map.isMyLocationEnabled(), so map must already be set; the button sits at the top
	 * right, pushed down one button plus two margins when the my-location button is shown.
	 */
	final void addSearchButton() {
		searchButton = new ImageView(getContext());
		int searchButtonSize = getResources().getDimensionPixelSize(R.dimen.maps_search_button_size);
		Drawable searchDrawable = GOImageManager.from(getContext()).getImageDrawable("maps_search_icon");
		searchDrawable.setColorFilter(GOColorManager.from(getContext()).getColor("master_dark_grey_2"), PorterDuff.Mode.SRC_ATOP);
		
		searchButton.setImageDrawable(searchDrawable);
		searchButton.setScaleType(ImageView.ScaleType.CENTER);
		searchButton.setContentDescription(GOTextManager.from(getContext()).getString(51102));
		GCViewUtils.setBackground(searchButton, getResources().getDrawable(R.drawable.mapbutton_background));
		searchButton.setLayoutParams(new RelativeLayout.LayoutParams(searchButtonSize, searchButtonSize));
		searchButton.setOnClickListener(new SearchClickListener(this));
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(searchButton.getLayoutParams());
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout searchButtonContainer = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams lpContainer =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		searchButtonContainer.setLayoutParams(lpContainer);
		int margin = getResources().getDimensionPixelSize(R.dimen.maps_search_button_margin);
		lp.setMargins(0, (map.isMyLocationEnabled() ? searchButtonSize + 2 * margin : margin), margin, 0);
		searchButtonContainer.addView(searchButton, lp);
		mapView.addView(searchButtonContainer);
	}
	
	/**
	 * Clearing the two flags after show lets the dialog's EditText take the soft keyboard, and
	 * SOFT_INPUT_STATE_ALWAYS_VISIBLE opens it at once.
	 */
	void showDialog(AlertDialog alertDialog) {
		alertDialog.show();
		final Window window = alertDialog.getWindow();
		
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Needs mapData, because focusedVenueLocation is briefly set to the marker position (venue id
	 * 0) so zoomToInitialPosition animates there; it is reset to null afterwards.
	 */
	private void focusMarker(Marker marker) {
		onMarkerClick(marker);
		clearSearchResult();
		focusedVenueLocation = new VenueLocation(mapData.getId(), 0,
				marker.getPosition().latitude, marker.getPosition().longitude);
		zoomToInitialPosition();
		focusedVenueLocation = null;
	}
	
	/**
	 * Expects the venue id in mapData's venue locations and venueBounds already created by
	 * onLoadFinished.
	 */
	private void addVenueMarker(int venueId, Cursor cursor) {
		VenueLocation venueLocation = mapData.getVenueLocations().get(venueId);

		LatLng latLng = new LatLng(venueLocation.getLatitudeOverride(),
				venueLocation.getLongitudeOverride());
		venueBounds.include(latLng);
		GOMarker marker = GOMarker.create(map, latLng);

		//put datas
		marker.setVenueId(venueId);
		marker.setVenueTitle(GCCursor.getString(cursor, "Title"));
		String venueSubtitle = GCCursor.getString(cursor, "Subtitle");
		String venueDescription = GCCursor.getString(cursor, "Description");
		// An empty subtitle falls back to the description with its HTML stripped; for example,
		// "<b>Hall</b> A" becomes "Hall A".
		if (venueSubtitle != null && !venueSubtitle.isEmpty()) {
			marker.setVenueSubtitle(venueSubtitle);
		} else if (venueDescription != null && !venueDescription.isEmpty()) {
			marker.setVenueSubtitle(Html.fromHtml(venueDescription).toString());
		}
		marker.setVenuePhotoSuffix(GCCursor.getString(cursor, "PhotoSuffix"));
		marker.setVenueDetailType(GCCursor.getInt(cursor, "DetailViewType"));
		marker.setLandmark(GCCursor.getInt(cursor, "Landmark") == 1);

		marker.setTag((GOTagManager.VenueTag) tagFormatter.getTagCurrentItem(getContext(), cursor));
		marker.setVenuePinImage(GCCursor.getString(cursor, "PinImage"));
		marker.setVenuePinColor(GCCursor.getString(cursor, "PinColor"));
		marker.setIsRateable(GCCursor.getBoolean(cursor, "Rateable"));
		
		//add to map
		marker.setVisible(true);
		//store
		mMarkerMap.put(marker.getId(), marker);

		if (focusedVenueLocation != null && focusedVenueLocation.getVenueId() == venueId) {
			focusedMarker = marker;
		}
		if (!GCCursor.isNull(cursor, "SortOrder")) {
			marker.setVenueSortOrder(GCCursor.getInt(cursor, "SortOrder"));
		}
		//deselect
		marker.setSelected(getContext(), false);
	}
	
	/**
	 * Includes four points at the given radius from c, at headings 0, 90, 180 and 270, so the
	 * bounds enclose the circle's north, east, south and west extremes.
	 */
	private LatLngBounds boundsAround(LatLng c, double radius) {
		return new LatLngBounds.Builder()
				.include(GoogleMapUtils.computeOffset(c, radius, 0))
				.include(GoogleMapUtils.computeOffset(c, radius, 90))
				.include(GoogleMapUtils.computeOffset(c, radius, 180))
				.include(GoogleMapUtils.computeOffset(c, radius, 270))
				.build();
	}

	/**
	 * Always hides the footer; filterView comes back only when both filters share it, since a
	 * single filter lives in the menu bar.
	 */
	void showEmptyState(Boolean isEmpty) {
		hideFooter();
		if (isEmpty) {
			statefulView.setVisibility(View.VISIBLE);
			filterView.setVisibility(View.GONE);
			mapView.setVisibility(View.GONE);
		} else {
			statefulView.setVisibility(View.GONE);
			if(hasTagFilter && hasFriendsFilter) {
				filterView.setVisibility(View.VISIBLE);
			}
			mapView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null tag clears the filter and shows the list title on the button; without tagFormatter
	 * nothing reloads.
	 */
	private void applyTag(GOTagManager.Tag tag) {
		selectedTag = tag;

		if(tagFormatter != null) {
			tagFormatter.setCurrentTag(selectedTag);
			getLoaderManager().restartLoader(768, null, this);
		}

		if(tagFilterButton != null) {
			tagFilterButton.setText(tag != null ? tag.getText() : filterList.getTitle());
		}
	}

	/**
	 * The picker answers through REQUEST_CODE_FILTER_SELECTOR, which onActivityResult passes on to
	 * applyTag.
	 */
	void openFilterPicker(GOFilterList filterList) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", filterList);
		bundle.putBoolean("com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW", !filterList.getDisplayItemColor());

		Intent pickerIntent = FeatureHelper.createModalFragmentActivity(
				getContext(),
				GOFilterPickerFragment.class,
				bundle);
		pickerIntent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);

		startActivityForResult(pickerIntent, GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR);
	}

	/**
	 * Provider changes, Facebook permission changes and friends-list errors are left empty; none
	 * of them changes the map.
	 */
	@Override
	public void onLocationProviderChanged() {
	}
	
	@Override
	public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status) {
	}
	
	@Override
	public void onFriendsListUpdateError(int errorCode) {
	}
}
