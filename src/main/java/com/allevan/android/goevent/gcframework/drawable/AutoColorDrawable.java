/*
 * Wraps a design drawable and swaps its colour filter by pressed state: the normal filter when
 * released, the pressed filter while pressed. The constructors resolve the design by name and,
 * optionally, the colours by key. onStateChange tracks the pressed flag, and applyFilter pushes
 * the matching filter to the wrapped image and redraws. A null image makes drawing, bounds and
 * alpha do nothing and reports -1 intrinsic sizes.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * A design image painted in named colours: the normal colour, and the pressed colour while the
 * view is pressed. Without colours the image keeps its own and takes the default pressed filter
 * ("autocolor_pressed" over the image) while pressed. A missing design draws nothing.
 */
public class AutoColorDrawable extends Drawable {

    private final Drawable image;
    private ColorFilter normalFilter;
    private ColorFilter pressedFilter;
    private boolean pressed;

    public AutoColorDrawable(Context context, Drawable image) {
        // mutate() keeps the filters and alpha set here from reaching other drawables that share
        // the same constant state.
        this.image = image != null ? image.mutate() : null;
        // Until setColors runs, normalFilter stays null, so the released image shows its own
        // colours.
        this.pressedFilter = getDefaultColorFilter(context);
    }

    public AutoColorDrawable(Context context, String design) {
        this(context, GOImageManager.from(context).getDesignDrawable(design));
    }

    public AutoColorDrawable(Context context, String design, String pressedColorKey, String colorKey) {
        this(context, design);
        GOColorManager colorManager = GOColorManager.from(context);
        setColors(colorManager.getColor(colorKey), colorManager.getColor(pressedColorKey));
    }

    /**
     * The filter a pressed auto-coloured element takes by default.
     */
    public static ColorFilter getDefaultColorFilter(Context context) {
        return new PorterDuffColorFilter(GOColorManager.from(context).getColor("autocolor_pressed"), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Paints the image in color, and in pressedColor while pressed.
     */
    protected void setColors(int color, int pressedColor) {
        // SRC_IN keeps the image's alpha as the shape and fills it with the given colour.
        normalFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        pressedFilter = new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.SRC_IN);
        applyFilter();
    }

    @Override
    public void draw(Canvas canvas) {
        if (image != null) {
            image.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (image != null) {
            image.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells layouts the drawable has no intrinsic size.
        return image != null ? image.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return image != null ? image.getIntrinsicHeight() : -1;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowPressed = false;
        for (int s : state) {
            // Any state_pressed entry in the set marks the drawable pressed; other states are
            // ignored.
            if (s == android.R.attr.state_pressed) {
                nowPressed = true;
            }
        }
        // Returning false when nothing changed tells the framework no redraw is needed.
        if (nowPressed == pressed) {
            return false;
        }
        pressed = nowPressed;
        applyFilter();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        if (image != null) {
            image.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // An outside filter replaces only the released filter; while pressed, the pressed filter
        // still shows until release.
        normalFilter = colorFilter;
        applyFilter();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Called after every filter or pressed change; it picks the filter from the current pressed
     * flag.
     */
    private void applyFilter() {
        if (image != null) {
            image.setColorFilter(pressed ? pressedFilter : normalFilter);
        }
        invalidateSelf();
    }
}
