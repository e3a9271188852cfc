/*
 * Shows one rating row for a GORateItem: a state label, a rating bar and a submit button. The
 * constructor inflates the layout and wires the bar and the button to RatingChangeListener and
 * SubmitClickListener, which reach back into this view's package-visible fields. setObject binds
 * an item and sets the bar, label and button from the item's stored rating and its
 * local-submission flag. It must run before the user touches the bar or the button, since both
 * listeners dereference item.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;
import com.allevan.android.goevent.goframework.widget.detail.item.GORateItem;

public class GORateItemView extends LinearLayout {

    /*1 UI-components */
    TextView stateTextView;
    /**
     * These fields and item are package-visible so the listener classes in this package can read
     * and change them.
     */
    RatingBar ratingBar;
    Button submitButton;
    //Private variables
    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingChangeListener(this);

    private OnClickListener submitClickListener = new SubmitClickListener(this);

    /*3 data */
    GORateItem item;

    public GORateItemView(Context context) {
        this(context, null);
    }

    public GORateItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GORateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        //inflate view
        inflate(getContext(), R.layout.details_rate_list_item, this);

        /*1 Find UI-components */
        stateTextView = (TextView) findViewById(R.id.rate_state_text_view);
        ratingBar = (RatingBar) findViewById(R.id.rate_bar);
        // The listener fields are already set here because field initializers run after the super
        // constructor and before initViews.
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(submitClickListener);

        /*2 Add basic behaviours */
        submitButton.setText(GOTextManager.from(getContext()).getString(51566));
        submitButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(submitButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
    }

    public void setObject(GORateItem item) {
        // Assigned before setRating so that any rating callback writes into the new item rather
        // than the previous one.
        this.item = item;
        int ratingValue = this.item.getRatingValue();
        ratingBar.setRating(ratingValue);

        int stringId;
        // A locally submitted item turns the bar into a read-only indicator; otherwise the user
        // may change it.
        if (this.item.isSubmittedLocally()) {
            stringId = 51564;
            ratingBar.setIsIndicator(true);
        } else {
            stringId = 51565;
            ratingBar.setIsIndicator(false);
        }
        stateTextView.setText(GOTextManager.from(getContext()).getString(stringId));

        // The button shows only for an unsubmitted item whose rating differs from the no-rating
        // default, and this overrides any visibility the rating listener set during setRating.
        submitButton.setVisibility(
                (ratingValue!= Rating.NO_RATING_DEFAULT_VALUE && !this.item.isSubmittedLocally()) ?
                        VISIBLE : GONE);
    }
}
