package com.allevan.android.goevent.root.mobile;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.modules.base.audio.player.bottom.AudioPlayerBottomFragment;

/**
 * The popup of the menu bar's audio player button: the player controls (an
 * AudioPlayerBottomFragment), refreshed each time the popup opens.
 */
class AudioPlayerPopup extends GCPopup {

    AudioPlayerPopup(FragmentActivity activity) {
        super(activity);
        FrameLayout container = new FrameLayout(activity);
        // The fragment container needs an id of its own, unique in the activity.
        container.setId(View.generateViewId());
        setContentView(container);

        AudioPlayerBottomFragment playerFragment = new AudioPlayerBottomFragment();
        setPopupListener(playerFragment);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), playerFragment)
                .commitAllowingStateLoss();
    }
}
