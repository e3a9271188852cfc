/*
 * Builds the newsletter step by adding two check box rows to the step view's body after the base
 * onCreateView has inflated it, newsletter first, and starts with the positive button disabled.
 * Each check box gets its own SubscribeClickListener holding this fragment. Both buttons end in
 * answer, which dispatches the two choices to the store as string custom values under fixed keys
 * and then calls stepDone. hasPermission looks only at whether the newsletter key is present, so
 * once any answer, yes or no, is stored the step is left out.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.onboarding.FansLivenationOnboardingStepView;
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView;
import com.allevan.android.goevent.modules.store.SetCustomValue;
import com.allevan.android.goevent.modules.store.StoreManager;
import com.allevan.android.goevent.modules.store.RootState;

/**
 * The partner's newsletter opt-in: a newsletter box and a partner offers box. Continue is enabled
 * while one of them is ticked. The answer goes to the user state as custom values, which the
 * partner reads; "No thanks" answers no to both.
 */
public class SubscribeOnboardingStepFragment extends OnboardingStepFragment {

    /**
     * Values are stored as the strings "true" or "false"; the presence of NEWSLETTER_KEY, not its
     * value, marks the step as answered.
     */
    static final String NEWSLETTER_KEY = "lne_newsletter";
    static final String PARTNER_KEY = "lne_partner_offers";

    /**
     * These hold the inflated row groups, not the check boxes; isChecked finds the box inside each
     * by R.id.checkbox. Both are set in onCreateView, so the button handlers rely on the view
     * having been created.
     */
    ViewGroup newsletterCheckBox;
    ViewGroup partnerCheckBox;

    @Override
    public boolean hasPermission(@NonNull Context context) {
        // A store with no state yet counts as unanswered, so the step is shown.
        RootState state = StoreManager.Companion.from(context).getStore().getState();
        return state != null && state.getCustomState().getCustom().containsKey(NEWSLETTER_KEY);
    }

    @NonNull
    @Override
    public String getMetricsViewName() {
        return "/onboarding/newsletter";
    }

    @Override
    protected OnboardingStepView createStepView() {
        return new FansLivenationOnboardingStepView(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // createStepView here never returns null, so the base onCreateView has already inflated
        // the step view and its body exists before the rows are added.
        LinearLayout body = stepView.getBodyContainerLayout();
        GOTextManager textManager = GOTextManager.from(getContext());
        newsletterCheckBox = addCheckBox(inflater, body, textManager.getString(501715));
        partnerCheckBox = addCheckBox(inflater, body, textManager.getString(501716));
        // Starts disabled, since neither box is ticked on a freshly built view.
        stepView.getPositiveButton().setEnabled(false);
        return view;
    }

    private ViewGroup addCheckBox(LayoutInflater inflater, LinearLayout body, String text) {
        // Inflating with attachToRoot false takes the body's layout params but returns the row
        // itself rather than the body; addView below is what attaches it.
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.onboarding_subscribe_checkbox, body, false);
        CheckBox checkBox = group.findViewById(R.id.checkbox);
        checkBox.setText(text);
        checkBox.setOnClickListener(new SubscribeClickListener(this));
        body.addView(group);
        return group;
    }

    @Override
    public void onPositiveButtonClicked() {
        // Unticked boxes still answer no: with only the partner box ticked this stores newsletter
        // "false" and partner "true".
        answer(isChecked(newsletterCheckBox), isChecked(partnerCheckBox));
    }

    @Override
    public void onNegativeButtonClicked() {
        answer(false, false);
    }

    private static boolean isChecked(ViewGroup group) {
        return ((CheckBox) group.findViewById(R.id.checkbox)).isChecked();
    }

    /**
     * Both values are written even when false, because presence of the key is what answers the
     * step. Without a step context nothing is stored, yet stepDone still moves on, and
     * hasPermission keeps reporting the step as unanswered.
     */
    private void answer(boolean newsletter, boolean partner) {
        Context context = getStepContext();
        if (context != null) {
            // String.valueOf turns the flag into "true" or "false", the only two values these keys
            // get from this step.
            StoreManager.Companion.from(context).getStore().dispatch(new SetCustomValue(NEWSLETTER_KEY, String.valueOf(newsletter)));
            StoreManager.Companion.from(context).getStore().dispatch(new SetCustomValue(PARTNER_KEY, String.valueOf(partner)));
        }
        stepDone();
    }
}
