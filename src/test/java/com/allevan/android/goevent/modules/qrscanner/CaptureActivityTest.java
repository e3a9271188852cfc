/*
 * Opens CaptureActivity in QR mode and passes synthetic camera frames to decodeFrame. Each frame
 * is sized as a YUV 4:2:0 buffer: SIZE × SIZE luminance bytes, then half that again for colour.
 * Only the luminance part is drawn; the rest is left at 0. A frame with a code must finish the
 * activity with a result, and a plain frame must leave it open.
 */
package com.allevan.android.goevent.modules.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A camera frame holding a QR code ends the scan with its text and format, as the QR page
 * reads them; a frame without one lets the scan go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureActivityTest {

    private static final int SIZE = 240;

    @Test
    public void frameWithQrCodeAnswersScanResult() throws Exception {
        CaptureActivity activity = open();
        BitMatrix code = new QRCodeWriter().encode("https://example.org/lineup", BarcodeFormat.QR_CODE, SIZE, SIZE);
        // 240 × 240 × 3 / 2 = 86 400 bytes, of which the first 57 600 are luminance.
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Dark modules become 0 and light ones 255, row by row at offset y × SIZE + x.
                frame[y * SIZE + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }

        // decodeFrame returns true when it finds a code.
        assertTrue(activity.decodeFrame(frame, SIZE, SIZE));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("https://example.org/lineup", result.getStringExtra("SCAN_RESULT"));
        // The format extra is the BarcodeFormat constant's name.
        assertEquals("QR_CODE", result.getStringExtra("SCAN_RESULT_FORMAT"));
    }

    @Test
    public void frameWithoutCodeKeepsScanning() {
        CaptureActivity activity = open();
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        // A uniform grey value of 200 has no pattern, so decodeFrame returns false and the
        // activity stays open.
        java.util.Arrays.fill(frame, (byte) 200);

        assertFalse(activity.decodeFrame(frame, SIZE, SIZE));
        assertFalse(activity.isFinishing());
    }

    private static CaptureActivity open() {
        // The SCAN_MODE extra asks the scanner for QR codes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("SCAN_MODE", "QR_CODE_MODE");
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }
}
