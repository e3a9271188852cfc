package com.allevan.android.goevent.root;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;

class InterstitialAdClickListener implements View.OnClickListener {
    final GOHomeActivity.State state;
    final String link;

    InterstitialAdClickListener(GOHomeActivity.State state, String link) {
        this.state = state;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = null;
            // An internal link that GOInternalUrlHelper reports unavailable leaves intent null, so
            // nothing opens and no metric is sent.
            if (link.startsWith("internal://")) {
                if (GOInternalUrlHelper.isAvailable(state.activity, link)) {
                    intent = GOInternalUrlHelper.getIntent(state.activity, link);
                }
            } else {
                intent = GOIntentHelper.getUrlIntent(state.activity, link);
            }
            if (intent != null) {
                // Removing first leaves only one pending run, one second from now.
                state.handler.removeCallbacks(state.adDisplayTimer);
                state.handler.postDelayed(state.adDisplayTimer, 1000);
                state.currentState = 4;
                state.activity.startActivity(intent);
                GOMetricsManager.from(state.activity).sendEvent("feature_ad", "clic", String.valueOf(state.ad.getId()), null);
            }
        } catch (Exception e) {
            Log.e(GOHomeActivity.class.getSimpleName(), "Error opening ad link", e);
        }
    }
}
