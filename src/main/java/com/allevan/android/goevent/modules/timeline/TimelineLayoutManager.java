/*
 * Lays out timeline items at absolute rectangles that the adapter supplies, then shifts each one
 * by a shared scroll offset plus padding. Each item's layout attribute decides whether it follows
 * the horizontal or vertical scroll or stays in place on that axis. On every layout or scroll
 * pass, children that have left the viewport are recycled, and adapter positions that have become
 * visible are attached. Scrolling returns 0 until the first layout with items has asked the
 * adapter to update its date display. While the view is attached, a WhatsOnUpdater reposts itself
 * on the handler.
 */
package com.allevan.android.goevent.modules.timeline;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TimelineLayoutManager extends RecyclerView.LayoutManager {

    public interface ScrollListenerHorizontally {

        /**
         * Receives the absolute horizontal scroll offset after each scroll, not the change in
         * offset.
         */
        void onRecyclerViewScrollHorizontally(int i);
    }

    TimelineAdapter adapter;
    /**
     * WhatsOnUpdater reposts itself on this handler, and detaching removes it from the handler
     * again.
     */
    Handler handler = new Handler();

    private Runnable whatsOnUpdater = new WhatsOnUpdater(this);
    /**
     * Kept from the last layout so that scrollHorizontallyTo can work outside a layout pass; it is
     * cleared when the adapter changes.
     */
    private RecyclerView.Recycler recycler;
    private ScrollListenerHorizontally scrollListener;
    /**
     * Scroll position in content pixels; clampScrollOffset keeps it between 0 and the padded
     * content size minus the viewport size.
     */
    private final Point scrollOffset = new Point(0, 0);
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * Recomputed on each layout, and true only when the content is taller than the view.
     */
    private boolean verticalScrollEnabled = true;
    private boolean horizontalScrollEnabled = true;
    /**
     * Gates scrolling: both scroll methods return 0 until the first layout with items sets this to
     * true; an adapter change resets it.
     */
    private boolean dateDisplayUpdated = false;
    /**
     * Attached view at adapter.whatsOnPosition, or null while that position has no attached view;
     * WhatsOnUpdater reads it.
     */
    View whatsOnView;

    public TimelineLayoutManager(TimelineAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Full scrollable height, the limit used when clamping and scrolling vertically.
     */
    private int getContentHeightWithPadding() {
        return contentHeight + getPaddingTop() + getPaddingBottom();
    }

    private int getContentWidthWithPadding() {
        return contentWidth + getPaddingLeft() + getPaddingRight();
    }

    /**
     * createRect takes a width and a height, so this spans (0,0) to (width,height).
     */
    final Rect getViewportRect() {
        return createRect(0, 0, getWidth(), getHeight());
    }

    @Override
    public boolean canScrollHorizontally() {
        return true && horizontalScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return true && verticalScrollEnabled;
    }


    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView
                .LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);

        // The old recycler is dropped, so scrollHorizontallyTo does nothing until the next layout;
        // the date display will also be refreshed again.
        recycler = null;
        dateDisplayUpdated = false;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        // A delay of 0 runs the updater on the next handler turn, and after that it reschedules
        // itself.
        handler.postDelayed(whatsOnUpdater, 0);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {

        // Stops the self-reposting updater so it no longer runs once the view is detached.
        handler.removeCallbacks(whatsOnUpdater);

        super.onDetachedFromWindow(view, recycler);

        // A listener has to be set again after the view is reattached.
        this.scrollListener = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // A null recycler does not overwrite the one stored earlier.
        if (recycler != null) {
            this.recycler = recycler;
        }

        contentWidth = adapter.getContentWidth();
        contentHeight = adapter.getContentHeight();

        // The comparison ignores padding; for example, content 800 px tall in a 1000 px view turns
        // vertical scrolling off.
        verticalScrollEnabled = contentHeight > getHeight();
        horizontalScrollEnabled = contentWidth > getWidth();

        // Recycle all views if there is no data.
        if (getItemCount() == 0) {
            removeAllViews();
            return;
        }

        layoutVisibleChildren(recycler);

        // The date display is updated once per adapter, on the first layout that has items.
        if(dateDisplayUpdated == false){
            dateDisplayUpdated = true;
            adapter.updateTimelineViewDateDisplay();
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        return doScrollHorizontally(dx, recycler, true);
    }

    /**
     * Turns an absolute x into a delta from the current offset, and does not notify the scroll
     * listener.
     */
    public void scrollHorizontallyTo(int targetX) {

        if (recycler != null) {
            doScrollHorizontally(targetX - scrollOffset.x, recycler, false);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State stat) {

        // Vertical scrolling is refused before the first layout with items.
        if(dateDisplayUpdated == false){
            return 0;
        }

        // Implement scrolling
        int actualDy;

        if (dy > 0) {
            // Downward scroll is capped at the remaining distance; for example, padded height
            // 2000, view 800 and offset 1100 cap a dy of 300 at 100.
            actualDy = Math.min(dy, getContentHeightWithPadding() - getHeight() - scrollOffset.y);
        }
        else {
            // Upward scroll cannot pass zero; for example, offset 50 with dy -120 moves by -50.
            actualDy = -Math.min(-dy, scrollOffset.y);
        }

        scrollOffset.offset(0, actualDy);

        // Apply scroll offset

        for (int i = 0; i < getChildCount(); i++) {

            View view = getChildAt(i);
            int position = getPosition(view);

            // Children whose attribute disables vertical offset keep their position.
            if (adapter.isOffsetEnabledVertically(position)) {
                view.offsetTopAndBottom(-actualDy);
            }
        }

        // Recycles children that are now offscreen and attaches newly visible ones at the new
        // offset.
        layoutVisibleChildren(recycler);

        // Returning the amount actually moved lets RecyclerView detect that the edge has been
        // reached.
        return actualDy;
    }

    public void setOnScrollListenerHorizontally(ScrollListenerHorizontally listener) {
        this.scrollListener = listener;
    }

    private void layoutVisibleChildren(RecyclerView.Recycler recycler) {

        // Clamping first means every rect computed below uses an offset that is valid for the
        // current content size.
        clampScrollOffset(this.scrollOffset);

        recycleOffscreenViews(recycler);

        int whatsOnPos = adapter.whatsOnPosition;

        // The attached what's-on view is placed again from its current attribute, because its rect
        // can change after the updater refreshes the attributes.
        if (whatsOnView != null) {

            // Check to see if we have any 'WhatsOn' item that needs updating
            AdapterLayoutProvider.LayoutAttribute whatsOnLayoutAttribute = adapter.get(whatsOnPos);
            Rect whatsOnRect = new Rect(whatsOnLayoutAttribute.getRect());
            applyScrollOffset(whatsOnRect,
                    whatsOnLayoutAttribute.isOffsetEnabledHorizontally(),
                    whatsOnLayoutAttribute.isOffsetEnabledVertically());

            // Update layout params
            whatsOnView.setRight(whatsOnRect.right);
            whatsOnView.setLeft(whatsOnRect.left);
            whatsOnView.setTop(whatsOnRect.top);
            whatsOnView.setBottom(whatsOnRect.bottom);

            whatsOnView.measure(View.MeasureSpec.makeMeasureSpec(whatsOnRect.width(), View.MeasureSpec
                    .EXACTLY), View.MeasureSpec.makeMeasureSpec(whatsOnRect.height(), View.MeasureSpec
                    .EXACTLY));
        }

        // Add views that are now visible
        ArrayList<Integer> visiblePositions = findNewVisiblePositions();

        for (Integer position : visiblePositions) {

            View view = recycler.getViewForPosition(position);
            addView(view, position);

            AdapterLayoutProvider.LayoutAttribute layoutAttribute = adapter.get(position);
            Rect layoutRect = new Rect(layoutAttribute.getRect());

            applyScrollOffset(layoutRect,
                    layoutAttribute.isOffsetEnabledHorizontally(),
                    layoutAttribute.isOffsetEnabledVertically());

            // Update layout params
            view.setRight(layoutRect.right);
            view.setLeft(layoutRect.left);
            view.setTop(layoutRect.top);
            view.setBottom(layoutRect.bottom);

            // Exact measure specs make the child take exactly its rect's size.
            view.measure(View.MeasureSpec.makeMeasureSpec(layoutRect.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(layoutRect.height(),
                            View.MeasureSpec.EXACTLY));


            // Places the child at the bounds just set, with item decoration insets applied.
            layoutDecorated(view, view.getLeft(), view.getTop(), view.getRight(),
                    view.getBottom());


            // Remembers the freshly attached what's-on view so that later passes and
            // WhatsOnUpdater can find it.
            if (position == whatsOnPos) {
                whatsOnView = view;
            }

            // Elevation is only available from API 21
            if (Build.VERSION.SDK_INT >= 21) {
                view.setElevation(adapter.getElevation(position));
            }
        }

        // Place items according to elevation order (pre api 21)
        if (Build.VERSION.SDK_INT < 21) {

            // Each child is brought to the front in turn, so the last position in the elevation
            // order ends up on top.
            ArrayList<Integer> elevationPos =
                    adapter.getElevationOrder();

            for (Integer position : elevationPos) {
                View child = this.findViewByPosition(position);
                if (child != null) {
                    child.bringToFront();
                }
            }
        }
    }

    // Recycle all attached views that are completely offscreen.
    private void recycleOffscreenViews(RecyclerView.Recycler recycler) {

        int count = getChildCount();
        Rect viewportRect = getViewportRect();
        int whatsOnPosition = adapter.whatsOnPosition;

        // Counts removals made so far; each removal shifts later children down by one, so child i
        // is found at index i - adjust.
        int adjust = 0;

        for (int i = 0; i < count; i++) {

            // Child indices shift down after each removal.
            View view = getChildAt(i - adjust);
            // The view's current bounds already include the scroll offset, so they can be compared
            // directly with the viewport.
            Rect viewRect = createRect(view.getLeft(), view.getTop(), view.getWidth(), view
                    .getHeight());

            if (rectsIntersect(viewportRect, viewRect) == false) {

                int position = getPosition(view);

                // Clearing this lets WhatsOnUpdater see that the what's-on item is no longer
                // attached.
                if (position == whatsOnPosition) {
                    whatsOnView = null;
                }

                removeAndRecycleView(view, recycler);
                adjust += 1;
            }
        }
    }

    /**
     * Checks every adapter item, converts its rect to screen coordinates, keeps those that
     * intersect the viewport, then drops positions that are already attached.
     */
    private ArrayList<Integer> findNewVisiblePositions() {

        ArrayList<Integer> visiblePositions = new ArrayList<Integer>();
        Rect viewportRect = getViewportRect();

        for (int i = 0; i < adapter.getItemCount(); i++) {

            AdapterLayoutProvider.LayoutAttribute layoutAttribute = adapter.get(i);
            Rect layoutRect = new Rect(layoutAttribute.getRect());

            applyScrollOffset(layoutRect,
                    layoutAttribute.isOffsetEnabledHorizontally(),
                    layoutAttribute.isOffsetEnabledVertically());

            if (rectsIntersect(viewportRect, layoutRect)) {
                visiblePositions.add(i);
            }
        }

        // Find all visible child positions
        int count = getChildCount();
        ArrayList<Integer> attachedPositions = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {

            View view = getChildAt(i + 0);
            int position = getPosition(view);
            attachedPositions.add(position);
        }

        // Remove visible child positions.
        visiblePositions.removeAll(attachedPositions);

        return visiblePositions;
    }

    /**
     * updatesListeners is false for programmatic scrolls made through scrollHorizontallyTo.
     */
    private int doScrollHorizontally(int dx, RecyclerView.Recycler recycler, boolean
            updatesListeners) {

        if(dateDisplayUpdated == false){
            return 0;
        }

        // Implement scrolling
        int actualDx;

        if (dx > 0) {
            // The max(0, ...) keeps the move non-negative when content is narrower than the view;
            // for example, 500 px of content in an 800 px view gives 0.
            actualDx = Math.min(dx, Math.max(0, getContentWidthWithPadding() - getWidth() - scrollOffset.x));
        }
        else {
            // Leftward scroll cannot pass zero.
            actualDx = -Math.min(-dx, scrollOffset.x);
        }

        scrollOffset.offset(actualDx, 0);

        // Apply scroll offset
        for (int i = 0; i < getChildCount(); i++) {

            View view = getChildAt(i);
            int position = getPosition(view);

            if (adapter.isOffsetEnabledHorizontally(position)) {
                view.offsetLeftAndRight(-actualDx);
            }
        }

        layoutVisibleChildren(recycler);

        // The listener receives the new absolute x offset.
        if (updatesListeners) {
            if (scrollListener != null) {
                scrollListener.onRecyclerViewScrollHorizontally(scrollOffset.x);
            }
        }

        return actualDx;
    }

    private void clampScrollOffset(Point scrollOffset) {

        // Each axis is capped at the padded content size minus the view size, then floored at 0,
        // so content smaller than the view forces the offset to 0.
        scrollOffset.set(
                Math.max(0, Math.min(getContentWidthWithPadding() - getWidth(), scrollOffset.x)),
                Math.max(0, Math.min(getContentHeightWithPadding() - getHeight(), scrollOffset.y)
                )
        );
    }

    /**
     * Converts a content rect to screen coordinates: padding is always added, and scroll is
     * subtracted only on enabled axes; for example, left 300, scroll x 200 and padding 16 give
     * 116.
     */
    private void applyScrollOffset(Rect rect, boolean offsetHorizontally, boolean offsetVertically) {

        rect.offset(
                offsetHorizontally ? -scrollOffset.x + getPaddingLeft() : getPaddingLeft(),
                offsetVertically ? -scrollOffset.y + getPaddingTop() : getPaddingTop()
        );
    }

    /**
     * Takes a width and a height rather than right and bottom.
     */
    private static Rect createRect(int left, int top, int width, int height) {

        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Rect.intersects uses strict comparisons, so rects that only share an edge do not count as
     * intersecting.
     */
    static boolean rectsIntersect(Rect rect1, Rect rect2) {

        return rect1.intersects(rect2.left, rect2.top, rect2.right, rect2.bottom);
    }
}
