/*
 * Submits the bar's current rating for the item's type and object id through the rating manager,
 * then locks the row into its submitted state.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;

class SubmitClickListener implements View.OnClickListener {
    final GORateItemView rateItemView;

    SubmitClickListener(GORateItemView rateItemView) {
        this.rateItemView = rateItemView;
    }

    @Override
    public void onClick(View v) {
        GORatingManager.from(rateItemView.getContext()).submitRating(rateItemView.item.getType(),
                rateItemView.item.getObjectId(),
                Math.round(rateItemView.ratingBar.getRating()));
        // This is the same end state that setObject produces for a locally submitted item.
        rateItemView.ratingBar.setIsIndicator(true);
        rateItemView.submitButton.setVisibility(View.GONE);
        rateItemView.stateTextView.setText(GOTextManager.from(rateItemView.getContext()).
                getString(51564));
    }
}
