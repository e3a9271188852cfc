/*
 * Reserves a strip of HEIGHT pixels below each row in getItemOffsets and paints it in onDraw. Both
 * go through isLast, so a line is drawn only where space was left for it. The paint colour is read
 * once, at construction.
 */
package com.allevan.android.goevent.goframework.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A one pixel separator line (colour list_cell_separator) under every row of a vertical list but
 * the last.
 */
public class CellDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int HEIGHT = 1;

    private final Paint paint = new Paint();

    public CellDividerItemDecoration(Context context) {
        paint.setColor(GOColorManager.from(context).getColor("list_cell_separator"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, and the last row gets 0, so a list of 5 rows leaves 4
        // strips.
        outRect.set(0, 0, 0, isLast(view, parent, state) ? 0 : HEIGHT);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isLast(child, parent, state)) {
                // Adding the row's rounded translation keeps the line under a row that is moving
                // during an item animation.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + HEIGHT, paint);
            }
        }
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Compares with the item count from state, not the child count, so only the row at the
        // real end of the data counts as last. A child with no adapter position (-1) counts as
        // last only when the count is 0.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
