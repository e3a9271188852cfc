package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;

class BatteryChargingLinkClickListener implements DialogInterface.OnClickListener {
    final MainMobileActivity activity;
    final Context context;

    BatteryChargingLinkClickListener(MainMobileActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String link = GOConfigManager.from(context).getString("batterycharging_link");
        try {
            if (link.startsWith("internal://")) {
                if (GOInternalUrlHelper.isAvailable(context, link)) {
                    context.startActivity(GOInternalUrlHelper.getIntent(context, link));
                }
            } else {
                context.startActivity(GOIntentHelper.getUrlIntent(context, link));
            }
            // Sent after either branch, even when an internal link was unavailable and nothing
            // started. It is skipped if an exception was thrown first.
            GOMetricsManager.from(context).sendEvent("battery_pop_up", "clic", null, null);
        } catch (Exception e) {
            Log.e(LeftMenuFragment.class.getSimpleName(), "Error opening sponsor link", e);
        }
    }
}
