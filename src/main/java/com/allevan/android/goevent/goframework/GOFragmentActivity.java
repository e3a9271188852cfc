package com.allevan.android.goevent.goframework;

import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

/**
 * An activity that is a screen of its own (search, photos): its view is reported to the metrics
 * each time it is shown, unless getMetricsViewName() is "NO_ANALYTICS". The answers to permission
 * prompts go to the PermissionHelper that asked.
 */
public abstract class GOFragmentActivity extends GCFragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        String viewName = getMetricsViewName();
        if (viewName != null && !"NO_ANALYTICS".equals(viewName)) {
            GOMetricsManager.from(this).sendView(viewName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
