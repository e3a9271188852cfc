/*
 * Shows a vertical, centred stack: the "design_general_empty" design image above a title in the
 * "text" colour, whose text setTitle sets.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * What a list shows when it has no rows (ListView.setEmptyView): the "empty" design image and a
 * title.
 */
public class EmptyView extends LinearLayout {

    /**
     * Kept as a field because setTitle is the only thing that changes after construction.
     */
    private final TextView titleView;

    /**
     * Only the two-argument constructor exists, so the view is built from layout XML or with
     * explicit attributes.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(GOImageManager.from(context).getDesignDrawable("design_general_empty"));
        // The image is decorative, so accessibility services skip it and read only the title.
        imageView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(GOColorManager.from(context).getColor("text"));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
