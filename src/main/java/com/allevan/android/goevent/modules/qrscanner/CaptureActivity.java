/*
 * Runs a ZXing decode loop on the camera preview. The camera opens once the activity is resumed
 * and the TextureView's surface exists, whichever of onResume and onSurfaceTextureAvailable comes
 * last. Each frame is requested with a one-shot callback. onPreviewFrame asks for the next frame
 * only when decodeFrame found nothing, so decodes never overlap. onPause, a destroyed surface, a
 * decoded code and a start failure each release the camera.
 */
package com.allevan.android.goevent.modules.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a code with the back camera: the preview shows in R.id.capture_preview and its frames are
 * decoded (ZXing) one at a time until one holds a code. The activity then finishes with RESULT_OK
 * and the extras SCAN_RESULT (the code's text) and SCAN_RESULT_FORMAT (e.g. "QR_CODE"). With
 * SCAN_MODE "QR_CODE_MODE" only QR codes are looked for. A camera that cannot be used finishes it
 * with RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends GOFragmentActivity implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    /**
     * Any SCAN_MODE other than QR_CODE_MODE leaves the format hint unset, so every format the
     * reader supports is tried.
     */
    public static final String SCAN_MODE = "SCAN_MODE";
    public static final String QR_CODE_MODE = "QR_CODE_MODE";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    private static final String TAG = "CaptureActivity";

    /**
     * Shared by every frame. Its hints are set once in onCreate and reused by decodeWithState.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private TextureView previewView;
    private Camera camera;
    /**
     * True between onPause and onResume. A surface that becomes available in that window does not
     * open the camera.
     */
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A missing SCAN_MODE extra gives null here, which is treated like any other mode: no
        // format restriction.
        if (QR_CODE_MODE.equals(getIntent().getStringExtra(SCAN_MODE))) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        reader.setHints(hints);

        previewView = findViewById(R.id.capture_preview);
        previewView.setSurfaceTextureListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The surface may already exist, for example when returning from pause. In that case the
        // camera starts here; otherwise onSurfaceTextureAvailable starts it.
        if (previewView.isAvailable()) {
            startCamera(previewView.getSurfaceTexture());
        }
    }

    @Override
    protected void onPause() {
        // Set before the release, so a surface callback arriving after this point cannot reopen
        // the camera.
        paused = true;
        releaseCamera();
        super.onPause();
    }

    @Override
    public String getMetricsViewName() {
        // The QR page reports the scan screen itself when it opens it.
        return "NO_ANALYTICS";
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (!paused) {
            startCamera(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The camera is released before true is returned. Returning true lets the TextureView
        // release the SurfaceTexture itself.
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A null buffer, or a frame from a camera that is no longer the held one (including after
        // release, when the field is null), is dropped without requesting another frame, which
        // ends the loop for that camera.
        if (data == null || camera != this.camera) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Another one-shot frame is requested only when nothing was decoded and a camera is still
        // held. A successful decode has already released it.
        if (!decodeFrame(data, size.width, size.height) && this.camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Decodes one preview frame (NV21: its first width x height bytes are the luminance). When it
     * holds a code, answers it and finishes; returns whether it did.
     */
    boolean decodeFrame(byte[] data, int width, int height) {
        Result result;
        try {
            // Uses the whole frame as the crop, with no horizontal flip. For example, a 640x480
            // frame reads its first 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return false;
        } finally {
            // Runs after every attempt, found or not, so reader state from one frame does not
            // carry into the next.
            reader.reset();
        }

        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, result.getText());
        intent.putExtra(SCAN_RESULT_FORMAT, result.getBarcodeFormat().toString());
        setResult(Activity.RESULT_OK, intent);
        // The camera is released before finish, so no further frame reaches onPreviewFrame for it.
        releaseCamera();
        finish();
        return true;
    }

    private void startCamera(SurfaceTexture surface) {
        // Both onResume and onSurfaceTextureAvailable may call this. The second call returns here,
        // so the camera is opened once.
        if (camera != null) {
            return;
        }
        try {
            // Opening throws when the camera is in use or refused. The catch below handles that.
            camera = Camera.open(0);
            camera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the camera lists it; otherwise the camera's
            // default focus mode is kept.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewTexture(surface);
            camera.startPreview();
            // Starts the frame-by-frame loop that onPreviewFrame continues.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            Log.e(TAG, "Cannot use the camera", e);
            releaseCamera();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The rotation that shows the back camera's picture upright on the current display.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        // Sensor orientation minus display rotation, kept in 0..359. For example, a sensor at 90
        // with the display at 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }
}
