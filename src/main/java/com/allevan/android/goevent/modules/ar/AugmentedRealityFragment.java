/*
 * Shows a camera preview with an augmented-reality overlay of venue markers, plus a footer that
 * reports positioning status or the details of the selected marker. onCreateView builds and tints
 * the views and loads one marker per geolocated venue from the local SQLite database on a worker
 * thread that it waits for. It then hands the markers to an ARController, whose callbacks drive
 * the footer through setState. resume (from onFragmentActive) and pause (from onFragmentInactive
 * and onPause) open and release the camera and start and stop the controller, while the
 * TextureView listener starts the preview once its surface exists. The flags previewing, paused
 * and initialized are shared state that all these paths read and write.
 */
package com.allevan.android.goevent.modules.ar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOTutorialManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.photobooth.CameraHardwareException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AugmentedRealityFragment extends GOFragment implements TextureView.SurfaceTextureListener, ARController.ARCallback, View.OnClickListener {

    private static final String TAG = "AugmentedReality";

    public static final String RESULT_OBJECT_TYPE = "com.allevan.android.goevent.result.OBJECT_TYPE";
    public static final String RESULT_OBJECT_ID = "com.allevan.android.goevent.result.OBJECT_ID";

    /**
     * Created in onCreateView; the start and stop helpers check for null, so lifecycle calls that
     * arrive before creation do nothing to it.
     */
    private ARController arController;
    private TextureView cameraPreview;
    private FrameLayout footer;
    private TextView emptyView;
    private TextView errorView;
    private FrameLayout detailLayout;
    private ViewGroup detailContent;
    private TextView detailEmpty;
    private ARView overlayView;
    private AugmentedRealityFragment.DetailViews detailViews;
    /**
     * One bitmap shared by every PoiView as its background; clearBitmaps skips it so that
     * recycling one marker's image does not destroy the background of the others.
     */
    private Bitmap poiBackground;

    private Camera camera;
    private ArState mState;

    /**
     * True only between a successful camera.startPreview and the next stopPreview or
     * releaseCamera.
     */
    private boolean previewing;
    /**
     * Set by pause and cleared by resume; startPreview and onSurfaceTextureAvailable refuse to
     * start anything while it is set.
     */
    private boolean paused;
    private boolean running;
    /**
     * Makes initialize run its body once, so view angles are pushed to the controller only on the
     * first start.
     */
    private boolean initialized;
    private boolean ready;

    private final CameraErrorListener cameraErrorCallback = new CameraErrorListener();
    /**
     * Defaults used until readViewAngles copies the angles reported by the opened camera; they
     * reach the controller only through applyViewAngles during the first initialize.
     */
    private float horizontalViewAngle = 42.5f;
    private float verticalViewAngle = 54.8f;
    private List<PoiView> poiViews = null;

    private View.OnClickListener tutorialClickListener = new TutorialClickListener(this);

    private final class CameraErrorListener implements Camera.ErrorCallback {
        @Override
        public void onError(int error, Camera camera) {
            Log.e(TAG, "A camera error occured: " + error);
        }
    }

    /**
     * Order matters: stopping the preview before releasing lets stopPreview still reach the
     * camera, and releaseCamera then nulls it so the next resume reopens it.
     */
    private void pause() {
        paused = true;
        stopPreview();
        releaseCamera();
        stopArController();
    }

    /**
     * A preview failure shows the error dialog and skips startCamera, so the controller is not
     * started without a camera. When the surface is not ready yet, startPreview returns quietly
     * and onSurfaceTextureAvailable finishes the start later.
     */
    final void resume() {
        paused = false;
        if (!previewing && !ready) {
            try {
                startPreview();
            } catch (Exception ex) {
                showCameraErrorDialog();
                return;
            }
        }
        startCamera();
    }

    /**
     * Keeps an already open camera. A thrown exception and a null result from Camera.open (no
     * back-facing camera) both become CameraHardwareException, so callers handle a single type.
     */
    private void openCamera() throws CameraHardwareException {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception ex) {
                throw new CameraHardwareException(ex);
            }
            if (camera == null) {
                throw new CameraHardwareException(null);
            }
        }
    }

    /**
     * The first call applies the camera view angles and starts the controller; later calls only
     * restart the controller, without reapplying angles.
     */
    private void startCamera() {
        if (!initialized) {
            initialize();
        } else {
            restart();
        }
    }

    private void initialize() {
        if (initialized) {
            return;
        }

        applyViewAngles();
        startArController();

        initialized = true;
    }

    private void restart() {
        startArController();
    }

    /**
     * Used from the surface callback, where the exception cannot propagate further; the dialog is
     * shown and the callback simply ends.
     */
    private void tryStartPreview() {
        try {
            startPreview();
        } catch (Exception ex) {
            showCameraErrorDialog();
        }
    }

    private void applyViewAngles() {
        if (arController != null) {
            arController.setViewAngles(horizontalViewAngle, verticalViewAngle);
        }
    }

    @SuppressLint("NewApi")
    private void setCameraDisplayOrientation() {
        // Combines the display rotation with the sensor mounting angle of camera id 0, using the
        // back-facing formula.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        // Adding 360 keeps the value non-negative before the modulo; e.g. a sensor at 90 with the
        // screen at 270 gives (90 - 270 + 360) % 360 = 180.
        int result = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    /**
     * Requires an open camera; overwrites the default angles with the values the driver reports.
     */
    private void readViewAngles() {
        Camera.Parameters params = camera.getParameters();
        horizontalViewAngle = params.getHorizontalViewAngle();
        verticalViewAngle = params.getVerticalViewAngle();
    }

    private void configurePreviewSize() {
        setCameraDisplayOrientation();
        Camera.Size size = camera.getParameters().getPreviewSize();

        // The aspect ratio is width over height, and it is multiplied by the screen width, so the
        // long side of the preview becomes the view's height; e.g. a 640x480 preview gives 1.333,
        // and on a 1080-pixel-wide screen the preview is 1440 pixels tall.
        double ratio = ((double) size.width) / size.height;

        int scrHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int scrWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int height = (int) Math.floor(scrWidth * ratio);
        cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(scrWidth, height));

        // When the preview is shorter than the overlay, the camera frame is shrunk to the preview
        // size and the footer gets the remaining scrHeight - height; -1 is MATCH_PARENT for the
        // footer's width.
        if (cameraPreview.getHeight() < overlayView.getHeight()) {
            getView().findViewById(R.id.ar_camera_frame_layout).setLayoutParams(new LinearLayout.LayoutParams(scrWidth, height));
            footer.setLayoutParams(new LinearLayout.LayoutParams(-1, scrHeight - height));
        }
    }

    /**
     * The dialog cannot be dismissed with back; its single button is handled by
     * ExitAppDialogListener. Texts come from GOTextManager by numeric key.
     */
    private void showCameraErrorDialog() {
        final ExitAppDialogListener exitAppDialogListener = new ExitAppDialogListener(this);
        GOTextManager textManager = GOTextManager.from(getActivity());
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(textManager.getString(112))
            .setMessage(textManager.getString(106105))
            .setNeutralButton(textManager.getString(100), exitAppDialogListener)
            .show();
    }

    /**
     * Same non-cancelable layout as the camera dialog, with a different message; it is raised when
     * the controller reports that no compass is available.
     */
    private void showCompassErrorDialog() {
        final ExitAppDialogButtonListener exitAppDialogListener = new ExitAppDialogButtonListener(this);
        GOTextManager textManager = GOTextManager.from(getActivity());
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(textManager.getString(112))
            .setMessage(textManager.getString(146))
            .setNeutralButton(textManager.getString(100), exitAppDialogListener)
            .show();
    }

    /**
     * running mirrors whether the controller was last started or stopped here.
     */
    private void startArController() {
        if (arController != null) {
            arController.start();
            running = true;
        }
    }

    /**
     * Returns without throwing when paused, when detached, or when the TextureView surface is not
     * available. In that last case the camera is already open, and onSurfaceTextureAvailable
     * starts the preview later.
     */
    private void startPreview() throws CameraHardwareException, IOException {
        if (paused || (getActivity() == null)) {
            return;
        }

        openCamera();

        if (camera != null) {
            readViewAngles();
        }

        if (!cameraPreview.isAvailable() || (camera == null)) {
            return;
        }

        // An active preview is stopped first, so the orientation and layout below are applied to a
        // stopped preview.
        if (previewing) {
            stopPreview();
        }

        configurePreviewSize();

        camera.setPreviewTexture(cameraPreview.getSurfaceTexture());
        // The error callback only logs the error code; it is registered on every start because the
        // camera may be a newly opened instance.
        camera.setErrorCallback(cameraErrorCallback);
        // A failure to start the preview releases the camera and propagates as an IOException.
        try {
            camera.startPreview();
        } catch (Throwable throwable) {
            releaseCamera();
            throw new IOException(throwable);
        }
        // Set only after the preview really started; on failure it stays false and the camera has
        // already been released.
        previewing = true;
    }

    private void stopArController() {
        if (arController != null) {
            arController.stop();
            running = false;
        }
    }

    /**
     * Clears previewing even when no camera is open, so a later resume attempts a fresh start.
     */
    private void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    /**
     * Recycles each marker's scaled image except the shared poiBackground, which every PoiView
     * received in its constructor; recycling that bitmap would break the background of all
     * remaining markers. Expects poiViews to be non-null, which onDestroy checks first.
     */
    public void clearBitmaps() {
        for (PoiView poiView : poiViews) {
            if (poiView.getScaledImage() != null && poiView.getScaledImage() != poiBackground) {
                poiView.getScaledImage().recycle();
            }
        }
    }

    /**
     * Builds one PoiItem per venue that has GPS coordinates, attaching at most one show. The left
     * outer join keeps venues with no matching show, whose show columns are then null. A show
     * matches when it ends today at or after the current time (or has no end time), or when its
     * ref_date is today and its date_end equals date(today, '+3 hour') or is null.
     */
    protected void fetchData() {
        Date today = new Date();
        // Today's date and time are formatted once and reused through the positional %1$s and
        // %2$s. VenueDistance is a constant 0, so rows effectively sort by venue id, then start
        // date and start time.
        String sql = String.format(
            Locale.US,
            "SELECT " +
                "Venues._id                                                      AS VenueId, " +
                "Venues.title                                                    AS VenueTitle, " +
                "Venues.gps_latitude                                             AS Latitude, " +
                "Venues.gps_longitude                                            AS Longitude, " +
                "0    AS VenueDistance, " +
                "ShowsExtended.date_start                                        AS DateStart, " +
                "ShowsExtended.time_start                                        AS TimeStart, " +
                "ShowsExtended.date_end                                          AS DateEnd, " +
                "ShowsExtended.time_end                                          AS TimeEnd, " +
                "ShowsExtended.object_id                                         AS ObjectId, " +
                "ShowsExtended.object_title                                      AS Title, " +
                "ShowsExtended.object_type                                       AS ObjectType, " +
                "ShowsExtended.object_photo_suffix AS PhotoSuffix " +
                "FROM Venues " +
                "LEFT OUTER JOIN ShowsExtended ON " +
                    "ShowsExtended.venue_id = Venues._id AND ( " +
                    "(ShowsExtended.date_end = '%1$s' AND (ShowsExtended.time_end >= '%2$s' OR ShowsExtended.time_end IS NULL)) OR (" +
                    "ShowsExtended.ref_date = '%1$s' AND (ShowsExtended.date_end = date('%1$s', '+3 hour') OR ShowsExtended.date_end IS NULL)) " +
                ") " +
                "WHERE " +
                  "Venues.gps_latitude IS NOT NULL AND " +
                  "Venues.gps_longitude IS NOT NULL " +
                "ORDER BY VenueDistance, VenueId, DateStart, TimeStart",
            GCSQLiteUtils.sqliteDateString(today),
            GCSQLiteUtils.sqliteTimeString(today)
        );

        // When no cursor comes back, poiViews keeps its previous value (null on the first fetch),
        // which onCreateView logs as a fetch error.
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(), sql);
        if (cursor != null) {
            int counter = 1;
            int previousVenue = -1;

            List<PoiView> tempViews = new LinkedList<PoiView>();

            while (cursor.moveToNext()) {
                final int venueId = GCCursor.getInt(cursor, "VenueId");

                // ORDER BY VenueId keeps rows for one venue adjacent, so skipping repeats keeps
                // only the first row in start-date and start-time order; e.g. venue ids 7, 7, 9
                // yield two markers.
                if (venueId == previousVenue) {
                    continue;
                }

                // Item ids are consecutive strings "1", "2", and so on, in query order,
                // independent of the venue id.
                final String itemId = Integer.toString(counter++);
                PoiItem poi = new PoiItem(venueId, itemId, GCCursor.getDouble(cursor, "Latitude"), GCCursor.getDouble(cursor, "Longitude"));
                poi.venueName = GCCursor.getString(cursor, "VenueTitle");
                poi.identifier = GCCursor.getInt(cursor, "ObjectId");
                poi.type = GCCursor.getInt(cursor, "ObjectType");
                poi.name = GCCursor.getString(cursor, "Title");
                poi.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
                poi.dateStart = GCCursor.getDate(cursor, "DateStart");
                poi.timeStart = GCCursor.getTime(cursor, "TimeStart");
                poi.dateEnd = GCCursor.getDate(cursor, "DateEnd");
                poi.timeEnd = GCCursor.getTime(cursor, "TimeEnd");
                PoiView poiView = new PoiView(getActivity(), poi, poiBackground);
                tempViews.add(poiView);

                previousVenue = venueId;
            }

            cursor.close();

            // The list is built locally and assigned to the field only once it is complete.
            this.poiViews = new ArrayList<PoiView>(tempViews);
        }
    }

    /**
     * Formats a distance in metres, choosing imperial units when the default locale's country is
     * the US. Above 50 km a fixed text with no number is returned. Above 1 km the value is in
     * kilometres, or in miles (factor 0.62137). Otherwise it is in whole metres, or in yards
     * (factor 1.09361), rounded up. E.g. 2500 m gives 2.5 km or about 1.55 mi; 120.2 m gives 121 m
     * or ceil(131.45) = 132 yd.
     */
    public String mOrKm(double metres) {
        GOTextManager textManager = GOTextManager.from(getActivity());
        boolean isUsLocale;
        Locale currentLocale = GOLocaleManager.Companion.getDefaultLocale();

        // Comparing ISO3 country codes ("USA" for Locale.US) ignores the language part of the
        // locale.
        if (currentLocale.getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country())) {
            isUsLocale = true;
        } else {
            isUsLocale = false;
        }

        if (metres > 50000) {
            if (isUsLocale) {
                return textManager.getString(51705);
            } else {
                return textManager.getString(51700);
            }
        } else if (metres > 1000) {
            if (isUsLocale) {
                // kilometres to miles
                return String.format(Locale.US, textManager.getString(51703),
                    (metres / 1000) * 0.6213700175285339);
            } else {
                return String.format(
                    Locale.US, textManager.getString(51701),
                    (metres / 1000)
                );
            }
        } else {
            if (isUsLocale) {
                // metres to yards
                return String.format(Locale.US, textManager.getString(51704),
                    (int) Math.ceil((metres * 1.0936100482940674)));
            } else {
                return String.format(
                    Locale.US, textManager.getString(51702),
                    (int) Math.ceil(metres)
                );
            }
        }
    }

    /**
     * Only a tap on the detail panel while a marker is selected does anything: it opens the detail
     * screen for the marker's object type and id as a modal activity. onSelectView attaches this
     * listener to detailLayout only for markers that carry a show.
     */
    @Override
    public void onClick(View v) {

        // Zone de details
        if ((v == detailLayout) && (arController.getSelectedPoiView() != null)) {
            PoiItem poi = (PoiItem) arController.getSelectedPoiView().getPoi();

            Bundle args = new Bundle();
            args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", poi.identifier);
            args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", poi.type);
            Intent i = FeatureHelper.createModalFragmentActivity(
                getActivity(),
                DetailViewConfiguration.getDetailClassForType(poi.type),
                args);
            i.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
            startActivity(i);
        }
    }

    @Override
    public void onCompassUnavailable() {
        showCompassErrorDialog();
    }

    @Override
    public void onLocationTimeout() {
    }

    @Override
    public void onOrientationChange(ScreenOrientation orientation) {
    }

    @Override
    public void onSelectedViewExitsScreen(PoiView view) {
    }

    @Override
    public void onSensorAccuracyChanged(int accuracy) {
    }

    @Override
    public void onSomethingToDisplay() {
    }

    @Override
    public String getMetricsViewName() {
        return "/schedule/ar";
    }

    @Override
    public boolean isFastBackgroundDrawingRequested() {
        return false;
    }

    /**
     * Order matters inside: the footer views are looked up before setState(POSITIONING) writes to
     * them, detailViews exists before any onSelectView, and poiViews is loaded before the
     * controller receives it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View childView = inflater.inflate(R.layout.ar_layout, container, false);

        /*
         * Preview
         */

        cameraPreview = (TextureView) childView.findViewById(R.id.camera_preview);
        cameraPreview.setSurfaceTextureListener(this);

        /*
         * Footer
         */

        footer = (FrameLayout) childView.findViewById(R.id.ar_footer);
        footer.setBackgroundColor(GOColorManager.from(getContext()).getColor(
                "application_general_background"));

        detailLayout = (FrameLayout) footer.findViewById(R.id.ar_detail);
        GCViewUtils.setBackground(
            detailLayout,
            GOColorManager.from(getContext()).getStateListColorDrawable(
            "application_general_background",
            "list_cell_pressed")
        );

        detailContent = (ViewGroup) detailLayout.findViewById(R.id.ar_detail_content);
        detailEmpty = (TextView) detailLayout.findViewById(R.id.ar_detail_empty);
        detailEmpty.setTextColor(GOColorManager.from(getContext()).getColor(
            "list_cell_text"));

        emptyView = (TextView) footer.findViewById(android.R.id.empty);
        emptyView.setTextColor(GOColorManager.from(getContext()).getColor(
            "list_cell_text"));
        Drawable emptyIcon = GOImageManager.from(getContext()).getDesignDrawable("ar_footer_empty_mask");
        emptyIcon.setColorFilter(GOColorManager.from(getContext()).getColor(
            "list_cell_title"), PorterDuff.Mode.MULTIPLY);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(emptyIcon, null, null, null);

        errorView = (TextView) footer.findViewById(R.id.error);
        errorView.setTextColor(GOColorManager.from(getContext()).getColor(
            "list_cell_text"));
        Drawable errorIcon = GOImageManager.from(getContext()).getDesignDrawable("ar_footer_error_mask");
        errorIcon.setColorFilter(GOColorManager.from(getContext()).getColor(
            "list_cell_title"), PorterDuff.Mode.MULTIPLY);
        errorView.setCompoundDrawablesWithIntrinsicBounds(errorIcon, null, null, null);

        poiBackground = GOImageManager.from(getContext()).getDesignBitmap("ar_poi_background");

        /*
         * Tutorial
         */

        View tutorialBtn = childView.findViewById(R.id.ar_tutorial_button);
        tutorialBtn.setBackgroundDrawable(
            GOImageManager.from(getContext()).getDesignAutocoloredDrawable("ar_tutorial_button"));
        tutorialBtn.setOnClickListener(tutorialClickListener);
        GOTutorialManager tutorialManager = GOTutorialManager.from(getActivity());
        tutorialManager.displayTutorial(inflater,
            GOTutorialManager.Type.AR, getActivity().getWindow().getDecorView(),
            getResources().getConfiguration().orientation);
        // Needs errorView, emptyView and detailLayout, all assigned above, and an attached
        // activity; otherwise setState does nothing.
        setState(ArState.POSITIONING);

        /*
         * Data
         */

        Thread thread = new Thread(new FetchDataTask(this));
        // The query runs on a worker thread, but the join below blocks onCreateView until it ends,
        // so poiViews is settled before setPoiViews. An interrupt ends the wait early, and
        // poiViews may then still be null.
        thread.start();

        /*
         * ARView
         */

        overlayView = (ARView) childView.findViewById(R.id.camera_overlay);

        try {
            thread.join();

            // A null list here means the query returned no cursor; the null list is still passed
            // on to the controller.
            if (poiViews == null) {
                Log.e(TAG, "Error while fetching data");
            }
        } catch (InterruptedException e1) {
        }

        // Panel de detail a mettre a jour
        detailViews = new DetailViews();
        detailViews.mainTitle = (TextView) detailLayout.findViewById(R.id.ar_main_title);
        detailViews.mainTitle.setTextColor(GOColorManager.from(getContext()).getColor(
            "list_cell_title"));
        detailViews.distance = (TextView) detailLayout.findViewById(R.id.ar_distance);
        detailViews.distance.setTextColor(GOColorManager.from(getContext()).getColor(
            "list_cell_text"));
        Drawable distanceIcon = GOImageManager.from(getContext()).getDesignDrawable("whats_on_distance_icon_mask");
        distanceIcon.setColorFilter(GOColorManager.from(getContext()).getColor(
            "list_cell_text"), PorterDuff.Mode.MULTIPLY);
        detailViews.distance.setCompoundDrawablesWithIntrinsicBounds(distanceIcon, null, null, null);
        detailViews.title = (TextView) detailLayout.findViewById(R.id.ar_title);
        detailViews.title.setTextColor(GOColorManager.from(getContext()).getColor(
            "list_cell_title"));
        detailViews.subtitle = (TextView) detailLayout.findViewById(R.id.ar_subtitle);
        detailViews.subtitle.setTextColor(GOColorManager.from(getContext()).getColor(
            "list_cell_text"));
        detailViews.image = (ImageView) detailLayout.findViewById(R.id.ar_image);

        /*
         * ARController
         */

        arController = new ARController(getActivity(), overlayView);
        arController.addCallbackListener(this);
        arController.setPoiViews(poiViews);

        return childView;
    }

    /**
     * Releases the camera and the controller, then recycles marker bitmaps and empties the list
     * under the list's own lock.
     */
    @Override
    public void onDestroy() {

        stopPreview();
        releaseCamera();
        stopArController();

        if (poiViews != null) {
            synchronized (poiViews) {
                clearBitmaps();
                poiViews.clear();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();

        // Fragment activation is what reopens the camera and starts the controller; onResume only
        // runs the camera permission check.
        resume();
    }

    @Override
    public void onFragmentInactive() {
        super.onFragmentInactive();

        // pause runs both here and from onPause.
        pause();
    }

    @Override
    public void onLocationChanged(float accuracy) {
        /*
         * Toggle view when we get the first
         * position from the LocationManager.
         *
         * Dont toggle view if we are not in
         * POSITIONING Mode
         */
        if (mState == ArState.POSITIONING)
            setState(ArState.EMPTY);
    }

    @Override
    public void onLocationManagerDisabled() {
        setState(ArState.POSITION_DISABLED);
    }

    @Override
    public void onLocationUnavailable() {
        setState(ArState.POSITION_UNAVAILABLE);
    }

    @Override
    public void onNothingToDisplay() {
        setState(ArState.EMPTY);
    }

    @Override
    public void onPause() {
        pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        PermissionHelper.with(getActivity()).checkCameraPermission(
            new CameraPermissionListener(this, PermissionHelper.PermissionCode.CAMERA), true);
    }

    /**
     * Fills the footer for the selected marker; the venue name and distance are set in every case.
     * A positive identifier means the venue row carried a show: the title, subtitle, thumbnail and
     * tap handling are set, and the state becomes ITEM_SELECTED. Otherwise the panel is made
     * unclickable and shows the NO_ITEM_SELECTED text.
     */
    @Override
    public void onSelectView(PoiView view) {
        if (getActivity() == null) {
            return;
        }

        GOTextManager textManager = GOTextManager.from(getActivity());

        PoiItem poi = (PoiItem) view.getPoi();

        detailViews.mainTitle.setText(poi.venueName);
        detailViews.distance.setText(mOrKm(poi.getDistance()));

        // Items
        if ((poi.identifier > 0)) {
            detailViews.title.setText(poi.name);

            String mySubTitle = null;

            // For a show that starts after now, the subtitle is a text formatted with the start
            // time; for one already started that has an end time, a text formatted with the end
            // time. Either is prefixed by the relative day text as "<relative>, <text>". With no
            // start date or time, the subtitle is null and the view is cleared.
            if ((poi.dateStart != null) && (poi.timeStart != null)) {
                Date itemDate = GCDateUtils.datetimeWithDateAndTime(poi.dateStart, poi.timeStart);

                if (itemDate.after(new Date())) {
                    mySubTitle = String.format(
                        textManager.getString(50208),
                        GCDateUtils.formatDate(getActivity(), GCDateUtils.DateFormat.HHmm, poi.timeStart));
                } else if (poi.timeEnd != null) {
                    mySubTitle = String.format(
                        textManager.getString(50207),
                        GCDateUtils.formatDate(getActivity(), GCDateUtils.DateFormat.HHmm, poi.timeEnd));
                }

                String todayStr = GCDateUtils.whatsonRelativeIntervalFromNow(getActivity(), itemDate);

                if (!TextUtils.isEmpty(mySubTitle)) {
                    mySubTitle = String.format("%s, %s", todayStr, mySubTitle);
                } else {
                    mySubTitle = todayStr;
                }
            }
            detailViews.subtitle.setText(mySubTitle);

            // Image
            GOImageManager.from(getActivity()).setThumbnailImage(
                    detailViews.image, poi.type, poi.identifier, poi.photoSuffix);

            // Click
            detailLayout.setOnClickListener(this);
            detailLayout.setClickable(true);

            setState(ArState.ITEM_SELECTED);
        } else // Repere
        {
            // Click
            detailLayout.setOnClickListener(null);
            detailLayout.setClickable(false);

            setState(ArState.NO_ITEM_SELECTED);
        }
    }

    /**
     * Returns when the camera is not open yet, since resume opens it and starts the preview
     * itself, or when paused. If a preview is already running, only its output surface is swapped;
     * otherwise the full start runs.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        if (camera == null) {
            return;
        }

        if (paused) {
            return;
        }

        if (previewing) {
            try {
                camera.setPreviewTexture(surface);
            } catch (IOException ex) {
                showCameraErrorDialog();
            }
        } else {
            tryStartPreview();
        }
    }

    /**
     * Stops the preview but keeps the camera open; returning true lets the TextureView release the
     * SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        stopPreview();

        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Clears previewing together with the camera, so startPreview treats the next start as a fresh
     * one.
     */
    private void releaseCamera() {

        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * Updates mState, then the texts, then the visibility. The first switch picks the message for
     * the state's view; the second shows exactly one footer area. ERROR shows the error view with
     * whatever text it already had. CAMERA_UNAVAILABLE matches no case and only changes mState.
     * When detached, nothing is recorded.
     */
    private void setState(ArState state) {

        if (getActivity() == null) {
            return;
        }

        GOTextManager textManager = GOTextManager.from(getActivity());

        mState = state;

        switch (state) {
            case POSITION_UNAVAILABLE:
            case POSITION_DISABLED:
                errorView.setText(
                        textManager.getString(103601));
                break;
            case POSITIONING:
                emptyView.setText(
                        textManager.getString(103603));
                break;
            case EMPTY:
                emptyView.setText(
                        textManager.getString(103600));
                break;
            case NO_ITEM_SELECTED:
                detailEmpty.setText(
                        textManager.getString(103602));
                break;
        }

        switch (state) {
            case POSITION_DISABLED:
            case POSITION_UNAVAILABLE:
            case ERROR:
                detailLayout.setVisibility(View.GONE);

                errorView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case POSITIONING:
            case EMPTY:
                detailLayout.setVisibility(View.GONE);

                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
            case NO_ITEM_SELECTED:
                detailLayout.setVisibility(View.VISIBLE);
                detailEmpty.setVisibility(View.VISIBLE);
                detailContent.setVisibility(View.GONE);

                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case ITEM_SELECTED:
                detailLayout.setVisibility(View.VISIBLE);
                detailEmpty.setVisibility(View.GONE);
                detailContent.setVisibility(View.VISIBLE);

                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Footer display states, applied only through setState.
     */
    enum ArState {
        POSITIONING,
        POSITION_DISABLED,
        POSITION_UNAVAILABLE,
        ERROR,
        NO_ITEM_SELECTED,
        ITEM_SELECTED,
        EMPTY,
        CAMERA_UNAVAILABLE
    }

    /**
     * Holds the detail panel views, looked up once in onCreateView and filled by onSelectView.
     */
    private static class DetailViews {
        public TextView mainTitle;
        public TextView distance;
        public TextView title;
        public TextView subtitle;
        public ImageView image;
    }
}
