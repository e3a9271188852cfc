/*
 * Dialog button handler that opens the Deezer play URL from GOApps in an ACTION_VIEW intent, then
 * records a partner redirect event.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOApps;

final class DeezerPlayRedirectListener implements DialogInterface.OnClickListener {

    final Context context;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOApps.Companion.getDeezerPlayUtmUrl(context)));
        context.startActivity(intent);
        // If no app can handle the intent, startActivity throws ActivityNotFoundException and this
        // event is not sent.
        GOMetricsManager.from(context).sendEvent("partner", "deezer", "/redirect_store/from_popup_firstlogin", null);
    }

    DeezerPlayRedirectListener(final Context context) {
        this.context = context;
    }
}
