// Stand-in for the Deezer Android SDK (not served from Maven Central; it needs Deezer's sign-in
// and streaming service): a track, plain data that travels in intents and arguments.
package com.deezer.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a track as plain fields and writes it to a Parcel that CREATOR reads back in the same
 * order. An int flag of 1 or 0 goes before the artist and the album, so that a null one is skipped
 * on both sides.
 */
public class Track implements Parcelable {

    private final long id;
    private final String title;
    private final String link;
    private final Artist artist;
    private final Album album;
    private final String previewUrl;
    private final String stream;
    private final int duration;

    /** duration is in seconds; stream is the stream URL or "false". */
    public Track(long id, String title, String link, Artist artist, Album album, String previewUrl,
            String stream, int duration) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.artist = artist;
        this.album = album;
        this.previewUrl = previewUrl;
        this.stream = stream;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public Artist getArtist() {
        return artist;
    }

    public Album getAlbum() {
        return album;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getStream() {
        return stream;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(title);
        out.writeString(link);
        out.writeInt(artist != null ? 1 : 0);
        if (artist != null) {
            out.writeString(artist.getName());
            out.writeString(artist.getPictureUrl());
        }
        out.writeInt(album != null ? 1 : 0);
        if (album != null) {
            out.writeString(album.getTitle());
            out.writeString(album.getCoverUrl());
        }
        out.writeString(previewUrl);
        out.writeString(stream);
        out.writeInt(duration);
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            long id = in.readLong();
            String title = in.readString();
            String link = in.readString();
            Artist artist = in.readInt() == 1 ? new Artist(in.readString(), in.readString()) : null;
            Album album = in.readInt() == 1 ? new Album(in.readString(), in.readString()) : null;
            return new Track(id, title, link, artist, album, in.readString(), in.readString(), in.readInt());
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
