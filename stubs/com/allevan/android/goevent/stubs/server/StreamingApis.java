// Part of the local stand-in (see LocalServer): the web APIs of the streaming services whose
// playlists the app loads (Deezer, Spotify, Tidal, Apple Music's iTunes lookup, Qobuz, SoundCloud)
// and podcast feeds. It serves only the playlists a test or the start command publishes
// (LocalServer.publishPlaylist) and the sample festival's radio and playlist, each in the shape of
// that API as the app's playlist services read it:
// - api.deezer.com: playlist/ID, album/ID (its tracks under tracks.data), artist/ID/top,
//   artist/ID/radio, radio/ID/tracks (under data); artist/ID, radio/ID (picture_big); user/me
//   (the user published for the request's access_token); unknown ids answer {"error": ...} as
//   Deezer does.
// - api.spotify.com/v1: playlists/ID/tracks, albums/ID, artists/ID/top-tracks, tracks/ID; 401
//   without a bearer token.
// - api.tidal.com/v1: albums/ID/tracks/, artists/ID/toptracks ({"items": [...]}); 401 without an
//   X-Tidal-Token header.
// - itunes.apple.com/lookup?id=ID&entity=song: the album or artist, then its songs.
// - www.qobuz.com/api.json/0.2: playlist/get, album/get, track/get (?KIND_id=ID&app_id=...); a
//   track's 30-s sample is in "sample_url" (a choice of this stand-in: the real API signs file URLs).
// - api.soundcloud.com/resolve?url=LINK: the set (kind "playlist") or track of the link.
// - podcast feeds: RSS 2.0 with iTunes tags at the feed's own address.
package com.allevan.android.goevent.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Published playlists are kept per service under a "kind:id" key, and handle picks the service by
 * the request's host, matches the path against that service's pattern and writes the JSON that
 * service's call would give. A host with no case of its own is looked up as a podcast feed under
 * host plus path. A later publish with the same service, kind and id replaces the earlier
 * playlist.
 */
final class StreamingApis {

    /** A playlist held for one service: kind (e.g. "playlist", "album", "artist"), id, title, tracks. */
    static final class Playlist {
        final String kind;
        final String id;
        final String title;
        final List<LocalServer.Track> tracks;

        Playlist(String kind, String id, String title, List<LocalServer.Track> tracks) {
            this.kind = kind;
            this.id = id;
            this.title = title;
            this.tracks = tracks;
        }
    }

    private static final Pattern DEEZER = Pattern.compile("/(playlist|album|artist|radio)/(\\d+)(/top|/radio|/tracks)?/?");
    private static final Pattern SPOTIFY = Pattern.compile("/v1/(playlists|albums|artists|tracks)/([^/]+)(/tracks|/top-tracks)?/?");
    private static final Pattern TIDAL = Pattern.compile("/v1/(albums|artists)/(\\d+)/(tracks|toptracks)/?");
    private static final Pattern QOBUZ = Pattern.compile("/api\\.json/0\\.2/(playlist|album|track)/get/?");

    /** Service name to "kind:id" to playlist. */
    private final Map<String, Map<String, Playlist>> held = new HashMap<>();
    /** Deezer users by access token. */
    private final Map<String, JsonObject> deezerUsers = new HashMap<>();

    void publishDeezerUser(String accessToken, JsonObject user) {
        deezerUsers.put(accessToken, user);
    }

    void publish(String service, String kind, String id, String title, List<LocalServer.Track> tracks) {
        held.computeIfAbsent(service, k -> new HashMap<>()).put(kind + ":" + id, new Playlist(kind, id, title, tracks));
    }

    private Playlist find(String service, String kind, String id) {
        return held.getOrDefault(service, new HashMap<>()).get(kind + ":" + id);
    }

    /** Answers the request if it is for one of the APIs; false otherwise. */
    boolean handle(Exchange ex) throws IOException {
        switch (ex.host) {
            case "api.deezer.com":
                deezer(ex);
                return true;
            case "api.spotify.com":
                spotify(ex);
                return true;
            case "api.tidal.com":
                tidal(ex);
                return true;
            case "itunes.apple.com":
                if (ex.path.equals("/lookup")) {
                    appleMusic(ex);
                    return true;
                }
                return false;
            case "www.qobuz.com":
                if (ex.path.startsWith("/api.json/")) {
                    qobuz(ex);
                    return true;
                }
                return false;
            case "api.soundcloud.com":
                soundcloud(ex);
                return true;
            default:
                Playlist feed = find("podcast", "feed", ex.host + ex.path);
                if (feed == null) {
                    return false;
                }
                ex.send(200, "application/rss+xml; charset=utf-8", rss(feed).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                return true;
        }
    }

    // region Deezer

    private void deezer(Exchange ex) throws IOException {
        JsonObject user = deezerUsers.get(ex.query.get("access_token"));
        // Without a user published for the token, /user/me falls through to the "no data" error
        // below, whereas Deezer itself answers a missing or unknown token with an OAuthException.
        if (ex.path.equals("/user/me") && user != null) {
            ex.sendJson(200, user);
            return;
        }
        Matcher m = DEEZER.matcher(ex.path);
        if (m.matches()) {
            String type = m.group(1);
            String id = m.group(2);
            String sub = m.group(3);
            Playlist playlist;
            if (type.equals("artist") && sub == null) {
                playlist = find("deezer", "artist", id) != null ? find("deezer", "artist", id) : find("deezer", "artistradio", id);
            } else if (type.equals("artist")) {
                playlist = find("deezer", sub.equals("/top") ? "artist" : "artistradio", id);
            } else {
                playlist = find("deezer", type, id);
            }
            // A playlist/ID/tracks or album/ID/tracks request gets the error here, although Deezer
            // serves those track lists under data.
            if (playlist != null && (sub == null || !type.equals("playlist") && !type.equals("album"))) {
                ex.sendJson(200, deezerAnswer(type, sub, playlist));
                return;
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("type", "DataException");
        error.addProperty("message", "no data");
        error.addProperty("code", 800);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        ex.sendJson(200, answer);
    }

    private static JsonObject deezerAnswer(String type, String sub, Playlist playlist) {
        JsonObject answer = new JsonObject();
        String picture = playlist.tracks.isEmpty() ? null : playlist.tracks.get(0).imageUrl;
        boolean album = type.equals("album");
        JsonArray data = new JsonArray();
        for (LocalServer.Track track : playlist.tracks) {
            JsonObject item = new JsonObject();
            item.addProperty("id", track.id);
            item.addProperty("title", track.title);
            item.addProperty("link", "https://www.deezer.com/track/" + track.id);
            item.addProperty("duration", track.durationSeconds);
            item.addProperty("preview", track.audioUrl);
            JsonObject artist = new JsonObject();
            artist.addProperty("name", track.artist);
            artist.addProperty("picture", track.imageUrl);
            item.add("artist", artist);
            if (!album) {
                JsonObject trackAlbum = new JsonObject();
                trackAlbum.addProperty("title", track.album);
                trackAlbum.addProperty("cover", track.imageUrl);
                item.add("album", trackAlbum);
            }
            data.add(item);
        }
        answer.addProperty("id", Long.valueOf(playlist.id));
        answer.addProperty("title", playlist.title);
        if (album) {
            answer.addProperty("cover", picture);
            answer.addProperty("cover_big", picture);
        } else {
            answer.addProperty("picture_big", picture);
        }
        if (type.equals("playlist") || album) {
            JsonObject tracks = new JsonObject();
            tracks.add("data", data);
            answer.add("tracks", tracks);
        } else if (sub != null) {
            answer = new JsonObject();
            answer.add("data", data);
        }
        return answer;
    }

    // endregion

    // region Spotify

    private void spotify(Exchange ex) throws IOException {
        String authorization = ex.http.getRequestHeaders().getFirst("Authorization");
        // Any bearer token with text after the prefix is accepted, whereas Spotify answers 401 to
        // a token it did not issue or that has expired.
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.trim().equals("Bearer")) {
            ex.sendJson(401, error(401, "No token provided"));
            return;
        }
        Matcher m = SPOTIFY.matcher(ex.path);
        if (m.matches()) {
            // The optional suffix in group 3 is never read, so playlists/ID answers the same items
            // page as playlists/ID/tracks, and artists/ID the same as artists/ID/top-tracks, while
            // Spotify returns the playlist or artist object for the bare paths.
            String kind = m.group(1).substring(0, m.group(1).length() - 1);
            Playlist playlist = find("spotify", kind, m.group(2));
            if (playlist != null) {
                JsonArray tracks = new JsonArray();
                for (LocalServer.Track track : playlist.tracks) {
                    tracks.add(spotifyTrack(track, !kind.equals("album")));
                }
                JsonElement answer;
                if (kind.equals("playlist")) {
                    JsonArray items = new JsonArray();
                    for (JsonElement track : tracks) {
                        JsonObject item = new JsonObject();
                        item.add("track", track);
                        items.add(item);
                    }
                    JsonObject page = new JsonObject();
                    page.add("items", items);
                    answer = page;
                } else if (kind.equals("album")) {
                    JsonObject albumAnswer = spotifyAlbum(playlist.title, playlist.tracks.isEmpty() ? null : playlist.tracks.get(0).imageUrl);
                    JsonObject page = new JsonObject();
                    page.add("items", tracks);
                    albumAnswer.add("tracks", page);
                    answer = albumAnswer;
                } else if (kind.equals("artist")) {
                    JsonObject top = new JsonObject();
                    top.add("tracks", tracks);
                    answer = top;
                } else {
                    answer = tracks.get(0);
                }
                ex.sendJson(200, answer);
                return;
            }
        }
        ex.sendJson(404, error(404, "Not found."));
    }

    private static JsonObject spotifyTrack(LocalServer.Track track, boolean withAlbum) {
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(track.id));
        item.addProperty("name", track.title);
        item.addProperty("uri", "spotify:track:" + track.id);
        item.addProperty("duration_ms", track.durationSeconds * 1000L);
        JsonObject links = new JsonObject();
        links.addProperty("spotify", "https://open.spotify.com/track/" + track.id);
        item.add("external_urls", links);
        JsonArray artists = new JsonArray();
        JsonObject artist = new JsonObject();
        artist.addProperty("name", track.artist);
        artists.add(artist);
        item.add("artists", artists);
        if (withAlbum) {
            item.add("album", spotifyAlbum(track.album, track.imageUrl));
        }
        return item;
    }

    private static JsonObject spotifyAlbum(String name, String imageUrl) {
        JsonObject album = new JsonObject();
        album.addProperty("name", name);
        JsonArray images = new JsonArray();
        if (imageUrl != null) {
            JsonObject image = new JsonObject();
            image.addProperty("url", imageUrl);
            images.add(image);
        }
        album.add("images", images);
        return album;
    }

    private static JsonObject error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    // endregion

    // region Tidal, Apple Music, Qobuz, SoundCloud

    private void tidal(Exchange ex) throws IOException {
        // Only the header's presence is checked, and no countryCode query parameter is asked for,
        // though Tidal's v1 API requires one.
        if (ex.http.getRequestHeaders().getFirst("X-Tidal-Token") == null) {
            ex.sendJson(401, error(401, "Missing token"));
            return;
        }
        Matcher m = TIDAL.matcher(ex.path);
        Playlist playlist = m.matches() ? find("tidal", m.group(1).equals("albums") ? "album" : "artist", m.group(2)) : null;
        if (playlist == null) {
            ex.sendJson(404, error(404, "Not found"));
            return;
        }
        JsonArray items = new JsonArray();
        for (LocalServer.Track track : playlist.tracks) {
            JsonObject item = new JsonObject();
            item.addProperty("id", track.id);
            item.addProperty("title", track.title);
            item.addProperty("duration", track.durationSeconds);
            item.addProperty("url", "https://tidal.com/browse/track/" + track.id);
            JsonObject artist = new JsonObject();
            artist.addProperty("name", track.artist);
            item.add("artist", artist);
            JsonObject album = new JsonObject();
            album.addProperty("title", track.album);
            item.add("album", album);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        ex.sendJson(200, answer);
    }

    private void appleMusic(Exchange ex) throws IOException {
        String id = ex.query.get("id");
        Playlist playlist = null;
        // The entity parameter is not read, so the songs follow the album or artist whether or not
        // entity=song was sent, whereas the iTunes lookup without it returns only the album or
        // artist itself.
        for (String kind : new String[] {"album", "artist", "song"}) {
            if (playlist == null) {
                playlist = find("applemusic", kind, id);
            }
        }
        JsonArray results = new JsonArray();
        if (playlist != null) {
            if (!playlist.kind.equals("song")) {
                JsonObject wrapper = new JsonObject();
                wrapper.addProperty("wrapperType", playlist.kind.equals("album") ? "collection" : "artist");
                wrapper.addProperty(playlist.kind.equals("album") ? "collectionName" : "artistName", playlist.title);
                results.add(wrapper);
            }
            for (LocalServer.Track track : playlist.tracks) {
                JsonObject song = new JsonObject();
                song.addProperty("wrapperType", "track");
                song.addProperty("kind", "song");
                song.addProperty("trackId", track.id);
                song.addProperty("trackName", track.title);
                song.addProperty("artistName", track.artist);
                song.addProperty("collectionName", track.album);
                song.addProperty("artworkUrl100", track.imageUrl);
                song.addProperty("previewUrl", track.audioUrl);
                song.addProperty("trackTimeMillis", track.durationSeconds * 1000L);
                song.addProperty("trackViewUrl", "https://music.apple.com/us/song/" + track.id);
                results.add(song);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCount", results.size());
        answer.add("results", results);
        ex.sendJson(200, answer);
    }

    private void qobuz(Exchange ex) throws IOException {
        Matcher m = QOBUZ.matcher(ex.path);
        // Any app_id value passes here, whereas Qobuz checks it against its registered
        // applications.
        if (!ex.query.containsKey("app_id")) {
            ex.sendJson(400, qobuzError(400, "Invalid or missing app_id parameter"));
            return;
        }
        Playlist playlist = m.matches() ? find("qobuz", m.group(1), ex.query.get(m.group(1) + "_id")) : null;
        if (playlist == null || playlist.tracks.isEmpty()) {
            ex.sendJson(404, qobuzError(404, "No result matching given argument"));
            return;
        }
        JsonArray items = new JsonArray();
        for (LocalServer.Track track : playlist.tracks) {
            items.add(qobuzTrack(track, !playlist.kind.equals("album")));
        }
        if (playlist.kind.equals("track")) {
            ex.sendJson(200, items.get(0));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", playlist.id);
        answer.addProperty(playlist.kind.equals("album") ? "title" : "name", playlist.title);
        if (playlist.kind.equals("album")) {
            answer.add("image", qobuzImage(playlist.tracks.get(0).imageUrl));
            JsonObject artist = new JsonObject();
            artist.addProperty("name", playlist.tracks.get(0).artist);
            answer.add("artist", artist);
        }
        JsonObject tracks = new JsonObject();
        tracks.add("items", items);
        answer.add("tracks", tracks);
        ex.sendJson(200, answer);
    }

    private static JsonObject qobuzTrack(LocalServer.Track track, boolean withAlbum) {
        JsonObject item = new JsonObject();
        item.addProperty("id", track.id);
        item.addProperty("title", track.title);
        item.addProperty("duration", track.durationSeconds);
        item.addProperty("sample_url", track.audioUrl);
        JsonObject performer = new JsonObject();
        performer.addProperty("name", track.artist);
        item.add("performer", performer);
        if (withAlbum) {
            JsonObject album = new JsonObject();
            album.addProperty("title", track.album);
            album.add("image", qobuzImage(track.imageUrl));
            item.add("album", album);
        }
        return item;
    }

    private static JsonObject qobuzImage(String url) {
        JsonObject image = new JsonObject();
        image.addProperty("small", url);
        image.addProperty("large", url);
        return image;
    }

    private static JsonObject qobuzError(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private void soundcloud(Exchange ex) throws IOException {
        // No client_id or OAuth token is asked for, and the resource comes straight back with 200,
        // whereas SoundCloud's resolve answers with a 302 redirect to the resource's own API
        // address; a link published as both playlist and track resolves to the playlist.
        String link = ex.path.equals("/resolve") ? ex.query.get("url") : null;
        Playlist playlist = link == null ? null : find("soundcloud", "playlist", link);
        Playlist track = link == null ? null : find("soundcloud", "track", link);
        if (playlist == null && (track == null || track.tracks.isEmpty())) {
            JsonObject answer = new JsonObject();
            JsonArray errors = new JsonArray();
            JsonObject error = new JsonObject();
            error.addProperty("error_message", "404 - Not Found");
            errors.add(error);
            answer.add("errors", errors);
            ex.sendJson(404, answer);
            return;
        }
        if (playlist == null) {
            ex.sendJson(200, soundcloudTrack(track.tracks.get(0)));
            return;
        }
        JsonArray tracks = new JsonArray();
        for (LocalServer.Track item : playlist.tracks) {
            tracks.add(soundcloudTrack(item));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "playlist");
        answer.addProperty("title", playlist.title);
        answer.addProperty("permalink_url", link);
        answer.add("tracks", tracks);
        ex.sendJson(200, answer);
    }

    private static JsonObject soundcloudTrack(LocalServer.Track track) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", "track");
        item.addProperty("id", track.id);
        item.addProperty("title", track.title);
        item.addProperty("duration", track.durationSeconds * 1000L);
        item.addProperty("stream_url", track.audioUrl);
        item.addProperty("permalink_url", "https://soundcloud.com/tracks/" + track.id);
        item.addProperty("artwork_url", track.imageUrl);
        JsonObject user = new JsonObject();
        user.addProperty("username", track.artist);
        item.add("user", user);
        return item;
    }

    // endregion

    // region Podcasts

    private static String rss(Playlist feed) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>\n")
                .append("<title>").append(escape(feed.title)).append("</title>\n");
        for (LocalServer.Track track : feed.tracks) {
            // Each enclosure gives length 0, not the file's size in bytes that RSS 2.0 asks for.
            xml.append("<item><title>").append(escape(track.title)).append("</title>")
                    .append("<itunes:author>").append(escape(track.artist)).append("</itunes:author>")
                    .append("<enclosure url=\"").append(escape(track.audioUrl)).append("\" type=\"audio/mpeg\" length=\"0\"/>")
                    .append("<itunes:duration>").append(track.durationSeconds).append("</itunes:duration>");
            if (track.imageUrl != null) {
                xml.append("<itunes:image href=\"").append(escape(track.imageUrl)).append("\"/>");
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion
}
