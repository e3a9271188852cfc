/*
 * Draws normally until a colour filter is set and the view is pressed. It then draws into a layer
 * whose paint carries the filter, so everything the view paints takes the filter together. Every
 * drawable state change forces a redraw so that press changes show.
 */
package com.allevan.android.goevent.gcframework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

import android.widget.TextView;

/**
 * A text view drawn through a colour filter while pressed (e.g.
 * AutoColorDrawable.getDefaultColorFilter), like the auto-coloured images.
 */
public class AutoColorTextView extends TextView {

    /**
     * Carries only the filter, which saveLayer applies when the layer is merged back.
     */
    private final Paint pressedPaint = new Paint();
    private ColorFilter pressedColorFilter;

    public AutoColorTextView(Context context) {
        super(context);
    }

    public AutoColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null turns the effect off, because draw then skips the layer.
     */
    public void setPressedColorFilter(ColorFilter pressedColorFilter) {
        this.pressedColorFilter = pressedColorFilter;
        pressedPaint.setColorFilter(pressedColorFilter);
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressing changes drawable state but not necessarily content, so the redraw is forced for
        // draw to read isPressed again.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (pressedColorFilter == null || !isPressed()) {
            super.draw(canvas);
            return;
        }
        // The layer covers the view's bounds, and restoreToCount merges it through the filtering
        // paint.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), pressedPaint);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
