// Local stand-in for the app's own servers (the hosts in GOWebServiceUtils: OTA files and map
// packages on S3, push, photos, forms, newsletter, notifications inbox, account and favourites,
// friends finder, ratings, music recommender, Spotify token swap, user state), which cannot be had
// here. One small HTTP server on 127.0.0.1 that does their work for the tests and the start
// command: it keeps what is posted, answers from what it holds and serves the project's own data.
//
// URL contract: a request the app would send to https://HOST/PATH?QUERY arrives here as
// http://127.0.0.1:PORT/HOST/PATH?QUERY (same method, headers and body); see localUrl.
//
// Shapes the app's code leaves open, chosen here (the app-side writers use the same):
// - latest/version: {"schedule": N, "data": M}; schedule.zip holds one file, schedule.sql (the
//   script GOSQLiteProvider runs); data-v<M>.zip holds the data folder's layout ("texts_en.json",
//   "images/x.png"); only the published data version is served.
// - Albums list: [{"id": "1", "title", "subtitle", "image_url", "nb_photos", "can_comment": 0|1,
//   "can_upload": 0|1}] in display order. Album pictures: [{"id": 1, "title", "author",
//   "datetime": "YYYY-MM-DD HH:MM:SS" (local time), "thumbnail_url", "image_url"}], newest first;
//   image URLs point straight at this server. Upload answers "OK".
// - Push register.php: form "token" (+ any other fields, e.g. "lang"), unregister.php: form
//   "token"; newsletter add: form "email"; all answer "OK".
// - Notifications inbox (alerts list), as NotificationInboxResponse reads it: {"message": "OK",
//   "notifications": [{"id", "title", "body", "url", "timestamp" (ms)}]}, newest first;
//   alert-<id>, as FetchAdvancedNotificationsJob reads it: a list of that one notification as
//   [{"id", "message" (its title), "body", "url", "timestamp"}].
// - Friends' favourites: [{"upid", "user_id", "name", "picture", "favorites": [{"object_id",
//   "object_type", "timestamp"}]}] for friends whose share setting is not "0".
// - Friends finder: location/ POST form "latitude", "longitude" (+ auth fields) answers "OK";
//   DELETE location/ removes the position; friends/ (GET or POST) answers
//   {"<upid>": {latitude, longitude, last_location_update, name, picture}}.
// - Ratings: add/ takes the app's payload as a JSON body ({"<plural type name>": [{"object_id",
//   "rating"}], optional "user_id": a later rating by the same user replaces the earlier one});
//   add/ and the base URL (GET or POST) answer {"<plural>": [{"object_id", "average", "count"}]}.
// - Music recommender: user-<upid>/likes/ (GET or POST; form "likes" = JSON array of names
//   replaces them) answers the held likes as a JSON array of names. user-<upid>/recommendations/
//   and recommendations/ take form "likes" (JSON array of names; default: the user's held likes)
//   and "favorites" (JSON array of artist ids; default: the user's artist favourites) and answer
//   [{"object_id", "title", "score"}], best first, computed from the current schedule's artists.
// - Form page: one form for every form URL, with the fields the app's forms fill in by id (the
//   Deezer VIP lounge's, and the music quiz contest's hidden score, best_score and type).
// - Spotify swap/refresh: 503 {"error": ...}: there is no Spotify account service here.
// - User state: PUT or POST stores the body under <project>/states/<user>, GET gives it back.
// - Streaming services' web APIs and podcast feeds: the playlists published (publishPlaylist) and
//   the sample festival's Deezer radio and playlist, in each API's shape; see StreamingApis.
package com.allevan.android.goevent.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalServer {

    /** A photo held in an album. */
    public static final class Photo {
        public final int id;
        public final String title;
        public final String author;
        /** 'YYYY-MM-DD HH:MM:SS', local time. */
        public final String datetime;
        public final byte[] image;

        Photo(int id, String title, String author, String datetime, byte[] image) {
            this.id = id;
            this.title = title;
            this.author = author;
            this.datetime = datetime;
            this.image = image;
        }
    }

    private static final class Album {
        final String id;
        final String title;
        final String subtitle;
        final boolean canUpload;

        Album(String id, String title, String subtitle, boolean canUpload) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.canUpload = canUpload;
        }
    }

    /** A track of a published streaming playlist or podcast; audioUrl is its preview, stream or episode file. */
    public static final class Track {
        public final long id;
        public final String title;
        public final String artist;
        public final String album;
        public final int durationSeconds;
        public final String imageUrl;
        public final String audioUrl;

        public Track(long id, String title, String artist, String album, int durationSeconds, String imageUrl, String audioUrl) {
            this.id = id;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.durationSeconds = durationSeconds;
            this.imageUrl = imageUrl;
            this.audioUrl = audioUrl;
        }
    }

    private static final int THREADS = 4;

    private static final Pattern OTA_VERSION = Pattern.compile(".*/latest/version");
    private static final Pattern OTA_SCHEDULE = Pattern.compile(".*/latest/schedule\\.zip");
    private static final Pattern OTA_DATA = Pattern.compile(".*/latest/data-v(\\d+)\\.zip");
    private static final Pattern MAP = Pattern.compile(".*/maps/map-(\\d+)\\.zip");
    private static final Pattern PUSH = Pattern.compile("/alerts/android/(register|unregister)\\.php");
    private static final Pattern ALBUMS = Pattern.compile("/photos/([^/]+)/list/lang-\\d+/[^/]*/?");
    private static final Pattern PICTURES = Pattern.compile("/photos/([^/]+)/album-([^/]*)/pictures/list/lang-\\d+/[^/]*/?");
    private static final Pattern PICTURE_ADD = Pattern.compile("/photos/([^/]+)/album-([^/]*)/pictures/add/[^/]*/?");
    private static final Pattern PICTURE_FILE = Pattern.compile("/photos/([^/]+)/album-([^/]*)/pictures/(\\d+)\\.jpg");
    private static final Pattern NEWSLETTER = Pattern.compile("/newsletters/[^/]+/add/[^/]*/?");
    private static final Pattern FORM_DONE = Pattern.compile("/forms/.+/thanks/");
    private static final Pattern FORM = Pattern.compile("/forms/.+/");
    private static final Pattern ALERTS = Pattern.compile("/alerts/[^/]+/list/lang-\\d+/.*");
    private static final Pattern ALERT = Pattern.compile("/alerts/[^/]+/alert-([^/]+)/lang-\\d+/.*");
    private static final Pattern LOGIN = Pattern.compile("/account/[^/]+/user/");
    private static final Pattern FAVORITES = Pattern.compile("/account/[^/]+/user-([^/]+)/favorites/(list|update|friends)/");
    private static final Pattern LIKES = Pattern.compile("/musicrecommender/[^/]+/user-([^/]+)/likes/");
    private static final Pattern USER_RECOMMENDATIONS = Pattern.compile("/musicrecommender/[^/]+/user-([^/]+)/recommendations/");
    private static final Pattern RECOMMENDATIONS = Pattern.compile("/musicrecommender/[^/]+/recommendations/");
    private static final Pattern FRIENDS_FINDER = Pattern.compile("/friendfinder/[^/]+/user/([^/]+)/(friends|location)/");
    private static final Pattern SPOTIFY = Pattern.compile("/spotify/(swap|refresh)/.*");
    private static final Pattern RATINGS = Pattern.compile("/ratings/[^/]+/(add/)?");
    private static final Pattern USER_STATE = Pattern.compile("/([^/]+)/states/([^/]+)");

    private static final String FORM_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>Form</title></head><body>\n"
            + "<form method=\"post\" action=\"thanks/\">\n"
            + "<input type=\"hidden\" id=\"DeezerID\" name=\"DeezerID\">\n"
            + "<input type=\"hidden\" id=\"score\" name=\"score\">\n"
            + "<input type=\"hidden\" id=\"best_score\" name=\"best_score\">\n"
            + "<input type=\"hidden\" id=\"type\" name=\"type\">\n"
            + "<p><label for=\"name\">Name</label> <input id=\"name\" name=\"name\"></p>\n"
            + "<p><label for=\"prenom\">First name</label> <input id=\"prenom\" name=\"prenom\"></p>\n"
            + "<p><label for=\"mail\">E-mail</label> <input id=\"mail\" name=\"mail\" type=\"email\"></p>\n"
            + "<p><select id=\"deezerVIP-shows\" name=\"deezerVIP-shows\"></select></p>\n"
            + "<p><button type=\"submit\">OK</button></p>\n"
            + "</form></body></html>\n";
    private static final String FORM_DONE_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>OK</title></head><body><p>OK</p></body></html>\n";

    private final ProjectData project;
    private HttpServer server;
    private ExecutorService executor;
    private int port = -1;

    private int scheduleVersion = 1;
    private String scheduleSql;
    private byte[] scheduleZip;
    private int dataVersion = 1;
    private byte[] dataZip;
    private final Map<Integer, File> mapDirs;

    private final Map<String, Map<String, String>> pushRegistrations = new LinkedHashMap<>();
    private final Map<String, Album> albums = new LinkedHashMap<>();
    private final Map<String, List<Photo>> photos = new HashMap<>();
    private int nextPhotoId = 1;
    private final List<JsonObject> notifications = new ArrayList<>();
    private int nextNotificationId = 1;
    private final AccountStore accounts = new AccountStore();
    /** Plural type name, object id, user key: stars. */
    private final Map<String, Map<Integer, Map<String, Integer>>> ratings = new TreeMap<>();
    private int nextAnonymousRater = 1;
    private final Map<String, byte[]> userStates = new HashMap<>();
    private final StreamingApis streaming = new StreamingApis();

    /** Serves the data of the project in the working directory. */
    public LocalServer() {
        this(new File(System.getProperty("user.dir")));
    }

    /**
     * Reads the project's schedule script, data files and map folders under
     * projectDir/src/main/assets; served as version 1 of both (the bundled versions).
     */
    public LocalServer(File projectDir) {
        project = new ProjectData(projectDir);
        scheduleSql = project.scheduleSql;
        scheduleZip = ProjectData.scheduleZip(scheduleSql);
        dataZip = ProjectData.zip(project.dataFiles);
        mapDirs = new HashMap<>(project.mapDirs);
        // The sample festival's radio and playlist (config radio_url and playlist_url).
        List<Track> festival = List.of(new Track(11, "Opening", "Aurora Lane", "Live", 215, null, "http://audio.example/1.mp3"),
                new Track(12, "Encore", "The Night Owls", "Live", 180, null, "http://audio.example/2.mp3"));
        streaming.publish("deezer", "radio", "37151", "Festival radio", festival);
        streaming.publish("deezer", "playlist", "42", "Festival", festival);
    }

    // region Lifecycle

    /** Listens on 127.0.0.1 at port (0: any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            return this.port;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        executor = Executors.newFixedThreadPool(THREADS, runnable -> {
            Thread thread = new Thread(runnable, "LocalServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", http -> {
            Exchange exchange = Exchange.read(http);
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                exchange.sendText(400, "ERROR " + e);
            }
        });
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** Where the request for url (https://HOST/PATH?QUERY) goes: http://127.0.0.1:PORT/HOST/PATH?QUERY. */
    public synchronized String localUrl(String url) {
        int scheme = url.indexOf("://");
        return "http://127.0.0.1:" + port + "/" + (scheme < 0 ? url : url.substring(scheme + 3));
    }

    // endregion

    // region Test and start-command API

    /** Serves a newer schedule: version, and the script (null: the project's). */
    public synchronized void publishSchedule(int version, String sql) {
        scheduleVersion = version;
        scheduleSql = sql != null ? sql : project.scheduleSql;
        scheduleZip = ProjectData.scheduleZip(scheduleSql);
    }

    /**
     * Serves a newer data package: version, the project's data files with files (path relative
     * to data/, e.g. "texts_en.json") added or replaced; files may be null.
     */
    public synchronized void publishData(int version, Map<String, byte[]> files) {
        Map<String, byte[]> entries = new TreeMap<>(project.dataFiles);
        if (files != null) {
            entries.putAll(files);
        }
        dataVersion = version;
        dataZip = ProjectData.zip(entries);
    }

    /** Serves a map folder (named map_&lt;id&gt;_&lt;suffix&gt;) as map-&lt;id&gt;.zip. */
    public synchronized void publishMap(File mapDir) {
        if (!ProjectData.MAP_DIR.matcher(mapDir.getName()).matches() || !mapDir.isDirectory()) {
            throw new IllegalArgumentException("not a map folder: " + mapDir);
        }
        mapDirs.put(Integer.valueOf(ProjectData.MAP_DIR.matcher(mapDir.getName()).replaceAll("$1")), mapDir);
    }

    /** Push tokens registered: token to the fields posted with it. */
    public synchronized Map<String, Map<String, String>> getPushRegistrations() {
        return new LinkedHashMap<>(pushRegistrations);
    }

    public synchronized void addAlbum(String id, String title, String subtitle, boolean canUpload) {
        albums.put(id, new Album(id, title, subtitle, canUpload));
    }

    /** Adds a photo (JPEG bytes) to an album; returns its id. */
    public synchronized int addPhoto(String albumId, String title, String author, byte[] jpeg) {
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Photo photo = new Photo(nextPhotoId++, title, author, datetime, jpeg);
        photos.computeIfAbsent(albumId, k -> new ArrayList<>()).add(photo);
        return photo.id;
    }

    /** The album's photos, oldest first ("" is the photobooth's album). */
    public synchronized List<Photo> getPhotos(String albumId) {
        return new ArrayList<>(photos.getOrDefault(albumId, Collections.<Photo>emptyList()));
    }

    /** Puts a notification in the inbox; returns its id. */
    public synchronized String addNotification(String title, String message, String url) {
        JsonObject notification = new JsonObject();
        String id = String.valueOf(nextNotificationId++);
        notification.addProperty("id", id);
        notification.addProperty("title", title);
        notification.addProperty("body", message);
        notification.addProperty("url", url);
        notification.addProperty("timestamp", System.currentTimeMillis());
        notifications.add(notification);
        return id;
    }

    /** Adds an account user (known by Facebook user id) with a name and picture URL; returns its upid. */
    public synchronized int addUser(String facebookUserId, String name, String picture) {
        AccountStore.User user = accounts.user(facebookUserId);
        user.name = name;
        user.picture = picture;
        return user.upid;
    }

    /** Makes these users friends of facebookUserId (both ways). */
    public synchronized void setFriends(String facebookUserId, String... friendFacebookUserIds) {
        accounts.setFriends(facebookUserId, friendFacebookUserIds);
    }

    /** Sets a user's friends-finder position, updated now. */
    public synchronized void setLocation(String facebookUserId, double latitude, double longitude) {
        AccountStore.User user = accounts.user(facebookUserId);
        user.latitude = latitude;
        user.longitude = longitude;
        user.locationTime = System.currentTimeMillis();
    }

    /** Sets a user's music likes (names, as Facebook likes would give them). */
    public synchronized void setLikes(String facebookUserId, String... names) {
        AccountStore.User user = accounts.user(facebookUserId);
        user.likes.clear();
        Collections.addAll(user.likes, names);
    }

    /** Adds a favourite to a user's account, now. */
    public synchronized void addFavorite(String facebookUserId, int objectType, int objectId) {
        AccountStore.setFavorite(accounts.user(facebookUserId), objectType, objectId, true, System.currentTimeMillis());
    }

    public synchronized boolean isFavorite(String facebookUserId, int objectType, int objectId) {
        AccountStore.Favorite favorite = accounts.user(facebookUserId).favorites.get(objectType + ":" + objectId);
        return favorite != null && favorite.added;
    }

    /** Records a rating (plural type name as GOUtils.getPluralNameForType gives it). */
    public synchronized void addRating(String pluralTypeName, int objectId, String userKey, int stars) {
        ratings.computeIfAbsent(pluralTypeName, k -> new TreeMap<>())
                .computeIfAbsent(objectId, k -> new LinkedHashMap<>())
                .put(userKey, stars);
    }

    /**
     * Serves a playlist on a streaming service's API. service and kind: "deezer" (playlist, album,
     * artist = top tracks, artistradio, radio), "spotify" (playlist, album, artist, track), "tidal"
     * (album, artist), "applemusic" (album, artist, song), "qobuz" (playlist, album, track),
     * "soundcloud" (playlist, track; id = the link), "podcast" (feed; id = the feed's address).
     * id is the one in the service's link (e.g. 42 for https://www.deezer.com/playlist/42).
     */
    public synchronized void publishPlaylist(String service, String kind, String id, String title, List<Track> tracks) {
        if (service.equals("podcast")) {
            id = id.substring(id.indexOf("://") + 3);
            int slash = id.indexOf('/');
            id = id.substring(0, slash).toLowerCase(Locale.US) + id.substring(slash);
        }
        streaming.publish(service, kind, id, title, new ArrayList<>(tracks));
    }

    /** A Deezer account (status 0 free, 1 premium, 2 premium+) answering user/me for accessToken. */
    public synchronized void publishDeezerUser(String accessToken, long id, String firstname, String lastname, String email, int status) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("firstname", firstname);
        user.addProperty("lastname", lastname);
        user.addProperty("name", firstname + " " + lastname);
        user.addProperty("email", email);
        user.addProperty("status", status);
        streaming.publishDeezerUser(accessToken, user);
    }

    // endregion

    // region Routes

    private synchronized void handle(Exchange ex) throws IOException {
        String path = ex.path;
        Matcher m;
        if (streaming.handle(ex)) {
            return;
        }
        if (ex.host.startsWith("user-state.")) {
            if ((m = USER_STATE.matcher(path)).matches()) {
                userState(ex, Exchange.decode(m.group(1)) + "/" + Exchange.decode(m.group(2)));
                return;
            }
        } else if (OTA_VERSION.matcher(path).matches()) {
            JsonObject version = new JsonObject();
            version.addProperty("schedule", scheduleVersion);
            version.addProperty("data", dataVersion);
            ex.sendJson(200, version);
            return;
        } else if (OTA_SCHEDULE.matcher(path).matches()) {
            ex.send(200, "application/zip", scheduleZip);
            return;
        } else if ((m = OTA_DATA.matcher(path)).matches()) {
            if (Integer.parseInt(m.group(1)) == dataVersion) {
                ex.send(200, "application/zip", dataZip);
                return;
            }
        } else if ((m = MAP.matcher(path)).matches()) {
            File mapDir = mapDirs.get(Integer.valueOf(m.group(1)));
            if (mapDir != null) {
                ex.send(200, "application/zip", ProjectData.mapZip(mapDir));
                return;
            }
        } else if ((m = PUSH.matcher(path)).matches()) {
            push(ex, m.group(1).equals("register"));
            return;
        } else if ((m = ALBUMS.matcher(path)).matches()) {
            ex.sendJson(200, albums(ex.host, m.group(1)));
            return;
        } else if ((m = PICTURES.matcher(path)).matches()) {
            ex.sendJson(200, pictures(ex.host, m.group(1), Exchange.decode(m.group(2))));
            return;
        } else if ((m = PICTURE_ADD.matcher(path)).matches()) {
            uploadPhoto(ex, Exchange.decode(m.group(2)));
            return;
        } else if ((m = PICTURE_FILE.matcher(path)).matches()) {
            Photo photo = findPhoto(Exchange.decode(m.group(2)), Integer.parseInt(m.group(3)));
            if (photo != null) {
                ex.send(200, "image/jpeg", photo.image);
                return;
            }
        } else if (NEWSLETTER.matcher(path).matches()) {
            String email = ex.form().get("email");
            if (email == null || email.isEmpty()) {
                ex.sendText(400, "ERROR no email");
            } else {
                ex.sendText(200, "OK");
            }
            return;
        } else if (FORM_DONE.matcher(path).matches()) {
            ex.sendHtml(200, FORM_DONE_PAGE);
            return;
        } else if (FORM.matcher(path).matches()) {
            ex.sendHtml(200, FORM_PAGE);
            return;
        } else if ((m = ALERT.matcher(path)).matches()) {
            for (JsonObject notification : notifications) {
                if (notification.get("id").getAsString().equals(Exchange.decode(m.group(1)))) {
                    JsonObject advanced = notification.deepCopy();
                    advanced.add("message", advanced.remove("title"));
                    JsonArray list = new JsonArray();
                    list.add(advanced);
                    ex.sendJson(200, list);
                    return;
                }
            }
        } else if (ALERTS.matcher(path).matches()) {
            JsonArray list = new JsonArray();
            for (int i = notifications.size() - 1; i >= 0; i--) {
                list.add(notifications.get(i));
            }
            JsonObject inbox = new JsonObject();
            inbox.addProperty("message", "OK");
            inbox.add("notifications", list);
            ex.sendJson(200, inbox);
            return;
        } else if (LOGIN.matcher(path).matches()) {
            String facebookId = AccountStore.facebookId(ex.form().get("auth_token"));
            if (facebookId == null) {
                ex.sendJson(401, error("auth_token is not a user's"));
            } else {
                ex.sendJson(200, AccountStore.loginAnswer(accounts.user(facebookId)));
            }
            return;
        } else if ((m = FAVORITES.matcher(path)).matches()) {
            AccountStore.User user = accounts.byUpid(m.group(1));
            if (user != null) {
                favorites(ex, user, m.group(2));
                return;
            }
        } else if ((m = LIKES.matcher(path)).matches()) {
            AccountStore.User user = accounts.byUpid(m.group(1));
            if (user != null) {
                List<String> posted = AccountStore.stringList(ex.form().get("likes"));
                if (posted != null) {
                    user.likes.clear();
                    user.likes.addAll(posted);
                }
                JsonArray likes = new JsonArray();
                for (String like : user.likes) {
                    likes.add(like);
                }
                ex.sendJson(200, likes);
                return;
            }
        } else if ((m = USER_RECOMMENDATIONS.matcher(path)).matches()) {
            AccountStore.User user = accounts.byUpid(m.group(1));
            if (user != null) {
                recommendations(ex, user);
                return;
            }
        } else if (RECOMMENDATIONS.matcher(path).matches()) {
            recommendations(ex, null);
            return;
        } else if ((m = FRIENDS_FINDER.matcher(path)).matches()) {
            AccountStore.User user = accounts.byUpid(m.group(1));
            if (user != null) {
                friendsFinder(ex, user, m.group(2).equals("location"));
                return;
            }
        } else if (SPOTIFY.matcher(path).matches()) {
            ex.sendJson(503, error("no Spotify account service here"));
            return;
        } else if ((m = RATINGS.matcher(path)).matches()) {
            if (m.group(1) != null) {
                submitRatings(ex.text());
            }
            ex.sendJson(200, ratingAggregates());
            return;
        }
        ex.sendText(404, "Not found: " + ex.host + path);
    }

    private void push(Exchange ex, boolean register) throws IOException {
        Map<String, String> fields = ex.form();
        String token = fields.get("token");
        if (token == null || token.isEmpty()) {
            ex.sendText(400, "ERROR no token");
            return;
        }
        if (register) {
            pushRegistrations.put(token, fields);
        } else {
            pushRegistrations.remove(token);
        }
        ex.sendText(200, "OK");
    }

    private JsonArray albums(String host, String project) {
        JsonArray list = new JsonArray();
        for (Album album : albums.values()) {
            List<Photo> held = photos.getOrDefault(album.id, Collections.<Photo>emptyList());
            JsonObject item = new JsonObject();
            item.addProperty("id", album.id);
            item.addProperty("title", album.title);
            item.addProperty("subtitle", album.subtitle);
            item.addProperty("image_url", held.isEmpty() ? "" : photoUrl(host, project, album.id, held.get(held.size() - 1).id));
            item.addProperty("nb_photos", held.size());
            item.addProperty("can_comment", 0);
            item.addProperty("can_upload", album.canUpload ? 1 : 0);
            list.add(item);
        }
        return list;
    }

    private JsonArray pictures(String host, String project, String albumId) {
        JsonArray list = new JsonArray();
        List<Photo> held = photos.getOrDefault(albumId, Collections.<Photo>emptyList());
        for (int i = held.size() - 1; i >= 0; i--) {
            Photo photo = held.get(i);
            String url = photoUrl(host, project, albumId, photo.id);
            JsonObject item = new JsonObject();
            item.addProperty("id", photo.id);
            item.addProperty("title", photo.title);
            item.addProperty("author", photo.author);
            item.addProperty("datetime", photo.datetime);
            item.addProperty("thumbnail_url", url);
            item.addProperty("image_url", url);
            list.add(item);
        }
        return list;
    }

    private String photoUrl(String host, String project, String albumId, int photoId) {
        try {
            return "http://127.0.0.1:" + port + "/" + host + "/photos/" + project + "/album-"
                    + URLEncoder.encode(albumId, "UTF-8") + "/pictures/" + photoId + ".jpg";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Photo findPhoto(String albumId, int photoId) {
        for (Photo photo : photos.getOrDefault(albumId, Collections.<Photo>emptyList())) {
            if (photo.id == photoId) {
                return photo;
            }
        }
        return null;
    }

    /** Multipart parts "image" (the JPEG), "title" and "copyright" (the author), as PhotoSendService posts them. */
    private void uploadPhoto(Exchange ex, String albumId) throws IOException {
        Exchange.Part image = ex.parts().get("image");
        if (image == null || image.data.length == 0) {
            ex.sendText(400, "ERROR no image");
            return;
        }
        Map<String, String> fields = ex.form();
        addPhoto(albumId, fields.getOrDefault("title", ""), fields.getOrDefault("copyright", ""), image.data);
        ex.sendText(200, "OK");
    }

    /**
     * list and update answer the user's favourites with header Gc-Reference-Date (server time,
     * s); update first takes "share_favorites" and the actions in "data".
     */
    private void favorites(Exchange ex, AccountStore.User user, String action) throws IOException {
        long now = System.currentTimeMillis();
        if (action.equals("friends")) {
            ex.sendJson(200, accounts.friendsFavorites(user));
            return;
        }
        if (action.equals("update")) {
            Map<String, String> fields = ex.form();
            if (fields.containsKey("share_favorites")) {
                user.shareFavorites = fields.get("share_favorites");
            }
            AccountStore.applyActions(user, fields.get("data"), now);
        }
        ex.http.getResponseHeaders().set("Gc-Reference-Date", String.valueOf(now / 1000L));
        ex.sendJson(200, AccountStore.favorites(user));
    }

    private void recommendations(Exchange ex, AccountStore.User user) throws IOException {
        Map<String, String> fields = ex.form();
        List<String> likes = AccountStore.stringList(fields.get("likes"));
        if (likes == null) {
            likes = user != null ? user.likes : Collections.<String>emptyList();
        }
        Set<Integer> favoriteArtists = new HashSet<>();
        List<String> posted = AccountStore.stringList(fields.get("favorites"));
        if (posted != null) {
            for (String id : posted) {
                favoriteArtists.add(Integer.valueOf(id.trim()));
            }
        } else if (user != null) {
            for (AccountStore.Favorite favorite : user.favorites.values()) {
                if (favorite.added && favorite.type == 2) {
                    favoriteArtists.add(favorite.id);
                }
            }
        }
        ex.sendJson(200, ProjectData.recommend(scheduleSql, likes, favoriteArtists));
    }

    private void friendsFinder(Exchange ex, AccountStore.User user, boolean location) throws IOException {
        if (!location) {
            ex.sendJson(200, accounts.friendsPositions(user));
            return;
        }
        if ("DELETE".equals(ex.method)) {
            user.latitude = null;
            user.longitude = null;
        } else {
            Map<String, String> fields = ex.form();
            if (fields.get("latitude") == null || fields.get("longitude") == null) {
                ex.sendText(400, "ERROR no latitude or longitude");
                return;
            }
            user.latitude = Double.valueOf(fields.get("latitude"));
            user.longitude = Double.valueOf(fields.get("longitude"));
            user.locationTime = System.currentTimeMillis();
        }
        ex.sendText(200, "OK");
    }

    private void submitRatings(String body) {
        JsonObject payload = JsonParser.parseString(body).getAsJsonObject();
        String userKey = payload.has("user_id") ? payload.get("user_id").getAsString() : "anonymous-" + nextAnonymousRater++;
        for (Map.Entry<String, JsonElement> type : payload.entrySet()) {
            if (!type.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement element : type.getValue().getAsJsonArray()) {
                JsonObject rating = element.getAsJsonObject();
                addRating(type.getKey(), rating.get("object_id").getAsInt(), userKey, rating.get("rating").getAsInt());
            }
        }
    }

    private JsonObject ratingAggregates() {
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, Map<Integer, Map<String, Integer>>> type : ratings.entrySet()) {
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, Map<String, Integer>> object : type.getValue().entrySet()) {
                int sum = 0;
                for (int stars : object.getValue().values()) {
                    sum += stars;
                }
                JsonObject item = new JsonObject();
                item.addProperty("object_id", object.getKey());
                item.addProperty("average", (double) sum / object.getValue().size());
                item.addProperty("count", object.getValue().size());
                list.add(item);
            }
            answer.add(type.getKey(), list);
        }
        return answer;
    }

    private void userState(Exchange ex, String key) throws IOException {
        if ("PUT".equals(ex.method) || "POST".equals(ex.method)) {
            userStates.put(key, ex.body);
            ex.sendText(200, "OK");
        } else if (userStates.containsKey(key)) {
            ex.send(200, "application/json; charset=utf-8", userStates.get(key));
        } else {
            ex.sendText(404, "Not found: " + key);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    // endregion
}
