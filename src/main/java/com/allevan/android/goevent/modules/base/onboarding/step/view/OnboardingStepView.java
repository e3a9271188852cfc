package com.allevan.android.goevent.modules.base.onboarding.step.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment;

/**
 * The page of an onboarding step (layout onboarding_step): a title, a body, and a positive, a
 * negative and an info button. Subclasses give the button texts and fill the title and the body
 * in setUpInitialView; a button without a text is hidden. Positive and negative clicks go to the
 * step fragment, the info click to the view.
 */
public class OnboardingStepView extends FrameLayout {

    private final OnboardingStepFragment parentFragment;
    private TextView titleTextView;
    private LinearLayout bodyContainerLayout;
    private Button positiveButton;
    private Button negativeButton;
    private Button infoButton;

    public OnboardingStepView(OnboardingStepFragment parentFragment) {
        super(parentFragment.requireContext());
        this.parentFragment = parentFragment;
    }

    public OnboardingStepFragment getParentFragment() {
        return parentFragment;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public LinearLayout getBodyContainerLayout() {
        return bodyContainerLayout;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public String getPositiveButtonText() {
        return null;
    }

    public String getNegativeButtonText() {
        return null;
    }

    public String getInfoButtonText() {
        return null;
    }

    /**
     * Name of a design image shown at the start of the positive button.
     */
    public String getPositiveButtonImage() {
        return null;
    }

    /**
     * Inflates the step layout into this view, lets the subclass set it up, then sets the buttons,
     * whose texts may depend on that set-up.
     */
    public void inflateOnboardingView() {
        removeAllViews();
        inflate(getContext(), R.layout.onboarding_step, this);
        titleTextView = findViewById(R.id.onboarding_title);
        bodyContainerLayout = findViewById(R.id.onboarding_body);
        positiveButton = findViewById(R.id.onboarding_positive_button);
        negativeButton = findViewById(R.id.onboarding_negative_button);
        infoButton = findViewById(R.id.onboarding_info_button);
        setUpInitialView();

        setUpButton(positiveButton, getPositiveButtonText(), new PositiveClickListener(this));
        setUpButton(negativeButton, getNegativeButtonText(), new NegativeClickListener(this));
        setUpButton(infoButton, getInfoButtonText(), new InfoClickListener(this));
        String image = getPositiveButtonImage();
        Drawable drawable = image != null ? GOImageManager.from(getContext()).getDesignDrawable(image) : null;
        positiveButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setUpInitialView() {
        int textColor = GOColorManager.from(getContext()).getColor("onboarding_main_color");
        titleTextView.setTextColor(textColor);
        TextView bodyTextView = findViewById(R.id.onboarding_body_text);
        if (bodyTextView != null) {
            bodyTextView.setTextColor(textColor);
        }
    }

    /**
     * Info button click; a step that shows the button says what it does.
     */
    public void onInfoButtonClicked() {
    }

    private static void setUpButton(Button button, String text, OnClickListener listener) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        button.setOnClickListener(listener);
    }
}
