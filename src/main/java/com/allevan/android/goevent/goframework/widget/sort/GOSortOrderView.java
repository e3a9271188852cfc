/*
 * Builds a segmented radio group with one button per item passed to init, each button's id being
 * its position in that array. On the first layout with buttons, every button gets the width of the
 * longest-titled one plus padding. A separator line is drawn along the bottom. User selections
 * reach SortOrderChangeListener through SortOrderCheckListener, while setSelectedSortOrder checks
 * a button silently using the title-id-to-position map. init must run before the selection
 * methods.
 */
package com.allevan.android.goevent.goframework.widget.sort;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFontManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class GOSortOrderView extends SegmentedGroup {
    private RadioGroup.OnCheckedChangeListener checkedChangeListener =
            new SortOrderCheckListener(this);
    /**
     * Keyed by button id, which equals the item's position in init's array, so a checked id finds
     * its item directly.
     */
    SparseArray<GOSortOrderItem> sortOrderItems;
    /**
     * Maps an item's title id to its position for setSelectedSortOrder; items sharing a title id
     * keep the last position.
     */
    private SparseArray<Integer> idToPosition;
    //Listeners
    SortOrderChangeListener sortOrderChangeListener;
    //Views
    private ArrayList<RadioButton> radioButtons;
    /**
     * Stays null until the first layout that has buttons, then works as a flag so that widths are
     * equalized only once.
     */
    private RadioGroup.LayoutParams buttonLayoutParams = null;
    //Index of the button with the longest title
    private int longestTitleIndex = 0;
    //Paints
    private Paint separatorPaint;

    public GOSortOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //Segmented Group properties
        setTintColor(GOColorManager.from(getContext()).getColor("filterbar_button_selected"),
                GOColorManager.from(getContext()).getColor("filterbar_text_selected"));
        setBackgroundColor(GOColorManager.from(getContext()).getColor("transparent"));
        // A ViewGroup skips onDraw by default, and the separator is drawn there.
        setWillNotDraw(false);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        //Paints
        separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        separatorPaint.setColor(
                GOColorManager.from(getContext()).getColor("list_cell_separator"));
        separatorPaint.setStrokeWidth(
                getResources().getDimensionPixelSize(R.dimen.sort_order_separator_border_width));
        separatorPaint.setStyle(Paint.Style.STROKE);
    }

    public GOSortOrderItem getSelectedSortOrderItem() {
        // getCheckedRadioButtonId gives -1 when nothing is checked, which has no entry, so this
        // returns null.
        return sortOrderItems.get(getCheckedRadioButtonId());
    }

    public int getSortOrderCount() {
        return sortOrderItems == null ? 0 : sortOrderItems.size();
    }

    public void init(GOSortOrderItem... sortOrderItems) {
        idToPosition = new SparseArray<>(sortOrderItems.length);
        this.sortOrderItems = new SparseArray<>(sortOrderItems.length);
        this.radioButtons = new ArrayList<>(sortOrderItems.length);

        GOSortOrderItem sortOrderItem;
        String title;
        String contentDescription;
        int longestTextLength = 0;
        int textLength;
        for (int i = 0; i < sortOrderItems.length; i++) {
            sortOrderItem = sortOrderItems[i];

            // The title text comes from mTitleId and the accessibility description from
            // sortOrderId.
            title = GOTextManager.from(getContext()).getString(sortOrderItem.mTitleId);
            contentDescription = GOTextManager.from(getContext()).getString(sortOrderItem.sortOrderId);

            //findLongestTitle
            textLength = title.length();
            // The strict comparison keeps the first of equal-length titles: lengths 4, 7, 7 pick
            // index 1.
            if (textLength > longestTextLength) {
                longestTextLength = textLength;
                this.longestTitleIndex = i;
            }

            //Add buttons
            addSortOrderButton(sortOrderItem, i, title, contentDescription);
        }
        // Attached only after the buttons are added, so checks made while building are not
        // forwarded.
        setOnCheckedChangeListener(checkedChangeListener);

        //Update background
        updateBackground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), separatorPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The children are measured by now, so the longest button's real size is known. For
        // example, 120 px wide plus 16 px padding gives every button 136 px.
        if (buttonLayoutParams == null && radioButtons != null
                && radioButtons.size() > 0) {
            //Find a longest View to use for following calculations
            final View longestView = getChildAt(longestTitleIndex);
            //Add padding to widest view
            buttonLayoutParams =
                    new RadioGroup.LayoutParams(longestView.getWidth()
                            + getResources().getDimensionPixelSize(R.dimen.sort_order_button_padding),
                            longestView.getHeight());

            Typeface buttonTypeFace = GOFontManager.INSTANCE.getResourceFont(getContext(), R.font.app_font);
            //Apply widest width in widest button to all other buttons
            for (RadioButton button : radioButtons) {
                // Setting layout params requests another layout; the non-null buttonLayoutParams
                // keeps this block from running again.
                button.setLayoutParams(buttonLayoutParams);
                // A null font leaves the typeface from the inflated layout.
                if (buttonTypeFace != null) {
                    button.setTypeface(buttonTypeFace);
                }
            }
        }
    }

    public void setSelectedSortOrder(GOSortOrderItem item) {
        // The listener is removed so that a programmatic selection does not notify
        // SortOrderChangeListener, then it is put back.
        setOnCheckedChangeListener(null);
        // The item's title id must have been registered by init; the boxed position is unboxed for
        // check.
        check(idToPosition.get(item.mTitleId));
        setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setSortOrderChangeListener(SortOrderChangeListener sortOrderChangeListener) {
        this.sortOrderChangeListener = sortOrderChangeListener;
    }

    private void addSortOrderButton(GOSortOrderItem sortOrderItem, int position, String title,
                                    String contentDescription) {
        // Inflated without a parent, so layout attributes on the layout root are not applied;
        // onLayout later assigns the shared params.
        final RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.sort_order_button, null);
        button.setText(title);
        button.setId(position);
        button.setContentDescription(contentDescription);
        addView(button);
        idToPosition.put(sortOrderItem.mTitleId, position);
        radioButtons.add(button);
        // Positions grow with each call, so append adds at the end of the sparse array.
        sortOrderItems.append(position, sortOrderItem);
    }

    /**
     * Describes one sort option: text ids for its title and content description, a sort expression
     * string, and optional providers that build a header checker and a smart index finder from a
     * cursor.
     */
    public static class GOSortOrderItem implements Serializable {
        public final int mTitleId;
        public final String mSqlSortExpression;
        private final SmartIndexFactory smartIndexFactory;
        private final int sortOrderId;
        private HeaderCheckerProvider headerCheckerProvider;

        public GOSortOrderItem(int titleId, int sortOrderId, String sqlSortExpression) {
            this(titleId, sortOrderId, sqlSortExpression, null);
        }

        public GOSortOrderItem(int titleId, int sortOrderId, String sqlSortExpression,
                               HeaderCheckerProvider headerCheckerProvider) {
            this(titleId, sortOrderId, sqlSortExpression, headerCheckerProvider, null);
        }

        public GOSortOrderItem(int titleId, int sortOrderId, String sqlSortExpression,
                               HeaderCheckerProvider headerCheckerProvider,
                               SmartIndexFactory smartIndexFactory) {
            this.mTitleId = titleId;
            this.mSqlSortExpression = sqlSortExpression;
            this.headerCheckerProvider = headerCheckerProvider;
            this.smartIndexFactory = smartIndexFactory;
            this.sortOrderId = sortOrderId;
        }

        /**
         * Returns null when the item was built without a provider; getSmartIndexFinder does the
         * same without a factory.
         */
        public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
            return headerCheckerProvider != null ? headerCheckerProvider.getHeaderChecker(cursor) : null;
        }

        public SmartIndexFinder<?> getSmartIndexFinder(Cursor cursor) {
            return smartIndexFactory != null ? smartIndexFactory.createSmartIndex(cursor) : null;
        }
    }

    public interface SortOrderChangeListener {
        void onSelectSortOrder(final GOSortOrderItem sortOrderItem);
    }

    /**
     * Extends Serializable, as HeaderCheckerProvider does, so a GOSortOrderItem holding them stays
     * serializable.
     */
    public interface SmartIndexFactory extends Serializable {
        SmartIndexFinder<?> createSmartIndex(Cursor cursor);
    }

    public interface HeaderCheckerProvider extends Serializable {
        HeaderChecker<?> getHeaderChecker(Cursor cursor);
    }
}
