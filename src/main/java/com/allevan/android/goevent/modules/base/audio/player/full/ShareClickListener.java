/*
 * Shares the current track to Facebook and records the share in metrics. On a click it takes the
 * current track from the view model's audio manager and opens a share dialog with the track's
 * share URL. It then sends a social metric and a user event named share, both tagged with the
 * view's metrics name. With no manager or no current track the click does nothing.
 */
package com.allevan.android.goevent.modules.base.audio.player.full;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

final class ShareClickListener implements View.OnClickListener {

    private final BasicFullPlayerViewModel viewModel;

    ShareClickListener(BasicFullPlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(View v) {
        GOAudioManager audioManager = viewModel.getAudioManager();
        GOAudioTrackItem currentTrack = audioManager != null ? audioManager.getCurrentTrack() :
                null;
        if (currentTrack != null) {
            String shareUrl = currentTrack.getShareURL();

            ShareDialog shareDialog = new ShareDialog(viewModel.getActivity());
            ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(
                    Uri.parse(shareUrl)).build();
            shareDialog.show(linkContent);

            // Live items are reported as radio shares and all others as track shares. The same
            // action string feeds both metric calls.
            String action =
                    currentTrack.isLiveItem() ? "share_radio" : "share_track";
            GOMetricsManager.from(viewModel.getActivity()).sendSocial(
                    "facebook", action, viewModel.getMetricsViewName());

            Bundle bundle = new Bundle();
            bundle.putString("event_service", "facebook");
            // The user event's type is not the raw action but the share type that GOMetricsManager
            // derives from it.
            bundle.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction(action));
            bundle.putString("event_identifier", viewModel.getMetricsViewName());
            GOMetricsManager.from(viewModel.getActivity()).sendUserEvent("share", bundle);
        }
    }

}
