package com.allevan.android.goevent.root.mobile;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.allevan.android.goevent.gcframework.util.GCSingleClickListener;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;

class RightMenuSponsorClickListener extends GCSingleClickListener {

    final RightMenuFragment fragment;

    RightMenuSponsorClickListener(RightMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSingleClick(View view) {
        // The text is read through the fragment's activity field, while the helpers get
        // fragment.getContext().
        String urlSponsor = GOTextManager.from(fragment.activity).getString(100516);
        Intent intent;

        try {
            if (urlSponsor.startsWith("internal://")) {
                // When the internal link is not available nothing starts, but the metric is still
                // sent.
                if (GOInternalUrlHelper.isAvailable(fragment.getContext(), urlSponsor)) {
                    intent = GOInternalUrlHelper.getIntent(fragment.getContext(), urlSponsor);
                    fragment.activity.startActivity(intent);
                }
            } else {
                intent = GOIntentHelper.getUrlIntent(fragment.getContext(), urlSponsor);
                fragment.activity.startActivity(intent);
            }
            // Sent only after the start call returns without throwing.
            GOMetricsManager.from(view.getContext()).sendEvent("sponsor_right_menu", "clic", null, null);
        } catch (Exception e) {
            // Logs under the same tag as the left menu listener, so sponsor failures from both
            // menus appear together.
            Log.e(LeftMenuFragment.class.getSimpleName(), "Error opening sponsor link", e);
        }
    }
}
