package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.goframework.widget.GOListViewCell;

/**
 * The footer of the map screen: a large list row with the selected pin's image, title, subtitle
 * and rating, and an accessory on the right (the walking time).
 */
public class GoogleMapFooterCell extends GOListViewCell {

    /**
     * A photo fills its square; a tag image is shown whole.
     */
    public enum ImageMode {
        Photo,
        Tag
    }

    public GoogleMapFooterCell(Context context) {
        super(context);
        setSize(CellSize.Large);
        setDividerVisible(false);
    }

    public void setRightAccessoryView(View view) {
        getAccessoryView().removeAllViews();
        if (view != null) {
            getAccessoryView().addView(view);
        }
    }

    public void setImageMode(ImageMode imageMode) {
        getImageView().setScaleType(imageMode == ImageMode.Photo ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }
}
