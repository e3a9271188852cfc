/*
 * On a click, sets the fragment's activity result to RESULT_OK and then finishes that activity, so
 * a caller that started it for a result receives a positive answer.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.view.View;

class AcceptTermsClickListener implements View.OnClickListener {

    final TermsOfUseFragment fragment;

    AcceptTermsClickListener(final TermsOfUseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        this.fragment.getActivity().setResult(Activity.RESULT_OK);
        this.fragment.getActivity().finish();
    }
}
