package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URIs and columns of the photo albums and their photos, served by MultimediaProvider.
 */
public final class MultimediaContract {

    public static final String CONTENT_AUTHORITY = "com.allevan.android.goevent.provider.multimedia";

    static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    static final String PATH_ALBUMS = "albums";
    static final String PATH_PHOTOS = "photos";

    private MultimediaContract() {
    }

    /**
     * Columns: _id, goevent_id, title, subtitle, image_url, nb_photos, can_comment, can_upload,
     * sort_order.
     */
    public static final class Albums implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALBUMS).build();

        private Albums() {
        }
    }

    /**
     * Columns: _id, album_id (the album's _id), goevent_id, thumbnail_url, image_url, title,
     * datetime, author, sort_order.
     */
    public static final class Photos implements BaseColumns {
        public static final String ALBUM_ID = "album_id";

        private Photos() {
        }

        /**
         * The photos of one album, for example content://…/albums/3/photos. Rows inserted there
         * belong to that album.
         */
        public static Uri buildPhotosForAlbumUri(int albumId) {
            return Albums.CONTENT_URI.buildUpon().appendPath(String.valueOf(albumId)).appendPath(PATH_PHOTOS).build();
        }
    }
}
