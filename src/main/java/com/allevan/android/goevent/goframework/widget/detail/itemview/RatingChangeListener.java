/*
 * Shows a GORateItemView's submit button only while the rating is above zero, and copies each
 * rating change into the view's item.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.view.View;
import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final GORateItemView rateItemView;

    RatingChangeListener(GORateItemView rateItemView) {
        this.rateItemView = rateItemView;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (rating > 0) {
            rateItemView.submitButton.setVisibility(View.VISIBLE);
        } else {
            rateItemView.submitButton.setVisibility(View.GONE);
        }
        // Rounded to the nearest int, so 3.5 stars stores 4.
        rateItemView.item.setRatingValue(Math.round(rating));
    }
}
