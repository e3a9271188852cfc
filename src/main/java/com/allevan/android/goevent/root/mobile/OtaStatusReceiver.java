/*
 * Reacts to OTA status broadcasts. For types 0 and 1 it refreshes the activity's menus, fragments,
 * buttons and related setup. When the update is flagged finished, it calls startStopIfNeeded on
 * the colocator manager.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.manager.GOColocatorManager;

class OtaStatusReceiver extends BroadcastReceiver {
    final MainMobileActivity activity;

    OtaStatusReceiver(MainMobileActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type extra yields -1, which matches no case, so the refresh is skipped but the
        // finished check still runs.
        int otaType = intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE",
                -1);
        // A missing finished flag defaults to false, which leaves the colocator untouched.
        boolean otaFinished = intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED",
                false);

        // type 0 additionally sets up analytics, then falls through to the common refresh
        switch (otaType) {
            case 0:
                activity.setupSegmentIO();
            case 1:
                activity.setupDrawerMenus();
                activity.refreshMenuIcons();
                activity.refreshFragmentsAfterOTA();
                activity.updateWhatsOnButton();
                activity.initCrashlytics();
                activity.updateFanJourney(true);
        }

        if (otaFinished) {
            GOColocatorManager.from(activity.getApplication()).startStopIfNeeded(activity);
        }
    }
}
