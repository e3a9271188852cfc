/*
 * Draws dotsCount filled circles in a horizontal row centred in the padded area, with the dot at
 * currentDotIndex in its own colour. Dot size and spacing come from dimension resources read once
 * in the constructor. Each setter stores its value and redraws. Changing the count also requests a
 * new measure, because the wanted width depends on it.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.allevan.android.goevent.R;

/**
 * A row of dots, one per page, the current page's dot in its own colour.
 */
public class DotPageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float dotSpacing;

    private int dotsColor = Color.GRAY;
    private int currentDotColor = Color.BLACK;
    private int dotsCount;
    private int currentDotIndex;

    public DotPageIndicatorView(Context context) {
        this(context, null);
    }

    public DotPageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotPageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotSize = getResources().getDimension(R.dimen.gc_dot_size);
        dotSpacing = getResources().getDimension(R.dimen.gc_dot_spacing);
    }

    public void setDotsColor(int dotsColor) {
        this.dotsColor = dotsColor;
        invalidate();
    }

    public void setCurrentDotColor(int currentDotColor) {
        this.currentDotColor = currentDotColor;
        invalidate();
    }

    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
        requestLayout();
        invalidate();
    }

    public void setCurrentDotIndex(int currentDotIndex) {
        this.currentDotIndex = currentDotIndex;
        invalidate();
    }

    /**
     * Width of n dots plus the n - 1 gaps between them. For example, 3 dots of 8 px with 4 px gaps
     * give 3*8 + 2*4 = 32. A count of zero or below gives 0.
     */
    private float getDotsWidth() {
        return dotsCount > 0 ? dotsCount * dotSize + (dotsCount - 1) * dotSpacing : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rounds the wanted size up and adds padding. resolveSize then fits it to the parent's
        // spec, so a smaller exact size can cut off dots at the edges.
        int width = (int) Math.ceil(getDotsWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = dotSize / 2;
        // Centre of the first dot: left padding, plus half the space left over after the dots,
        // plus the radius. This keeps the row centred when the view is wider than it asked for.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - getDotsWidth()) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < dotsCount; i++) {
            // An index outside 0 to count - 1 leaves every dot in the normal colour.
            paint.setColor(i == currentDotIndex ? currentDotColor : dotsColor);
            canvas.drawCircle(x, y, radius, paint);
            x += dotSize + dotSpacing;
        }
    }
}
