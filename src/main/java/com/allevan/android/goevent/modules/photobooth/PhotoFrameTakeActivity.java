/*
 * Runs the camera capture screen: a TextureView shows the preview from the legacy Camera API, with
 * a centred frame drawable on top and a dimmed mask around it. Starting the preview needs an
 * unpaused activity, an open camera and an available surface texture. startPreview opens the
 * camera but returns early until the texture exists, and onSurfaceTextureAvailable, which ignores
 * a null camera, then completes the start. Taking a picture hides the controls and routes the JPEG
 * bytes through a storage permission check. saveCapturedPhoto then runs a background task that
 * crops the photo to the overlay, draws the frame over it, writes a JPEG and opens the share
 * screen, or restarts the preview on failure.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Main activity of the photo frame module. Shows the camera preview in a TextureView with a frame
 * overlay and coordinates with the native Camera APIs to take photos.
 */
public class PhotoFrameTakeActivity extends GOFragmentActivity implements SurfaceTextureListener
{
	private static final String TAG = "PhotoFrameActivity";
	/**
	 * Bundle keys under which onSaveInstanceState stores, and onCreate restores, the selected
	 * frame index and camera id.
	 */
	private static final String KEY_CURRENT_OVERLAY_INDEX = "CURRENT_OVERLAY_INDEX";
	private static final String KEY_CURRENT_CAMERA_ID = "CURRENT_CAMERA_ID";

	// result codes of the save task
	private static final int SAVE_SUCCESS = 51968;
	private static final int SAVE_FAILURE = 51966;
	/**
	 * Returned both for an OutOfMemoryError while rendering and for an IOException while writing
	 * the file; onPostExecute only tests these codes for equality.
	 */
	private static final int SAVE_MEMORY_ERROR = 51953;

	private TextureView previewView;
	ProgressBar progressBar;
	private ImageView takeButton;
	private ImageView changeCameraButton;
	private ImageView changeOverlayButton;
	private ImageView overlayView;
	private View frameView;
	/**
	 * Null while released; opened lazily by openCamera and set back to null by releaseCamera, so
	 * each use checks it first.
	 */
	Camera camera;
	private int cameraId;
	private int overlayIndex;
	/**
	 * Set only after a successful camera.startPreview in startPreview; cleared by stopPreview,
	 * releaseCamera and onTake, because takePicture stops the preview.
	 */
	boolean previewing;
	/**
	 * Set in onPause; while true, startPreview, onSurfaceTextureAvailable and openShareScreen
	 * return without acting.
	 */
	boolean paused;
	/**
	 * Blocks a second onTake until the save task's onPostExecute calls setCapturing(false).
	 */
	private boolean capturing;
	/**
	 * Frame drawables in design-resource order; never empty after onCreate, which adds a
	 * transparent placeholder when none load, so the modulo in onSwitchOverlay has a non-zero
	 * divisor.
	 */
	private ArrayList<Drawable> frames;

	/**
	 * One instance of each callback is reused for every shot; only the JPEG handler is created per
	 * picture.
	 */
	private final EmptyShutterCallback				shutterCallback		= new EmptyShutterCallback();
	private final EmptyPictureCallback 				rawPictureCallback 	= new EmptyPictureCallback();
	private final CameraErrorLogger					errorCallback		= new CameraErrorLogger();

	/**
	 * Turns any exception from startPreview, including a camera that cannot be opened, into the
	 * blocking error dialog.
	 */
	private void startPreviewOrShowError()
	{
		try
		{
			startPreview();
		}
		catch(Exception e)
		{
			showCameraErrorDialog();
		}
	}

	/** Gets the appropriate orientation for the camera preview and updates it.
	 */
	private void updateCameraOrientation()
	{
		// The sensor mount angle and facing are read fresh from CameraInfo for the current
		// cameraId on each call.
		final int cameraOrientation = getCurrentOrientation();
		final int cameraFacing = getCurrentFacing();

		// get the rotation of the screen to adjust the preview image accordingly
		final int displayOrientation;
		switch (getWindowManager().getDefaultDisplay().getRotation())
		{
			case Surface.ROTATION_0:
				displayOrientation = 0;
				break;
			case Surface.ROTATION_90:
				displayOrientation = 90;
				break;
			case Surface.ROTATION_180:
				displayOrientation = 180;
				break;
			case Surface.ROTATION_270:
				displayOrientation = 270;
				break;
			default:
				displayOrientation = 0;
		}

		int result;
		// Example: a front camera mounted at 270 on an unrotated screen gives (270 + 0) % 360 =
		// 270, then (360 - 270) % 360 = 90; a back camera at 90 on an unrotated screen gives (90 -
		// 0 + 360) % 360 = 90.
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (cameraOrientation + displayOrientation) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		}
		else
		{
			result = (cameraOrientation - displayOrientation + 360) % 360;
		}

		// The preview is stopped and restarted around setDisplayOrientation, so this method leaves
		// the camera previewing even when called before a texture is attached.
		camera.stopPreview();
		camera.setDisplayOrientation(result);
		camera.startPreview();
	}

	/** Update the layout to display the preview image correctly */
	private void updatePreviewLayout()
	{
		updateCameraOrientation();

		// Preview sizes are compared with the screen as width over height. Example: 1280x720 gives
		// 1.777; in landscape on a 1920x1080 screen the preview becomes floor(1080 * 1.777) = 1919
		// by 1080, and in portrait on 1080x1920 it becomes 1080 by 1919.
		final Camera.Size previewSize = camera.getParameters().getPreviewSize();
		double aspectRatio = 1.0 * previewSize.width / previewSize.height;
		final Point display = new Point();
		getWindowManager().getDefaultDisplay().getSize(display);
		if (isLandscape())
		{
			int width = (int)Math.floor(display.y * aspectRatio);
			int height = display.y;

			previewView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			// Before the first layout pass frameView reports 0, so nothing is resized; otherwise
			// the frame container shrinks to the preview, the buttons get the remaining display
			// width, and the mask is rebuilt at the preview size.
			if(width < frameView.getWidth())
			{
				frameView.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
				findViewById(R.id.buttons_group_frame_layout).setLayoutParams(new LinearLayout.LayoutParams(display.x - width, LayoutParams.MATCH_PARENT));
				ImageView overlayShape = (ImageView) findViewById(R.id.camera_overlay_shape);
				overlayShape.setLayoutParams(new FrameLayout.LayoutParams(width, height));
				overlayShape.setImageDrawable(new BitmapDrawable(getResources(), createOverlayBitmap(width, height)));
			}
		}
		else
		{
			int width = display.x;
			int height = (int)Math.floor(display.x * aspectRatio);

			previewView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			// Same adjustment as the landscape branch, along the vertical axis: the buttons get
			// display.y - height.
			if(height < frameView.getHeight())
			{
				frameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
				findViewById(R.id.buttons_group_frame_layout).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, display.y - height));
				ImageView overlayShape = (ImageView) findViewById(R.id.camera_overlay_shape);
				overlayShape.setLayoutParams(new FrameLayout.LayoutParams(width, height));
				overlayShape.setImageDrawable(new BitmapDrawable(getResources(), createOverlayBitmap(width, height)));
			}
		}
	}


	/** Display a dialog to explain what to do since taking a picture is not currently possible */
	final void showCameraErrorDialog()
	{
		// The dialog cannot be cancelled, so its neutral button, wired to a
		// FinishActivityClickListener for this activity, is the only way to dismiss it.
		FinishActivityClickListener finishActivity = new FinishActivityClickListener(this);
		GOTextManager textManager = GOTextManager.from(this);
		new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(textManager.getString(112))
			.setMessage(textManager.getString(106105))
			.setNeutralButton(textManager.getString(100), finishActivity)
			.show();
	}


	/** Initializes the camera preview and starts it, unless activity is paused. */
	final void startPreview() throws CameraHardwareException, IOException
	{
		// Returns silently when paused or finishing, so callers see neither an error nor a started
		// preview.
		if (paused || isFinishing())
		{
			return;
		}

		// The camera is opened even before the texture exists, so that onSurfaceTextureAvailable
		// finds it non-null and finishes the start later.
		openCamera();

		// Must wait for the surface texture to be available
		if (!previewView.isAvailable() || camera == null)
		{
			return;
		}

		// A running preview is stopped before its layout, orientation and texture are
		// reconfigured.
		if(previewing)
		{
			stopPreview();
		}

		// Needs the open camera for its parameters and orientation; it also resizes the views to
		// the preview's aspect ratio.
		updatePreviewLayout();

		camera.setPreviewTexture(previewView.getSurfaceTexture());
		camera.setErrorCallback(errorCallback);
		// Only a failure of camera.startPreview is handled here, by releasing the camera and
		// showing the dialog; failures from openCamera or setPreviewTexture propagate to the
		// caller.
		try
		{
			camera.startPreview();
			previewing = true;
		}
		catch (Throwable ignored)
		{
			releaseCamera();
			showCameraErrorDialog();
		}
	}

	/** Restart camera preview and display a dialog upon error */
	private void restartPreview()
	{
		// Same handling as startPreviewOrShowError; used after a camera switch and after a failed
		// save.
		try
		{
			startPreview();
		}
		catch (Exception e)
		{
			showCameraErrorDialog();
		}
	}

	/** Stop camera preview */
	private void stopPreview()
	{
		// previewing is cleared even when no camera is open.
		if (camera != null && previewing)
		{
			camera.stopPreview();
		}
		previewing = false;
	}

	@Override
	public String getMetricsViewName()
	{
		return "/media/photoframe/capture";
	}

	@Override
	public boolean onFastBackgroundDrawingRequested()
	{
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Frames are loaded before the layout is set so the placeholder decision and button
		// visibility can use the count.
		frames = loadFrames();

		// The placeholder is a transparent GradientDrawable sized by the photoframe_default_image
		// dimension, so frames.get(overlayIndex) has an element to return.
		if (frames.size() <= 0)
		{
			Log.e(TAG, "No photoframes found in data - empty photoframe instead");
			GradientDrawable frame = new GradientDrawable();
			frame.setColor(Color.TRANSPARENT);

			int size = getResources().getDimensionPixelSize(R.dimen.photoframe_default_image);
			frame.setSize(size, size);
			frames.add(frame);
		}
		// Restored values keep the selected camera and frame across recreation; a fresh start uses
		// camera 0 and the first frame.
		if(null != savedInstanceState)
		{
			cameraId = savedInstanceState.getInt(KEY_CURRENT_CAMERA_ID, 0);
			overlayIndex = savedInstanceState.getInt(KEY_CURRENT_OVERLAY_INDEX, 0);
		}
		else
		{
			cameraId = 0;
			overlayIndex = 0;
		}
		setContentView(R.layout.photoframe_take);

		previewView = (TextureView) findViewById(R.id.camera_preview);
		previewView.setSurfaceTextureListener(this);

		progressBar = (ProgressBar) findViewById(R.id.activity_indicator);

        takeButton = (ImageView) findViewById(R.id.btn_take);
        changeCameraButton = (ImageView) findViewById(R.id.btn_change_camera);
        changeOverlayButton = (ImageView) findViewById(R.id.btn_change_overlay);
		frameView = findViewById(R.id.camera_frame);
		overlayView = (ImageView) findViewById(R.id.camera_overlay);

		Point display = new Point();
		getWindowManager().getDefaultDisplay().getSize(display);
		// The overlay is a centred square of 80% of the shorter screen side, e.g. 1080x1920 gives
		// 864x864; its laid-out size later sets the crop size and the hole in the mask.
		int minSize = (int)(Math.min(display.x, display.y) * 0.8f);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(minSize, minSize);
		params.gravity = Gravity.CENTER;
		overlayView.setLayoutParams(params);

		takeButton.setImageDrawable(new AutoColorDrawable(this, GOImageManager.from(this).getDesignAutocoloredDrawable("photoframe_toolbar_camera_button")));
		takeButton.setOnClickListener(new TakeClickListener(this));
		takeButton.setContentDescription(GOTextManager.from( getApplicationContext()).getString(106000));

		changeOverlayButton.setImageDrawable(new AutoColorDrawable(this, GOImageManager.from(this).getDesignAutocoloredDrawable("photoframe_change_overlay")));
		changeOverlayButton.setOnClickListener(new SwitchOverlayClickListener(this));
		changeOverlayButton.setContentDescription(GOTextManager.from( getApplicationContext()).getString(106002));

		changeCameraButton.setImageDrawable(new AutoColorDrawable(this, GOImageManager.from(this).getDesignAutocoloredDrawable("photoframe_change_camera")));
		changeCameraButton.setOnClickListener(new SwitchCameraClickListener(this));
		changeCameraButton.setContentDescription(GOTextManager.from( getApplicationContext()).getString(106003));

		frameView.setOnClickListener(new AutoFocusClickListener(this));

		// With fewer than two frames switching has nothing to cycle to; setCapturing applies the
		// same rule again.
		if(frames.size() < 2)
		{
			changeOverlayButton.setVisibility(View.GONE);
		}

		ImageView view=(ImageView) findViewById(R.id.camera_overlay_shape);
		final ViewTreeObserver vto = view.getViewTreeObserver();
		// A ViewTreeObserver can become dead, so the layout listener is added only while it is
		// alive.
		if (vto != null && vto.isAlive())
		{
			vto.addOnGlobalLayoutListener(new ScaledImageLayoutListener(this, view));
		}
		GCViewUtils.setBackground(overlayView, frames.get(overlayIndex));
	}

	@Override
	protected void onPause()
	{
		// The flag is set before stopping so no surface callback during teardown restarts the
		// preview.
		paused = true;
		stopPreview();

		// The camera is released on every pause; onResume must open it again.
		releaseCamera();

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Camera permission is checked on every resume, with StartCameraPermissionListener
		// receiving this activity and the CAMERA code.
		PermissionHelper.with(this).checkCameraPermission(new StartCameraPermissionListener(this, PermissionHelper.PermissionCode.CAMERA), true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved so a recreated activity reopens the same camera and frame.
		outState.putInt(KEY_CURRENT_OVERLAY_INDEX, overlayIndex);
		outState.putInt(KEY_CURRENT_CAMERA_ID, cameraId);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		// Once the surface is ready, start camera preview.
		if (camera == null)
		{
			return;
		}

		// Also covers the case where the camera is open but the activity has gone to the
		// background.
		if (paused || isFinishing())
		{
			// No preview if the activity is paused
			return;
		}

		// A running preview only needs the new texture; otherwise the full start runs, which also
		// lays out the preview.
		if (previewing) {
			try {
				camera.setPreviewTexture(surface);
			} catch (IOException e) {
				showCameraErrorDialog();
			}
		} else
		{
			startPreviewOrShowError();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
		// ignored
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		stopPreview();
		// Returning true lets the TextureView release the SurfaceTexture itself after the preview
		// is stopped.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
		// ignored
	}

	/** Invoked when the user touches the "Switch camera" button - tries to switch the camera and
	 * refresh the preview
	 */
	public void onSwitchCamera(View v)
	{
		// With one camera (0 + 1) % 1 = 0 equals the current id and nothing happens; with two, ids
		// alternate 0, 1, 0.
		final int nextCameraId = (cameraId + 1) % Camera.getNumberOfCameras();
		if (nextCameraId != cameraId)
		{
			stopPreview();
			// The open camera must be released first, because openCamera reuses any non-null
			// camera instead of opening the new id.
			releaseCamera();
			cameraId = nextCameraId;
			restartPreview();
		}
	}

	/**
	 * Changes the overlay image displayed on the camera screen - sets the next overlay in the list
	 */

	public void onSwitchOverlay(View v)
	{
		// Wraps around, e.g. with three frames index 2 goes back to 0.
		overlayIndex = (overlayIndex + 1) % frames.size();
		GCViewUtils.setBackground(overlayView, frames.get(overlayIndex));
	}

	/** Invoked when the user touches the take button. In turn asks the camera to take a picture.
	 */
	public void onTake(View v) {
		// prevent refiring onTake while a capture is in progress
		if (capturing) return;

		if (camera == null)
		{
			return;
		}
		// Controls are hidden before the capture request so no other button can act during it.
		setCapturing(true);
		// The JPEG arrives later in a new PictureTakenHandler; takePicture stops the preview,
		// hence previewing is cleared.
		camera.takePicture(shutterCallback, rawPictureCallback, new PictureTakenHandler());
		previewing = false;
	}


	/**
	 * Gets current camera info
	 */
	private CameraInfo getCurrentCameraInfo()
	{
		// A new CameraInfo is filled on each call, so facing and orientation always match the
		// current cameraId.
		CameraInfo cameraInfo = new CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		return cameraInfo;
	}

	/**
	 * Gets current camera facing (camera front or camera back)
	 */
	private int getCurrentFacing() { return getCurrentCameraInfo().facing; }

	/**
	 * Gets current camera orientation (in degrees)
	 */
	private int getCurrentOrientation() { return getCurrentCameraInfo().orientation; }

	/**
	 * Loads available frames from the design images
	 */
	private ArrayList<Drawable> loadFrames()
	{
		ArrayList<Drawable> result = new ArrayList<>();
		Drawable drawable = null;
		boolean found = true;
		int num = 0;
		while(found)
		{
			// Probes photoframe_0, photoframe_1 and so on, stopping at the first missing index;
			// with 0, 1 and 3 present only two frames are returned.
			drawable = GOImageManager.from(this).getDesignDrawable(String.format(Locale.US, "photoframe_%d", num));
			found = (null != drawable);
			if(found)
			{
				result.add(drawable);
				num++;
			}
		}
		return result;
	}

	/**
	 * Gets if current orientation is landscape
	 */
	private boolean isLandscape()
	{
		Point display = new Point();
		getWindowManager().getDefaultDisplay().getSize(display);
		// A square display counts as landscape.
		return (display.x >= display.y);
	}

	/** Opens the current camera if it is not open yet. */
	private void openCamera() throws CameraHardwareException
	{
		// An already-open camera is reused, whatever cameraId now holds.
		if (camera == null)
		{
			try
			{
				camera = Camera.open(cameraId);
			}
			catch (Exception e)
			{
				// Both an exception from Camera.open and a null return surface as
				// CameraHardwareException.
				throw new CameraHardwareException(e);
			}
			if(camera == null)
			{
				throw new CameraHardwareException(null);
			}
		}
	}

	/**
	 * Saves image to device and opens share screen
	 */
	void saveCapturedPhoto(byte[] data, Boolean exportToStorage)
	{
		// View sizes, facing, orientation and the current frame are read here on the UI thread and
		// copied into the task, which works only from these values; the timestamp names the file
		// when exporting.
		new FrameSaveTask(this, frames.get(overlayIndex), overlayView.getWidth(), overlayView.getHeight(), previewView.getWidth(), previewView.getHeight(), frameView.getWidth(),
				frameView.getHeight(), getCurrentFacing(), isLandscape(), data, System.currentTimeMillis(), exportToStorage).execute();
	}

	/**
	 * Opens the share screen with the specified image
	 */
	private void openShareScreen(String imagePath)
	{
		// When paused or finishing the share screen is not opened and the saved path is not passed
		// on.
		if (paused || isFinishing())
		{
			return;
		}

		Intent intent = new Intent(this, PhotoFrameShareActivity.class);
		intent.putExtra("com.allevan.android.goevent.EXTRA_PHOTO_FRAME", imagePath);
		intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
		startActivity(intent);
	}

	/**
	 * Updates capture interface
	 */
	private void setCapturing(boolean capturing)
	{
		// Shows the spinner and hides the take, frame and camera buttons while a capture is in
		// progress; the frame button also stays hidden with fewer than two frames.
		this.capturing = capturing;

		progressBar.setVisibility(capturing ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_take).setVisibility(capturing ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_change_overlay).setVisibility(capturing || frames.size() < 2 ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_change_camera).setVisibility(capturing ? View.GONE : View.VISIBLE);
	}

	/** Releases the camera, if open */
	private void releaseCamera()
	{
		if (camera != null)
		{
			// Clearing camera and previewing lets openCamera and stopPreview treat the camera as
			// closed.
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	/**
	 * Creates a dimmed bitmap with a transparent hole the size of the overlay in its center
	 */
	Bitmap createOverlayBitmap(int width, int height)
	{
		// Fills with semi-transparent black, then CLEAR makes a centred rectangle the size of
		// overlayView fully transparent. Example: 1080x1920 with an 864 overlay clears (108, 528)
		// to (972, 1392); before overlayView is laid out its size is 0 and no hole is cut.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		canvas.drawColor(Color.parseColor("#aa000000"));
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawRect((width - overlayView.getWidth()) / 2, (height - overlayView.getHeight()) / 2, (width + overlayView.getWidth()) / 2,
				(height + overlayView.getHeight()) / 2, paint);
		return bitmap;
	}


	/**
	 * Only logs the error code; it leaves the camera, the preview flags and the UI unchanged.
	 */
	private final class CameraErrorLogger implements ErrorCallback
	{
		@Override
		public void onError(int error, Camera camera) {
			Log.e(TAG, "A camera error occured: " + error);
		}
	}

	private final class EmptyPictureCallback implements PictureCallback
	{
		@Override
		public void onPictureTaken(byte[] rawData, Camera camera)
		{
			// ignored
		}
	}

	private final class EmptyShutterCallback implements ShutterCallback
	{
		@Override
		public void onShutter()
		{
			// nothing to do
		}
	}

	/**
	 * Renders, saves and optionally scans the photo off the UI thread, then reports one SAVE_ code
	 * to onPostExecute on the UI thread. It is also the media scanner's client, so scanFile and
	 * disconnect run in its callbacks after doInBackground has returned.
	 */
	private final class FrameSaveTask extends AsyncTask<Void, Void, Integer> implements MediaScannerConnectionClient
	{
		private final Context appContext;
		private final long timestamp;
		private final int cameraFacing;
		private final Drawable frame;
		private final byte[] jpegData;
		private final BitmapFactory.Options decodeOptions;
		private final int previewWidth, previewHeight;
		private final int overlayWidth, overlayHeight;
		private final int frameViewWidth, frameViewHeight;
		private final boolean landscape;
		/**
		 * Created in scanMedia and used by both scanner callbacks.
		 */
		private MediaScannerConnection scanner;
        private String savedPath;
        /**
         * The rendered image; created by renderFrame and recycled by saveToFile after a successful
         * write.
         */
        private Bitmap result;
        private Boolean exportToStorage;

		public FrameSaveTask(Context appContext, Drawable frame, int overlayWidth, int overlayHeight, int previewWidth, int previewHeight,
				int frameViewWidth, int frameViewHeight,
				int cameraFacing, boolean isLandscape, byte[] jpegData, long timestamp, Boolean exportToStorage)
		{
            this.frame = frame;
            this.overlayWidth = overlayWidth;
            this.overlayHeight = overlayHeight;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
			this.frameViewWidth = frameViewWidth;
			this.frameViewHeight = frameViewHeight;
			this.decodeOptions = new BitmapFactory.Options();
			this.jpegData = jpegData;
			// The application context is kept rather than the activity for resources, files and
			// toasts.
			this.appContext = appContext.getApplicationContext();
			this.timestamp = timestamp;
			this.cameraFacing = cameraFacing;
			this.landscape = isLandscape;
            this.exportToStorage = exportToStorage;
		}

		private Integer renderFrame()
		{

			try
			{
                // Half sizes are the pivot for the portrait rotation and the half-extents of the
                // rotated drawing bounds.
                int hofsW=overlayWidth/2;
                int hofsH=overlayHeight/2;
                BitmapDrawable pic;

                // create a Bitmap from the .jpg
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, decodeOptions);
                decodeOptions.inJustDecodeBounds = false;
                // Example: a 3264-wide JPEG and an 864 overlay height give floor(3.77) = 3, which
                // the decoder rounds down to a power of two, 2; a value of 0 or 1 decodes at full
                // size. After the second decode outWidth and outHeight hold the sampled size, and
                // only their ratio is used below.
                decodeOptions.inSampleSize = (int)Math.floor((float)decodeOptions.outWidth/overlayHeight); // downsample relative to the overlay height

                Bitmap input = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, decodeOptions);

                Canvas canvas;
                // we have to cover the whole frame
                if(! landscape)
                {
                    // rotate 90° to pivot picture on the right angle
                    int w = previewHeight, h = previewHeight;
					// The image is still sensor-landscape, so it is scaled to cover previewHeight
					// across and previewWidth down. Example: a 1080x1920 preview and a 4:3 image
					// give h = round(1920 * 3 / 4) = 1440, which already covers 1080, so the
					// result is 1920x1440.
					h = Math.round((float)h*decodeOptions.outHeight/decodeOptions.outWidth);
					if(previewWidth > h) {
						h = previewWidth;
						w = Math.round((float)previewWidth * decodeOptions.outWidth / decodeOptions.outHeight);
					}

                    Bitmap resized = Bitmap.createScaledBitmap(input, w, h, true);
                    // createScaledBitmap can return the same bitmap when no scaling is needed, so
                    // the input is recycled only if a new one was made.
                    if(resized != input)
                    {
                        input.recycle();
                    }

                    if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT)
                    {
						Matrix matrix = new Matrix();
						// Mirrors the front camera image horizontally in its unrotated space,
						// before cropping.
						matrix.preScale(-1.0f, 1.0f);
						input = resized;
						resized = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
                        input.recycle();
                    }

					// Takes an overlayHeight by overlayWidth region, swapped because the image is
					// unrotated, offset by half the scaling excess plus half the gap between frame
					// container and overlay. Example: with the numbers above and an 864 overlay in
					// a 1080x1920 frame view, x = 0 + (1920 - 864) / 2 = 528 and y = (1440 - 1080)
					// / 2 + (1080 - 864) / 2 = 288.
					Bitmap centered = Bitmap.createBitmap(resized, (w-previewHeight)/2 + (frameViewHeight-overlayHeight)/2 , (h-previewWidth)/2 + (frameViewWidth-overlayWidth)/2, overlayHeight, overlayWidth);

                    resized.recycle();

					// RGB_565 stores no alpha, so the saved photo is opaque.
					result = Bitmap.createBitmap(overlayWidth, overlayHeight, Bitmap.Config.RGB_565);
					canvas = new Canvas(result);

					// rotate it so its portrait
					canvas.save();
					// Moving the origin to the centre, rotating 90 degrees clockwise and drawing
					// with swapped, origin-centred bounds turns the unrotated crop upright and
					// fills the whole result.
					canvas.translate(hofsW, hofsH);
					canvas.rotate(90f);
					pic = new BitmapDrawable(appContext.getResources(), centered);
					pic.setBounds(-hofsH, -hofsW, hofsH, hofsW);
					pic.setDither(true);
					pic.draw(canvas);
					// Safe to recycle once drawn, because drawing has already copied its pixels
					// into result.
					centered.recycle();
					canvas.restore();
				} else {
					int w = previewWidth, h = previewWidth;
					// Same cover scaling without swapping axes, e.g. a 1920x1080 preview and a 4:3
					// image give 1920x1440.
					h = Math.round((float)h*decodeOptions.outHeight/decodeOptions.outWidth);
					if(previewHeight > h) {
						h = previewHeight;
						w = Math.round((float)previewHeight * decodeOptions.outWidth / decodeOptions.outHeight);
					}

					Bitmap resized = Bitmap.createScaledBitmap(input, w, h, true);
					if(resized != input)
					{
						input.recycle();
					}

					if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT)
					{
						Matrix matrix = new Matrix();
						matrix.preScale(-1.0f, 1.0f);
						// The mirrored copy replaces resized so the crop below reads from it.
						Bitmap temp = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, true);
						resized.recycle();
						resized = temp;
					}

					// Crop offsets as in the portrait branch, using the unswapped preview and
					// frame sizes; the region is overlayWidth by overlayHeight.
					Bitmap centered = Bitmap.createBitmap(resized, (w-previewWidth)/2 + (frameViewWidth-overlayWidth)/2 , (h-previewHeight)/2 + (frameViewHeight-overlayHeight)/2, overlayWidth, overlayHeight);
					resized.recycle();

					result = Bitmap.createBitmap(overlayWidth, overlayHeight, Bitmap.Config.RGB_565);
					canvas = new Canvas(result);

					pic = new BitmapDrawable(appContext.getResources(), centered);
					pic.setBounds(0, 0, overlayWidth, overlayHeight);
					pic.setDither(true);
					pic.draw(canvas);
					centered.recycle();
				}

				// add frame image to it
				frame.draw(canvas);

				return SAVE_SUCCESS;
			}
			catch (OutOfMemoryError e)
			{
				Log.e(TAG, "Final image creation failed", e);
				return SAVE_MEMORY_ERROR;
			}
		}

        private Integer scanMedia()
        {
            try
            {
                // Only starts the connection; the scan itself runs in onMediaScannerConnected
                // after this method returns.
                scanner = new MediaScannerConnection(appContext, this);
                scanner.connect();
            }
            catch (Exception e)
            {
                Log.e(TAG, "Unable to use MediaScanner", e);
            }
            // A scanner failure is only logged, because the file has already been written.
            return SAVE_SUCCESS;
        }

		private Integer saveToFile()
		{
            File output;
            // Exports to ImageManager.getImagePath when requested and storage is available;
            // otherwise a temp file from ImageManager.getPhotoTempFile is used. savedPath is set
            // in both cases for the share screen and the scanner.
            if(exportToStorage && ImageManager.hasStorage(appContext, true))
            {
                savedPath = ImageManager.getImagePath(appContext, timestamp);
                output = new File(savedPath);
            }
            else
            {
                try
                {
                    output = ImageManager.getPhotoTempFile(appContext);
                    savedPath = output.getAbsolutePath();
                }
                catch (IOException e)
                {
                    return SAVE_FAILURE;
                }
            }

            try (FileOutputStream stream = new FileOutputStream(output))
            {
                // Written as JPEG at quality 90; the stream is closed by try-with-resources even
                // when compress fails.
                result.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            catch (IOException e)
            {
                Log.e(TAG, "Final image creation failed", e);
                GOMetricsManager.from(appContext).sendException("Photoframe error:"+e.getMessage(), false);
                return SAVE_MEMORY_ERROR;
            }
            result.recycle();
            return SAVE_SUCCESS;
		}

        @Override
        public void onMediaScannerConnected()
        {
            // savedPath was set by saveToFile before the scan started.
            scanner.scanFile(savedPath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            // The connection is closed after the single file finishes scanning.
            scanner.disconnect();
        }

		@Override
		protected Integer doInBackground(Void... v)
		{
			int rendered = renderFrame();
			// A render failure skips saving, so no file is written.
			if (rendered != SAVE_SUCCESS)
			{
				return rendered;
			}
			// save image to tmp storage
			int result = saveToFile();
            // Only exported files are scanned, and only after a successful write.
            if(exportToStorage && result == SAVE_SUCCESS)
            {
                return scanMedia();
            }
            return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// display error message depending on the situation
			switch (result)
			{
				case SAVE_SUCCESS:
                    // The export toast is shown only when the photo went to storage; the share
                    // screen opens in both cases.
                    if(exportToStorage)
                    {
                        GCToastUtils.showLongToast(appContext, GOTextManager.from(appContext).getString(106107), "DEFAULT_BACKGROUND");
                    }
					openShareScreen(savedPath);
					break;
				case SAVE_FAILURE:
					GCToastUtils.showShortToast(appContext, GOTextManager.from(appContext).getString(106106), "ERROR_DEFAULT");
					// takePicture left the preview stopped, so failures restart it to allow
					// another shot.
					restartPreview();
					break;
				case SAVE_MEMORY_ERROR:
					GCToastUtils.showShortToast(appContext, GOTextManager.from(appContext).getString(112), "ERROR_DEFAULT");
					restartPreview();
					break;
			}
			// Re-enables the controls for every result, including unmatched codes.
			setCapturing(false);
		}
	}

    final class PictureTakenHandler implements PictureCallback
    {
        /**
         * Reference to the outer activity held by the handler; the permission listener below is
         * given this handler rather than the activity.
         */
        final PhotoFrameTakeActivity activity = PhotoFrameTakeActivity.this;

        /**
         * Private, so only the outer activity creates handlers, one per takePicture call.
         */
        private PictureTakenHandler()
        {
        }

        @Override
        public void onPictureTaken(final byte[] data, Camera callingCamera)
        {
            // Records a take event tagged with the current overlay index and a photo_taken user
            // event before saving begins.
            GOMetricsManager.from(PhotoFrameTakeActivity.this).sendEvent("user_photoframe", "take", Integer.toString(PhotoFrameTakeActivity.this.overlayIndex), null);
            Bundle bundle = new Bundle();
            bundle.putString("event_type", "photoframe");
            GOMetricsManager.from(PhotoFrameTakeActivity.this).sendUserEvent("photo_taken", bundle);
            // Saving waits on the WRITE_EXTERNAL_STORAGE check; the JPEG bytes travel with the
            // listener and the EXTERNAL_STORE code.
            PermissionHelper.with(PhotoFrameTakeActivity.this).checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new SavePhotoPermissionListener(this, PermissionHelper.PermissionCode.EXTERNAL_STORE, data));
        }
    }
}
