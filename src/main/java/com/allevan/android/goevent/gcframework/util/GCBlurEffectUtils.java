package com.allevan.android.goevent.gcframework.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Gives a view a blurred copy of what it shows as its background, with a colour laid over it.
 */
public final class GCBlurEffectUtils {

    /** The copy is drawn this many times smaller, which also widens the blur. */
    private static final int DOWNSCALE = 8;
    private static final int RADIUS = 4;

    private GCBlurEffectUtils() {
    }

    /**
     * Takes the picture now (on the main thread), blurs it on a worker thread and then sets it as
     * the background. A view without a size only takes the colour.
     */
    public static void executeBlurAsyncTask(final View view, final int color) {
        int width = view.getWidth() / DOWNSCALE;
        int height = view.getHeight() / DOWNSCALE;
        if (width <= 0 || height <= 0) {
            view.setBackgroundColor(color);
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
        view.draw(canvas);

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                blur(bitmap);
                new Canvas(bitmap).drawColor(color);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                    }
                });
            }
        }, "GCBlurEffectUtils").start();
    }

    /**
     * Box blur, one pass across and one down.
     */
    static void blur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] line = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) {
            boxLine(pixels, y * width, 1, width, line);
        }
        for (int x = 0; x < width; x++) {
            boxLine(pixels, x, width, height, line);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static void boxLine(int[] pixels, int start, int step, int count, int[] line) {
        for (int i = 0; i < count; i++) {
            line[i] = pixels[start + i * step];
        }
        for (int i = 0; i < count; i++) {
            int a = 0, r = 0, g = 0, b = 0, n = 0;
            for (int j = Math.max(0, i - RADIUS); j <= Math.min(count - 1, i + RADIUS); j++) {
                int p = line[j];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
                n++;
            }
            pixels[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
        }
    }
}
