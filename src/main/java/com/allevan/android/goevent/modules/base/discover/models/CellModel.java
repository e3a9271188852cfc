package com.allevan.android.goevent.modules.base.discover.models;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;

import java.util.Date;

/**
 * A discover cell: an event, artist, show or venue (type is its object type). A headliner (a row
 * with a sort order) is its own view type. playerButtonStatus: 0 stopped, 1 playing, 2 loading,
 * 3 error.
 */
public class CellModel extends Model {

    public int type;
    public String photoSuffix;
    public String title;
    public String subtitle;
    public boolean isHeadliner;
    public int onAir;
    public Date startDate;
    public Date startDateTime;
    public int tagColor;
    public String audioUrl;
    public GOAudioConstants.AudioType audioType;
    public int playerButtonStatus;

    @Override
    public int getModelType() {
        return isHeadliner ? 3 : 1;
    }
}
