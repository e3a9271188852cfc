/*
 * Draws a text view on the bar container colour and, while the view is selected, paints a solid
 * strip of the selected-button colour along its bottom edge; both colours come from GOColorManager
 * once, in the constructor.
 */
package com.allevan.android.goevent.gcframework.widget.segmented;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * One segment of a segmented bar: a text on the bar's colour, underlined in
 * "filterbar_button_selected" while selected.
 */
public class GCSegmentedViewItem extends TextView {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public GCSegmentedViewItem(Context context) {
        super(context);
        setBackgroundColor(GOColorManager.from(context).getColor("barcontainer_background"));
        indicatorPaint.setColor(GOColorManager.from(context).getColor("filterbar_button_selected"));
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.gc_segmented_indicator_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Drawn after the text so the strip lies on top, filling the full width and the bottom
            // indicatorHeight pixels: e.g. a 48 px tall view with a 4 px indicator fills rows 44
            // to 48.
            canvas.drawRect(0, getHeight() - indicatorHeight, getWidth(), getHeight(), indicatorPaint);
        }
    }
}
