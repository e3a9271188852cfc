/*
 * Describes one playable track: its source type and the extra URL it was built from, which also
 * fix its session id, plus settable track, album, artist and image metadata. Equality and hashing
 * use only the type, extra URL, artist name and track name, so items that differ only in images or
 * ids compare equal. writeToParcel and the package-private Parcel constructor write and read the
 * same fields in the same order, and TrackItemCreator calls that constructor.
 */
package com.allevan.android.goevent.goframework.audio;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

public class GOAudioTrackItem implements Parcelable {

    /**
     * Set once, from extraURL by GOAudioUtils.getSessionID or as read from a parcel, and sent as
     * the session id in status notifications.
     */
    private final int sessionId;
    private long trackId;
    private String trackName;

    private long trackDurationAsLong;

    private long albumId;
    private String artistName;
    private String albumName;

    private String trackUrl;
    /**
     * Required and immutable; it seeds the session id and is part of equality.
     */
    private final String extraURL;

    private String albumThumbnailURL;
    private String albumImageURL;
    private String artistThumbnailURL;
    private String artistImageURL;
    private String shareURL;

    private int extraFlags;

    private GOAudioConstants.AudioType audioType;
    /**
     * Reused by getTrackDuration, which refills this one buffer on each call.
     */
    private final StringBuilder durationBuilder = new StringBuilder();

    /**
     * A null type or extraUrl throws IllegalArgumentException; an empty extraUrl is accepted and
     * still passed to getSessionID.
     */
    public GOAudioTrackItem(GOAudioConstants.AudioType type, String extraUrl) {
        if(type == null || extraUrl == null) {
            throw new IllegalArgumentException("Bad arguments");
        }
        this.audioType = type;
        this.extraURL = extraUrl;
        this.sessionId = GOAudioUtils.getSessionID(extraUrl);
    }

    @Override
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        }
        if(o instanceof GOAudioTrackItem) {
            GOAudioTrackItem otherTrack = (GOAudioTrackItem) o;
            // Identity is type, extraURL, artist name and track name. A null name matches only
            // another null name.
            return (otherTrack.getAudioType() == this.audioType
                    && TextUtils.equals(otherTrack.getExtraURL(), this.extraURL)
                    && TextUtils.equals(otherTrack.getArtistName(), this.artistName)
                    && TextUtils.equals(otherTrack.getTrackName(), this.trackName));
        }
        // Reached only for objects of another type; Object.equals compares identity, so this
        // returns false.
        return super.equals(o);
    }

    /**
     * Combines the same four fields as equals with a 31 multiplier, a null field counting as 0, so
     * equal items share a hash.
     */
    @Override
    public int hashCode() {
        int result = audioType != null ? audioType.hashCode() : 0;
        result = 31 * result + (extraURL != null ? extraURL.hashCode() : 0);
        result = 31 * result + (artistName != null ? artistName.hashCode() : 0);
        result = 31 * result + (trackName != null ? trackName.hashCode() : 0);
        return result;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long id) {
        this.albumId = id;
    }

    public String getAlbumImageURL() {
        return albumImageURL;
    }

    public void setAlbumImageURL( String albumImageURL ) {
        this.albumImageURL = albumImageURL;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName( String albumName ) {
        this.albumName = albumName;
    }

    public String getAlbumThumbnailURL() {
        return albumThumbnailURL;
    }

    public void setAlbumThumbnailURL( String albumThumbnailURL ) {
        this.albumThumbnailURL = albumThumbnailURL;
    }

    public String getArtistImageURL() {
        return artistImageURL;
    }

    public void setArtistImageURL( String artistImageURL ) {
        this.artistImageURL = artistImageURL;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName( String artistName ) {
        this.artistName = artistName;
    }

    public String getArtistThumbnailURL() {
        return artistThumbnailURL;
    }

    public void setArtistThumbnailURL( String artistThumbnailURL ) {
        this.artistThumbnailURL = artistThumbnailURL;
    }

    public GOAudioConstants.AudioType getAudioType() {
        return audioType;
    }

    public String getExtraURL() {
        return extraURL;
    }

    /**
     * Album thumbnail unless null or empty, else artist thumbnail, which may itself be null.
     */
    public String getImageThumbnailURL() {
        return !TextUtils.isEmpty(albumThumbnailURL) ? albumThumbnailURL : artistThumbnailURL;
    }

    /**
     * Tries album image, then artist image, then album thumbnail; for example an empty album image
     * with a set artist image gives the artist image, and the last fallback is returned even if
     * empty.
     */
    public String getImageURL() {
        return !TextUtils.isEmpty(albumImageURL)
                ? albumImageURL
                : (!TextUtils.isEmpty(artistImageURL))
                    ? artistImageURL
                    : albumThumbnailURL;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    /**
     * Clears the shared builder, lets GOAudioUtils.computeDuration append the formatted duration,
     * and returns a new String.
     */
    public String getTrackDuration() {
        durationBuilder.setLength(0);
        GOAudioUtils.computeDuration(durationBuilder, trackDurationAsLong);
        return durationBuilder.toString();
    }

    /**
     * Stores the raw value that getTrackDuration formats and getTrackDurationAsLong returns
     * unchanged.
     */
    public void setTrackDuration( long trackDurationAsMilliseconds ) {
        this.trackDurationAsLong = trackDurationAsMilliseconds;
    }

    public long getTrackDurationAsLong() {
        return trackDurationAsLong;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId( long id ) {
        this.trackId = id;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName( String trackName ) {
        this.trackName = trackName;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl( String url ){
        this.trackUrl = url;
    }

    /**
     * Delegates to the type's radio flag, so the live and Deezer live types count as live.
     */
    public boolean isLiveItem() {
        return audioType.isRadio();
    }

    /**
     * Locale.US keeps the session id digits independent of the device locale; null fields print as
     * empty strings.
     */
    @Override
    public String toString(){
        return String.format( Locale.US,
                "sessionId:%d - mExtraUrl:%s - mAudioType:%s - mArtistName: %s - albumName_: %s - trackName: %s",
                sessionId,
                extraURL == null ? "" : extraURL,
                audioType != null ? audioType.toString() : "",
                artistName == null ? "" : artistName,
                albumName == null ? "" : albumName,
                trackName == null ? "" : trackName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the read order of the Parcel constructor; changing one side alone shifts every
     * later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt( this.sessionId );
        dest.writeLong( this.trackId );
        dest.writeString( this.trackName );
        dest.writeString( this.trackUrl );
        dest.writeLong( this.trackDurationAsLong );
        dest.writeString( this.albumName );
        dest.writeString( this.artistName );
        dest.writeString( this.albumImageURL );
        dest.writeString( this.albumThumbnailURL );
        dest.writeString( this.artistImageURL );
        dest.writeString( this.artistThumbnailURL );
        dest.writeString( this.extraURL );
        // The enum goes through Java serialization and comes back through readSerializable with a
        // cast.
        dest.writeSerializable( this.audioType );
        dest.writeInt( this.extraFlags );
    }

    public static final Parcelable.Creator<GOAudioTrackItem> CREATOR = new TrackItemCreator();

    /**
     * Restores sessionId as written rather than recomputing it, and skips the public constructor's
     * null checks.
     */
    GOAudioTrackItem(Parcel in ) {
        this.sessionId = in.readInt();
        this.trackId = in.readLong();
        this.trackName = in.readString();
        this.trackUrl = in.readString();
        this.trackDurationAsLong = in.readLong();
        this.albumName = in.readString();
        this.artistName = in.readString();
        this.albumImageURL = in.readString();
        this.albumThumbnailURL = in.readString();
        this.artistImageURL = in.readString();
        this.artistThumbnailURL = in.readString();
        this.extraURL = in.readString();
        this.audioType = (GOAudioConstants.AudioType) in.readSerializable();
        this.extraFlags = in.readInt();
    }
}
