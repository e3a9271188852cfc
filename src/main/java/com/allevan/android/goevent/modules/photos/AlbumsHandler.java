/*
 * Turns the server's album array into rows of MultimediaContract.Albums through a ContentResolver.
 * Each album is first updated by its goevent_id and inserted only when no row matched; afterwards
 * every row whose goevent_id is absent from the array is deleted. The static getString and getInt
 * readers are also used by PhotosHandler. They turn a missing or JSON null field into "" or 0, so
 * a partial object still yields a full row.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses the album list the photo server sends, a JSON array in display order of {"id", "title",
 * "subtitle", "image_url", "nb_photos", "can_comment": 0|1, "can_upload": 0|1}, into
 * MultimediaContract.Albums. An album keeps its row (and so its _id) from one sync to the next;
 * albums the server no longer lists are removed.
 */
class AlbumsHandler {

    void parseAndApply(InputStream content, ContentResolver resolver) throws IOException {
        // getAsJsonArray throws IllegalStateException when the top-level value is not an array,
        // before any row is touched.
        JsonArray albums = JsonParser.parseReader(new InputStreamReader(content, StandardCharsets.UTF_8)).getAsJsonArray();

        // Collects the ids seen in this answer for the delete after the loop. A duplicate id is
        // listed twice, which does not change the NOT IN result.
        List<String> goeventIds = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            JsonObject album = albums.get(i).getAsJsonObject();
            String goeventId = getString(album, "id");
            goeventIds.add(goeventId);

            ContentValues values = new ContentValues();
            values.put("goevent_id", goeventId);
            values.put("title", getString(album, "title"));
            values.put("subtitle", getString(album, "subtitle"));
            values.put("image_url", getString(album, "image_url"));
            values.put("nb_photos", getInt(album, "nb_photos"));
            values.put("can_comment", getInt(album, "can_comment"));
            values.put("can_upload", getInt(album, "can_upload"));
            // The array index, so the first album gets 0 and the third gets 2, whatever order the
            // rows had before.
            values.put("sort_order", i);
            // Updating first keeps an existing album's row. Insert runs only when no row had this
            // goevent_id. With a duplicate id in the array, the later entry overwrites the row the
            // earlier one wrote.
            if (resolver.update(MultimediaContract.Albums.CONTENT_URI, values, "goevent_id = ?", new String[]{goeventId}) == 0) {
                resolver.insert(MultimediaContract.Albums.CONTENT_URI, values);
            }
        }

        // An empty answer keeps no album, so every row is deleted without building an empty IN
        // list.
        if (goeventIds.isEmpty()) {
            resolver.delete(MultimediaContract.Albums.CONTENT_URI, null, null);
        } else {
            // One placeholder per id, e.g. three ids give "?,?,?", so the ids are bound as
            // arguments rather than written into the SQL.
            String placeholders = TextUtils.join(",", Collections.nCopies(goeventIds.size(), "?"));
            resolver.delete(MultimediaContract.Albums.CONTENT_URI, "goevent_id NOT IN (" + placeholders + ")",
                    goeventIds.toArray(new String[0]));
        }
    }

    static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // A missing or null field gives "". A number is returned as its text.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    static int getInt(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // A missing or null field gives 0. Gson also parses a string such as "12" here.
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }
}
