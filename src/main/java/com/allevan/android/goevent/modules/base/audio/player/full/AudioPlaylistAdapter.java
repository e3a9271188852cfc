/*
 * Feeds a ListView from a list of GOAudioTrackItem and reuses row views. Colours and the indicator
 * image are set only when a row is inflated. Each getView call then rewrites the texts and the
 * indicator's visibility. The indicator is worked out on every call from the audio manager's
 * current track and position, so redrawing the list is enough to move it.
 */
package com.allevan.android.goevent.modules.base.audio.player.full;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.List;

/**
 * Rows of the full player's playlist: track, artist and duration, with a mark on the track that
 * plays.
 */
public class AudioPlaylistAdapter extends BaseAdapter {

    private final Context context;
    private final List<GOAudioTrackItem> tracks;
    private final GOAudioManager audioManager;
    private final String playIndicatorDesign;

    public AudioPlaylistAdapter(Context context, List<GOAudioTrackItem> tracks, GOAudioManager audioManager, String playIndicatorDesign) {
        this.context = context;
        this.tracks = tracks;
        this.audioManager = audioManager;
        this.playIndicatorDesign = playIndicatorDesign;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return tracks != null ? tracks.size() : 0;
    }

    @Override
    public GOAudioTrackItem getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflation and styling happen only for a new row. A recycled convertView already carries
        // its colours and indicator image.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.audio_player_playlist_item, parent, false);
            GOColorManager colors = GOColorManager.from(context);
            ((TextView) view.findViewById(R.id.playlist_item_title)).setTextColor(colors.getColor("list_cell_title"));
            ((TextView) view.findViewById(R.id.playlist_item_subtitle)).setTextColor(colors.getColor("list_cell_text"));
            ((TextView) view.findViewById(R.id.playlist_item_duration)).setTextColor(colors.getColor("list_cell_text"));
            ((ImageView) view.findViewById(R.id.playlist_item_indicator)).setImageDrawable(GOImageManager.from(context).getDesignDrawable(playIndicatorDesign));
        }
        // Every text is rewritten here, because a recycled row still holds the previous track's
        // values.
        GOAudioTrackItem track = getItem(position);
        ((TextView) view.findViewById(R.id.playlist_item_title)).setText(track.getTrackName());
        ((TextView) view.findViewById(R.id.playlist_item_subtitle)).setText(track.getArtistName());
        ((TextView) view.findViewById(R.id.playlist_item_duration)).setText(track.getTrackDurationAsLong() > 0 ? track.getTrackDuration() : "");

        // The mark follows the queue: the row of the service's current track.
        boolean current = track.equals(audioManager.getCurrentTrack()) && audioManager.getPosition() == position;
        // Both tests are needed. Equality alone would mark every row of a track listed twice;
        // position alone could mark an unrelated track. INVISIBLE keeps the columns aligned.
        view.findViewById(R.id.playlist_item_indicator).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
