/*
 * Closes the modal activity by calling finish on it whenever the attached view is clicked.
 */
package com.allevan.android.goevent.goframework;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {

    final GOBlurModalOneFragmentActivity activity;

    FinishOnClickListener(GOBlurModalOneFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
