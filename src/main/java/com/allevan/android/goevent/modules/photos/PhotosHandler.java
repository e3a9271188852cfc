/*
 * Builds one row per photo in the server's array, then replaces the album's photos. It deletes
 * every row under the album's photos URI and bulk-inserts the new ones in a second call. The array
 * order becomes sort_order. Fields are read through AlbumsHandler's helpers, so a missing field
 * gives "" or 0.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Parses the pictures of one album the photo server sends, a JSON array in display order of {"id",
 * "title", "author", "datetime": "YYYY-MM-DD HH:MM:SS", "thumbnail_url", "image_url"}, into
 * MultimediaContract.Photos for the album's _id; they replace the album's earlier photos.
 */
class PhotosHandler {

    /**
     * Selects the album-scoped URI that both the delete and the insert use.
     */
    private final int albumId;

    PhotosHandler(int albumId) {
        this.albumId = albumId;
    }

    void parseAndApply(InputStream content, ContentResolver resolver) throws IOException {
        JsonArray photos = JsonParser.parseReader(new InputStreamReader(content, StandardCharsets.UTF_8)).getAsJsonArray();

        ContentValues[] rows = new ContentValues[photos.size()];
        for (int i = 0; i < photos.size(); i++) {
            JsonObject photo = photos.get(i).getAsJsonObject();
            ContentValues values = new ContentValues();
            // The photo id is stored as an int, while the album id is kept as text; a missing id
            // becomes 0.
            values.put("goevent_id", AlbumsHandler.getInt(photo, "id"));
            values.put("thumbnail_url", AlbumsHandler.getString(photo, "thumbnail_url"));
            values.put("image_url", AlbumsHandler.getString(photo, "image_url"));
            values.put("title", AlbumsHandler.getString(photo, "title"));
            values.put("datetime", AlbumsHandler.getString(photo, "datetime"));
            values.put("author", AlbumsHandler.getString(photo, "author"));
            values.put("sort_order", i);
            rows[i] = values;
        }

        Uri uri = MultimediaContract.Photos.buildPhotosForAlbumUri(albumId);
        // All rows are built before this delete, so a parse error or a malformed photo throws
        // before anything is removed. An empty array leaves the album with no photos.
        resolver.delete(uri, null, null);
        resolver.bulkInsert(uri, rows);
    }
}
