/*
 * Login button handler for the streaming popup window: each click is delegated to a
 * streaming-service listener from AudioUtils and then logged as a partner metric.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.View;
import android.widget.PopupWindow;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;

class DeezerLoginClickListener implements View.OnClickListener {
    final MainMobileActivity activity;
    View.OnClickListener deezerListener;
    final PopupWindow window;

    DeezerLoginClickListener(MainMobileActivity a, PopupWindow w) {
        activity = a;
        window = w;
        // Built once per instance with an AudioConnectionListener that points back at this object,
        // so results can reach this popup's activity and window.
        deezerListener = AudioUtils.getStreamingServiceListener(this.activity, GOAudioConstants.AudioType.AudioTypeDeezerPlaylist, new AudioConnectionListener(this));
    }

    @Override
    public void onClick(View view) {
        deezerListener.onClick(view);
        // Sent right after delegation, whether or not the connection later succeeds.
        GOMetricsManager.from(activity).sendEvent("partner", "deezer", "/clic/popup_30sec/login", null);
    }
}
