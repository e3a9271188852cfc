// Part of the local stand-in for the app's own servers (see LocalServer): the account server's
// users (known by the Facebook user id inside auth_token, numbered by upid), their favourites,
// friends, friends-finder positions and music likes. Callers hold the server's lock.
package com.allevan.android.goevent.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class AccountStore {

    static final class Favorite {
        final int type;
        final int id;
        /** Time of the last action on it, server clock, ms. */
        long time;
        boolean added;

        Favorite(int type, int id) {
            this.type = type;
            this.id = id;
        }
    }

    static final class User {
        final int upid;
        final String facebookId;
        String name = "";
        String picture = "";
        /** "1", "0" or null (never set: the app counts it as sharing). */
        String shareFavorites;
        /** By "type:id"; removed ones are kept so that an older add does not bring them back. */
        final Map<String, Favorite> favorites = new LinkedHashMap<>();
        final Set<String> friends = new LinkedHashSet<>();
        Double latitude;
        Double longitude;
        long locationTime;
        final List<String> likes = new ArrayList<>();

        User(int upid, String facebookId) {
            this.upid = upid;
            this.facebookId = facebookId;
        }
    }

    private final Map<String, User> byFacebookId = new HashMap<>();
    private final Map<Integer, User> byUpid = new HashMap<>();
    private int nextUpid = 1;

    User user(String facebookId) {
        User user = byFacebookId.get(facebookId);
        if (user == null) {
            user = new User(nextUpid++, facebookId);
            byFacebookId.put(facebookId, user);
            byUpid.put(user.upid, user);
        }
        return user;
    }

    User byUpid(String upid) {
        try {
            return byUpid.get(Integer.valueOf(upid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The Facebook user id inside auth_token (Base64 of {"user_id", "access_token", "app_id"},
     * as GOAccountManager writes it); null when it is not one.
     */
    static String facebookId(String authToken) {
        if (authToken == null || authToken.isEmpty()) {
            return null;
        }
        try {
            String json = new String(Base64.getMimeDecoder().decode(authToken), StandardCharsets.UTF_8);
            JsonElement userId = JsonParser.parseString(json).getAsJsonObject().get("user_id");
            return userId == null || userId.isJsonNull() ? null : userId.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Login answer: {"upid": int, "share_favorites": "1" | "0" | null}. */
    static JsonObject loginAnswer(User user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("upid", user.upid);
        answer.addProperty("share_favorites", user.shareFavorites);
        return answer;
    }

    /**
     * Applies the actions of favourites/update ("data": [{object_id, object_type, delta (age in
     * s), is_favorite 0/1}]): per object, the latest action wins.
     */
    static void applyActions(User user, String data, long now) {
        if (data == null || data.isEmpty()) {
            return;
        }
        for (JsonElement element : JsonParser.parseString(data).getAsJsonArray()) {
            JsonObject action = element.getAsJsonObject();
            int type = action.get("object_type").getAsInt();
            int id = action.get("object_id").getAsInt();
            long time = now - (action.has("delta") ? action.get("delta").getAsLong() * 1000L : 0L);
            boolean added = action.get("is_favorite").getAsInt() != 0;
            setFavorite(user, type, id, added, time);
        }
    }

    static void setFavorite(User user, int type, int id, boolean added, long time) {
        Favorite favorite = user.favorites.get(type + ":" + id);
        if (favorite == null) {
            favorite = new Favorite(type, id);
            user.favorites.put(type + ":" + id, favorite);
        } else if (favorite.time > time) {
            return;
        }
        favorite.time = time;
        favorite.added = added;
    }

    /** The user's favourites: [{object_id, object_type, timestamp (server clock, s)}]. */
    static JsonArray favorites(User user) {
        JsonArray list = new JsonArray();
        for (Favorite favorite : user.favorites.values()) {
            if (favorite.added) {
                JsonObject item = new JsonObject();
                item.addProperty("object_id", favorite.id);
                item.addProperty("object_type", favorite.type);
                item.addProperty("timestamp", favorite.time / 1000L);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Favourites of the user's friends who share them (setting not "0"):
     * [{upid, user_id, name, picture, favorites: [as favorites()]}].
     */
    JsonArray friendsFavorites(User user) {
        JsonArray list = new JsonArray();
        for (String friendId : user.friends) {
            User friend = byFacebookId.get(friendId);
            if (friend == null || "0".equals(friend.shareFavorites)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("upid", friend.upid);
            item.addProperty("user_id", friend.facebookId);
            item.addProperty("name", friend.name);
            item.addProperty("picture", friend.picture);
            item.add("favorites", favorites(friend));
            list.add(item);
        }
        return list;
    }

    /**
     * Positions of the user's friends who have one, keyed by their upid, as
     * FriendsFinderManager.onFriendListRecieved reads them: {"<upid>": {latitude, longitude,
     * last_location_update ("yyyy-MM-dd'T'HH:mm:ss", GMT), name, picture}}.
     */
    JsonObject friendsPositions(User user) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonObject positions = new JsonObject();
        for (String friendId : user.friends) {
            User friend = byFacebookId.get(friendId);
            if (friend == null || friend.latitude == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("latitude", friend.latitude);
            item.addProperty("longitude", friend.longitude);
            item.addProperty("last_location_update", format.format(new Date(friend.locationTime)));
            item.addProperty("name", friend.name);
            item.addProperty("picture", friend.picture);
            positions.add(String.valueOf(friend.upid), item);
        }
        return positions;
    }

    /** Friendship goes both ways. */
    void setFriends(String facebookId, String... friendIds) {
        User user = user(facebookId);
        for (String friendId : friendIds) {
            user.friends.add(friendId);
            user(friendId).friends.add(facebookId);
        }
    }

    /** A JSON array of strings (form fields "likes", "favorites"); null when absent. */
    static List<String> stringList(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(element.getAsString());
        }
        return list;
    }
}
