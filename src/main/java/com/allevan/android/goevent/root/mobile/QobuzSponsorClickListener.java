package com.allevan.android.goevent.root.mobile;

import android.util.Log;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;

class QobuzSponsorClickListener implements View.OnClickListener {

    final MainMobileActivity activity;

    QobuzSponsorClickListener(MainMobileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String url = GOTextManager.from(activity.getApplicationContext()).getString(503003);
        // The popup is hidden before the launch attempt, so it closes even when the link fails to
        // open.
        activity.streamingPopupView.setVisibility(View.INVISIBLE);
        try {
            if (url.startsWith("internal://")) {
                if (GOInternalUrlHelper.isAvailable(activity.getApplicationContext(), url)) {
                    activity.startActivity(GOInternalUrlHelper.getIntent(activity.getApplicationContext(), url));
                }
            } else {
                activity.startActivity(GOIntentHelper.getUrlIntent(activity.getApplicationContext(), url));
            }
        } catch (Exception e) {
            Log.e(MainMobileActivity.class.getSimpleName(), "Error opening streaming qobuz sponsor link", e);
        }
    }

}
