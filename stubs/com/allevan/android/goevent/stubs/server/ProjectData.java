// Part of the local stand-in for the app's own servers (see LocalServer): the project's own data
// as the servers hand it out (schedule script, data files, map folders, zipped), and the
// schedule's artists and tags read from the script for the music recommender.
package com.allevan.android.goevent.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ProjectData {

    /** Name of a map folder: map_&lt;id&gt;_&lt;suffix&gt; (as GOMapManager reads it). */
    static final Pattern MAP_DIR = Pattern.compile("map_([0-9]+)_([0-9A-Za-z]+)");

    private static final Pattern INSERT = Pattern.compile(
            "INSERT\\s+INTO\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*VALUES", Pattern.CASE_INSENSITIVE);

    final String scheduleSql;
    /** data/** by path relative to data/ ("texts_en.json", "images/x.png"). */
    final Map<String, byte[]> dataFiles;
    /** Map folders under assets/Maps by map id; the highest suffix wins, as in the app. */
    final Map<Integer, File> mapDirs = new HashMap<>();

    ProjectData(File projectDir) {
        File assets = new File(projectDir, "src/main/assets");
        try {
            scheduleSql = new String(Files.readAllBytes(new File(assets, "schedule/schedule.sql").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("no schedule script under " + assets, e);
        }
        dataFiles = readTree(new File(assets, "data"));
        File[] maps = new File(assets, "Maps").listFiles();
        if (maps != null) {
            for (File dir : maps) {
                putMapDir(mapDirs, dir);
            }
        }
    }

    /** Files below dir by relative path ('/' separated), sorted. */
    static Map<String, byte[]> readTree(File dir) {
        Map<String, byte[]> files = new TreeMap<>();
        addTree(files, dir, "");
        return files;
    }

    private static void addTree(Map<String, byte[]> files, File dir, String prefix) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addTree(files, child, prefix + child.getName() + "/");
            } else {
                try {
                    files.put(prefix + child.getName(), Files.readAllBytes(child.toPath()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /** Keeps dir for its map id when its name is a map folder's and its suffix is the highest. */
    static boolean putMapDir(Map<Integer, File> mapDirs, File dir) {
        Matcher m = MAP_DIR.matcher(dir.getName());
        if (!dir.isDirectory() || !m.matches()) {
            return false;
        }
        int id = Integer.parseInt(m.group(1));
        File held = mapDirs.get(id);
        if (held == null || suffix(held).compareToIgnoreCase(m.group(2)) <= 0) {
            mapDirs.put(id, dir);
        }
        return true;
    }

    private static String suffix(File mapDir) {
        Matcher m = MAP_DIR.matcher(mapDir.getName());
        return m.matches() ? m.group(2) : "";
    }

    static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** schedule.zip: the one file schedule.sql, the script GOSQLiteProvider runs. */
    static byte[] scheduleZip(String sql) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("schedule.sql", sql.getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    /**
     * map-&lt;id&gt;.zip: the folder itself ("map_4_100/thumbnail.png", "map_4_100/tiles/15/3/7.png").
     * The thumbnail comes first: MapSyncingService clears the folder when it meets it.
     */
    static byte[] mapZip(File mapDir) {
        Map<String, byte[]> files = readTree(mapDir);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        String root = mapDir.getName() + "/";
        byte[] thumbnail = files.remove("thumbnail.png");
        if (thumbnail != null) {
            entries.put(root + "thumbnail.png", thumbnail);
        }
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            entries.put(root + file.getKey(), file.getValue());
        }
        return zip(entries);
    }

    /**
     * Rows of table's INSERT ... VALUES statements in the script, column name to value: strings
     * unquoted, NULL as null, anything else (numbers, SQL expressions) as written.
     */
    static List<Map<String, String>> rows(String sql, String table) {
        List<Map<String, String>> rows = new ArrayList<>();
        Matcher m = INSERT.matcher(sql);
        while (m.find()) {
            if (!m.group(1).equalsIgnoreCase(table)) {
                continue;
            }
            String[] columns = m.group(2).split(",");
            int i = m.end();
            while (true) {
                i = skipSpace(sql, i);
                if (i >= sql.length() || sql.charAt(i) != '(') {
                    break;
                }
                List<String> values = new ArrayList<>();
                i = readTuple(sql, i + 1, values);
                Map<String, String> row = new HashMap<>();
                for (int c = 0; c < columns.length && c < values.size(); c++) {
                    row.put(columns[c].trim(), values.get(c));
                }
                rows.add(row);
                i = skipSpace(sql, i);
                if (i < sql.length() && sql.charAt(i) == ',') {
                    i++;
                } else {
                    break;
                }
            }
        }
        return rows;
    }

    private static int skipSpace(String sql, int i) {
        while (i < sql.length()) {
            if (Character.isWhitespace(sql.charAt(i))) {
                i++;
            } else if (sql.startsWith("--", i)) {
                int end = sql.indexOf('\n', i);
                i = end < 0 ? sql.length() : end + 1;
            } else {
                break;
            }
        }
        return i;
    }

    /** Reads the values of one tuple from just after its '('; returns the index after its ')'. */
    private static int readTuple(String sql, int i, List<String> values) {
        StringBuilder value = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        boolean wasQuoted = false;
        for (; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (quoted) {
                if (c == '\'') {
                    if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
                        value.append('\'');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    value.append(c);
                }
            } else if (c == '\'' && depth == 0) {
                quoted = true;
                wasQuoted = true;
                value.setLength(0);
            } else if (c == '(') {
                depth++;
                value.append(c);
            } else if (c == ')' && depth > 0) {
                depth--;
                value.append(c);
            } else if ((c == ',' || c == ')') && depth == 0) {
                String text = wasQuoted ? value.toString() : value.toString().trim();
                values.add(!wasQuoted && text.equalsIgnoreCase("NULL") ? null : text);
                value.setLength(0);
                wasQuoted = false;
                if (c == ')') {
                    return i + 1;
                }
            } else if (!wasQuoted) {
                value.append(c);
            }
        }
        return i;
    }

    /**
     * Artists of the schedule to recommend for these likes (names) and favourite artist ids, best
     * first. An artist whose title is a like scores 100; every artist scores one point per seed
     * carrying each of its tags, the seeds being the liked artists, the favourite artists and
     * the tags whose title is a like. Favourite artists and artists scoring 0 are left out.
     * Each item: {"object_id": artist id, "title": artist title, "score": n}.
     */
    static JsonArray recommend(String sql, List<String> likes, Set<Integer> favoriteArtistIds) {
        Set<String> liked = new HashSet<>();
        for (String like : likes) {
            if (like != null && !like.trim().isEmpty()) {
                liked.add(like.trim().toLowerCase(Locale.ROOT));
            }
        }
        List<Map<String, String>> artists = rows(sql, "Artists");
        Map<String, Integer> seedTags = new HashMap<>();
        for (Map<String, String> tag : rows(sql, "Tags")) {
            if (tag.get("title") != null && liked.contains(tag.get("title").toLowerCase(Locale.ROOT))) {
                seedTags.merge(tag.get("_id"), 1, Integer::sum);
            }
        }
        for (Map<String, String> artist : artists) {
            if (isLiked(artist, liked) || favoriteArtistIds.contains(id(artist))) {
                for (String tag : tags(artist)) {
                    seedTags.merge(tag, 1, Integer::sum);
                }
            }
        }
        List<JsonObject> scored = new ArrayList<>();
        for (Map<String, String> artist : artists) {
            int id = id(artist);
            if (favoriteArtistIds.contains(id)) {
                continue;
            }
            int score = isLiked(artist, liked) ? 100 : 0;
            for (String tag : tags(artist)) {
                score += seedTags.getOrDefault(tag, 0);
            }
            if (score > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("object_id", id);
                item.addProperty("title", artist.get("title"));
                item.addProperty("score", score);
                scored.add(item);
            }
        }
        scored.sort((a, b) -> a.get("score").getAsInt() != b.get("score").getAsInt()
                ? b.get("score").getAsInt() - a.get("score").getAsInt()
                : a.get("object_id").getAsInt() - b.get("object_id").getAsInt());
        JsonArray result = new JsonArray();
        for (JsonObject item : scored) {
            result.add(item);
        }
        return result;
    }

    private static boolean isLiked(Map<String, String> artist, Set<String> liked) {
        return artist.get("title") != null && liked.contains(artist.get("title").toLowerCase(Locale.ROOT));
    }

    private static int id(Map<String, String> artist) {
        try {
            return Integer.parseInt(artist.get("_id"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Tag ids of a row: tags are stored as ",11,13,". */
    private static List<String> tags(Map<String, String> row) {
        List<String> tags = new ArrayList<>();
        String value = row.get("tags");
        if (value != null) {
            for (String tag : value.split(",")) {
                if (!tag.trim().isEmpty()) {
                    tags.add(tag.trim());
                }
            }
        }
        return tags;
    }
}
