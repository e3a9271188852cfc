/*
 * Draws the part of a picture that lies under the view from square tiles. onDraw works out the
 * visible columns and rows from offsetX and offsetY, takes each tile from the cache or asks
 * loadTile for it, and draws it shifted by the offsets. Touches go to a GestureDetector whose
 * listener moves the offsets on drag and starts the Scroller on fling, posting a task to the
 * main-thread handler.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.allevan.android.goevent.gcframework.util.GCMathUtils;

/**
 * Pans (drag and fling) over a large picture cut into square tiles, which a subclass loads by
 * column and row; loaded tiles stay in a memory cache.
 */
public abstract class TiledScrollView extends View {

    /** Pixels of tiles kept in memory (16 tiles of 256 x 256). */
    private static final int CACHE_PIXELS = 16 * 256 * 256;

    /** Runs TiledFlingScrollTask on the main thread. */
    static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Package-visible so the gesture listener can start and stop it.
     */
    final Scroller scroller;

    /** Pixels of the picture scrolled past on the left and at the top. */
    int offsetX;
    int offsetY;

    private final BitmapMemoryCache tileCache;
    private final GestureDetector gestureDetector;
    private int contentWidth;
    private int contentHeight;
    /**
     * 256 until setContent changes it; a value of 0 or below makes onDraw draw nothing.
     */
    private int tileSize = 256;

    public TiledScrollView(Context context) {
        this(context, null);
    }

    public TiledScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        tileCache = new BitmapMemoryCache(this, CACHE_PIXELS);
        gestureDetector = new GestureDetector(context, new TiledViewGestureListener(this));
    }

    /**
     * The picture's size and the side of its tiles, in pixels.
     */
    public void setContent(int width, int height, int tileSize) {
        contentWidth = width;
        contentHeight = height;
        this.tileSize = tileSize;
        // Cache keys name only a column and row, so tiles of an earlier picture would otherwise be
        // reused.
        tileCache.evictAll();
        // A smaller picture can leave the old offset past the new end.
        clampOffset();
        invalidate();
    }

    /**
     * The tile at column, row (from the top left, 0-based); null when there is none.
     */
    protected abstract Bitmap loadTile(int column, int row);

    int getMaxOffsetX() {
        // 0 when the picture is narrower than the view, so no horizontal scrolling is possible.
        return Math.max(0, contentWidth - getWidth());
    }

    int getMaxOffsetY() {
        return Math.max(0, contentHeight - getHeight());
    }

    void clampOffset() {
        // Bounds each offset by 0 and the current maximum through GCMathUtils.constrain.
        offsetX = GCMathUtils.constrain(offsetX, 0, getMaxOffsetX());
        offsetY = GCMathUtils.constrain(offsetY, 0, getMaxOffsetY());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A larger view lowers the maximum offset, so the current offset is bounded again.
        clampOffset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tileSize <= 0) {
            return;
        }
        // Last column touching the view, capped at the picture's last column. For example, with a
        // 1000 px picture, 256 px tiles, offsetX 300 and a 400 px view, min(700/256, 999/256) =
        // min(2, 3) = 2, and the first column is 300/256 = 1.
        int lastColumn = Math.min((offsetX + getWidth()) / tileSize, (contentWidth - 1) / tileSize);
        int lastRow = Math.min((offsetY + getHeight()) / tileSize, (contentHeight - 1) / tileSize);
        for (int row = offsetY / tileSize; row <= lastRow; row++) {
            for (int column = offsetX / tileSize; column <= lastColumn; column++) {
                // Keys take the form "3_1", and a cached tile is reused until the cache drops it.
                String key = column + "_" + row;
                Bitmap tile = tileCache.get(key);
                if (tile == null) {
                    tile = loadTile(column, row);
                    if (tile == null) {
                        // A missing tile leaves its square blank. Nothing is cached for it, so it
                        // is asked for again on the next draw.
                        continue;
                    }
                    tileCache.put(key, tile);
                }
                // The tile's position in the picture minus the offset gives its place in the view.
                // Tiles partly outside the view are clipped by the canvas.
                canvas.drawBitmap(tile, column * tileSize - offsetX, row * tileSize - offsetY, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns true, so the detector claims each gesture and receives its later events.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    static class TiledViewGestureListener extends GestureDetector.SimpleOnGestureListener {

        final TiledScrollView scrollView;
        private final Runnable flingTask;
        /** Parts of a pixel dragged but not yet applied to the offset. */
        private float pendingX;
        private float pendingY;

        TiledViewGestureListener(TiledScrollView scrollView) {
            this.scrollView = scrollView;
            this.flingTask = new TiledFlingScrollTask(this);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops a running fling so that the finger takes over.
            scrollView.scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            pendingX += distanceX;
            pendingY += distanceY;
            // Casting truncates toward zero, so fractions carry over to the next event. Drags of
            // 0.6 and then 0.6 give steps of 0 and then 1, with 0.2 left over.
            int stepX = (int) pendingX;
            int stepY = (int) pendingY;
            pendingX -= stepX;
            pendingY -= stepY;
            scrollView.offsetX += stepX;
            scrollView.offsetY += stepY;
            scrollView.clampOffset();
            scrollView.invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are negated because the offsets move opposite to the finger. The fling is
            // bounded by 0 and the current maximum offsets.
            scrollView.scroller.fling(scrollView.offsetX, scrollView.offsetY, (int) -velocityX, (int) -velocityY,
                    0, scrollView.getMaxOffsetX(), 0, scrollView.getMaxOffsetY());
            // The Scroller only computes positions over time; nothing in this method moves the
            // offsets once the fling has started.
            handler.post(flingTask);
            return true;
        }
    }
}
