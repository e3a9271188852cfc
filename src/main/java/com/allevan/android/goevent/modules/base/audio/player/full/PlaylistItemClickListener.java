/*
 * Starts playback from a tapped playlist row by passing the fragment's track list, the tapped
 * position and the fragment's arguments to the audio manager.
 */
package com.allevan.android.goevent.modules.base.audio.player.full;

import android.view.View;
import android.widget.AdapterView;

final class PlaylistItemClickListener implements AdapterView.OnItemClickListener {

    private final AudioPlayerFullFragment fragment;

    PlaylistItemClickListener(AudioPlayerFullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is passed as-is next to trackItems, so the list's row order must match that
        // list.
        fragment.getAudioManager().playItems(fragment.trackItems, position,
                fragment.getArguments());
    }

}
