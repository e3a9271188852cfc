/*
 * On a click, sets the fragment's activity result to RESULT_CANCELED and then finishes that
 * activity, so a caller that started it for a result receives a refusal.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.view.View;

class DeclineTermsClickListener implements View.OnClickListener {

    final TermsOfUseFragment fragment;

    DeclineTermsClickListener(final TermsOfUseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        this.fragment.getActivity().setResult(Activity.RESULT_CANCELED);
        this.fragment.getActivity().finish();
    }
}
