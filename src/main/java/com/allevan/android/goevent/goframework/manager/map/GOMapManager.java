/*
 * Builds and caches the app's event maps: map rows and venue locations from SQLite, personal
 * markers from secure preferences, and overlay tiles and thumbnails from local folders or bundled
 * assets. reloadMaps promotes staged map folders into the local maps folder, indexes the local
 * folders into tilesPaths, thumbnailPaths and mapNames, lets scanAssetMaps prefer newer bundled
 * copies, then builds the Map objects, which read those indexes. Tile and thumbnail getters open a
 * local file when one is indexed and an asset otherwise. setState and update form a small state
 * machine that limits how often MapSyncingService is started.
 */
package com.allevan.android.goevent.goframework.manager.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.manager.map.model.VenueLocation;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GOMapManager implements GOManager {

    private static GOMapManager sInstance;
    /**
     * Minimum gap between two syncs started by update without ignoreDelay, compared against
     * System.currentTimeMillis values; it is 24 multiples of Time.GD_HOUR.
     */
    private static final long updateInterval = 24 * Time.GD_HOUR;
    // Maps/map_<id>_<suffix>/<file>
    private static final String mapDirFormat = "Maps"+File.separator+"map_%d_%s"+File.separator+"%s";
    /**
     * Tile path below a tiles folder as folder/zoom/x/y.png, e.g. zoom 15, x 3, y 7 gives
     * <folder>/15/3/7.png.
     */
    private static final String tileFileFormat = "%s"+File.separator+"%d"+File.separator+"%d"+File.separator+"%d.png";
    /**
     * Asset opened by getDefaultTile.
     */
    private static final String defaultTilePath = "Maps"+File.separator+"overlay_default_tile.png";
    /**
     * Recognises map folders named map_<id>_<suffix>, where group 1 is the id and group 2 the
     * suffix, both digits only.
     */
    private static Pattern mapDirPattern = Pattern.compile("map_([0-9]+)_([0-9]+)");
    /**
     * Used with find, so on "map_4_200" it skips the prefix and yields id 4 and suffix 200, and on
     * a mapNames entry "4_100" it yields 4 and 100.
     */
    private static Pattern mapVersionPattern = Pattern.compile("([0-9]+)_([0-9]+)");
    /**
     * Twenty digits: year, month, day, hour, minute and second groups followed by six more digits
     * that getMapInfo does not show.
     */
    private static Pattern dateTimePattern = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})\\d{6}");
    public static final String FILE_THUMBNAIL_PNG_NAME = "thumbnail.png";

    /**
     * Sync states for setState and update; updateState only ever holds UNKNOWN, FETCHING or ERROR,
     * because SUCCESS falls back to UNKNOWN.
     */
    public static final int MAP_OTA_STATE_SUCCESS = 0;
    public static final int MAP_OTA_STATE_FETCHING = 1;
    public static final int MAP_OTA_STATE_ERROR = 2;

    public static final int MAP_OTA_STATE_UNKNOWN = -1;
    private Context context;
    /**
     * Map id to Map, replaced by a new HashMap on each reload.
     */
    private HashMap<Integer, Map> maps;
    private int updateState = MAP_OTA_STATE_UNKNOWN;
    /**
     * Time of the last success recorded by setState, read by update for throttling.
     */
    private long lastUpdateTime;
    /**
     * Map id to the absolute path of a local tiles folder; an id absent here makes tiles load from
     * assets.
     */
    private SparseArray<String> tilesPaths = new SparseArray<>();
    /**
     * Map id to the absolute path of a local thumbnail; an id absent here makes getThumbnail use
     * assets.
     */
    private SparseArray<String> thumbnailPaths = new SparseArray<>();
    /**
     * Database zoom level (1 to 10) to Google Maps zoom level, filled by initZoomLevels.
     */
    private SparseIntArray zoomLevels = new SparseIntArray();
    /**
     * Entries "<id>_<suffix>", the folder name without "map_", for each local map folder and each
     * bundled map kept by scanAssetMaps.
     */
    private HashSet<String> mapNames = new HashSet<>();
    /**
     * Notified only by reset.
     */
    private ArrayList<OnMapChangeListener> listeners = new ArrayList<>();

    /**
     * Added to the highest tile zoom folder to get a map's maximum overlay zoom.
     */
    public static final int EXTRA_TILE_ZOOM_LEVEL = 2;

    /**
     * Called by reset after the maps have been reloaded.
     */
    public interface OnMapChangeListener {
        void onMapUpdated();
    }

    /**
     * Keeps the application context rather than the caller's, and loads everything at
     * construction.
     */
    private GOMapManager(Context context) {
        this.context = context.getApplicationContext();
        reloadMaps();
    }

    /**
     * Replaces the whole stored marker list with markers as JSON in the "goevent" secure
     * preferences under GOUtils.getMapPersonalMarkersKey().
     */
    private void saveMarkers(ArrayList<GOPersonalMarker> markers) {
        SecureSharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", context);
        sharedPreferences.edit()
                .putString(GOUtils.getMapPersonalMarkersKey(), new Gson().toJson(markers, new PrefsMarkersWriteToken(this).getType()))
                .apply();
    }

    /**
     * Reads the same entry; the "[]" default gives an empty list when nothing has been saved.
     */
    private ArrayList<GOPersonalMarker> loadMarkers() {
        SecureSharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", context);
        String json = sharedPreferences.getString(GOUtils.getMapPersonalMarkersKey(), "[]");
        return new Gson().fromJson(json, new PrefsMarkersReadToken(this).getType());
    }

    /**
     * Synchronized like the tile and thumbnail getters, so those never run while the path indexes
     * are being rebuilt.
     */
    private synchronized void reloadMaps() {
        long ti = System.currentTimeMillis();
        // Must run before loadMapsFromDatabase, which translates database zoom levels through this
        // table.
        this.initZoomLevels();
        // Staging folder: each map_<id>_<suffix> folder found here replaces every local folder of
        // the same id.
        File dir = new File(GOFileUtils.getMapPathToApply(context));
        if(dir.exists() && dir.isDirectory()) {
            for(File f : dir.listFiles()) {
                // A failure on one staged folder is swallowed so the remaining ones are still
                // processed.
                try {
                    Matcher m = mapDirPattern.matcher(f.getName());
                    if(m.find()) {
                        String mapDirName = m.group(0);
                        String newDestDirPath = GOFileUtils.getMapPath(context)+File.separator+mapDirName+File.separator;
                        File mapsDir = new File(GOFileUtils.getMapPath(context));
                        if(mapsDir.exists() && mapsDir.isDirectory()) {
                            // The trailing underscore keeps id 4 from matching map_41_ folders.
                            String mapDirPrefix = "map_"+m.group(1)+"_";
                            HashSet<File> filesToDel = new HashSet<>();
                            for(File g : mapsDir.listFiles()) {
                                if(g.exists() && g.isDirectory() && g.getName().contains(mapDirPrefix)) {
                                    filesToDel.add(g);
                                }
                            }
                            for(File g : filesToDel) {
                                GOFileUtils.deleteHierarchy(g, true);
                            }
                        }
                        // Only the thumbnail and the tiles folder are moved into map_<id>_<suffix>
                        // inside the local maps folder.
                        File thumbnail = new File(f.getAbsolutePath()+File.separator+FILE_THUMBNAIL_PNG_NAME);
                        GOFileUtils.moveFile(thumbnail, new File(newDestDirPath));
                        File oldTilesDir = new File(f.getAbsolutePath() + File.separator + "tiles");
                        File destTilesDir =  new File(newDestDirPath + "tiles" + File.separator);
                        if(oldTilesDir.exists() && destTilesDir.exists()) {
                            GOFileUtils.deleteHierarchy(destTilesDir, false);
                        }
                        GOFileUtils.moveFiles(oldTilesDir, destTilesDir);
                    }
                } catch(Exception e) {

                }
            }
            // The staging folder is removed once walked, so each staged copy is promoted a single
            // time.
            GOFileUtils.deleteHierarchy(dir, true);
        }
        // The indexes are rebuilt from the local maps folder after promotion so they point at the
        // newly moved files.
        tilesPaths.clear();
        thumbnailPaths.clear();
        mapNames = new HashSet<>();
        File mapsDir = new File(GOFileUtils.getMapPath(context));
        if(mapsDir.exists() && mapsDir.isDirectory()) {
            for(File f : mapsDir.listFiles()) {
                try {
                    Matcher m = mapDirPattern.matcher(f.getName());
                    if (m.find()) {
                        int mapId = Integer.parseInt(m.group(1));
                        // E.g. folder map_4_100 adds "4_100".
                        mapNames.add(f.getName().replace("map_", ""));
                        File tilesDir = new File(f.getAbsolutePath() + File.separator + "tiles");
                        if (tilesDir.exists()) {
                            tilesPaths.put(mapId, tilesDir.getAbsolutePath());
                        }

                        File thumbnail = new File(f.getAbsolutePath() + File.separator + FILE_THUMBNAIL_PNG_NAME);
                        if (thumbnail.exists()) {
                            thumbnailPaths.put(mapId, thumbnail.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        // Order matters: scanAssetMaps compares against the local mapNames just built, and
        // loadMapsFromDatabase reads tilesPaths and mapNames through hasOverlay, listTileNames and
        // getOverlaySuffix.
        scanAssetMaps();
        loadMapsFromDatabase();
    }

    private void loadMapsFromDatabase() {
        maps = new HashMap<>(); // Empty it

        final SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();

        // Rows arrive in sort_order, but they go into a HashMap, so getMapsList does not keep that
        // order.
        final Cursor cursorMaps = GCSQLiteUtils.rawQuery(
                db,
                "SELECT _id, name, show_google_map, center_latitude, center_longitude, center_radius, friends_finder_activated, sort_order, has_overlay, overlay_suffix, zoom_level FROM Maps ORDER BY sort_order ASC");

        // Iterate on maps
        if (cursorMaps != null) {
            while (cursorMaps.moveToNext()) {
                final int mapId = cursorMaps.getInt(0);
                final String name = cursorMaps.getString(1);
                final boolean showGoogleMap = cursorMaps.getInt(2) != 0;
                final double centerLatitude = cursorMaps.getDouble(3);
                final double centerLongitude = cursorMaps.getDouble(4);
                final int centerRadius = cursorMaps.getInt(5);
                // A NULL friends_finder_activated counts as off.
                final boolean onlyFriendFinderActivated = !cursorMaps.isNull(6) && cursorMaps.getInt(6) != 0;
                final int sortOrder = cursorMaps.getInt(7);
                String overlaySuffix = cursorMaps.getString(9);
                // The database flag alone is not enough: tiles must also exist locally or in
                // assets, and the && skips the tile lookup when the flag is 0.
                final boolean hasOverlay = cursorMaps.getInt(8) != 0 && hasOverlay(mapId);
                float minOverlayZoom = 0;
                float maxOverlayZoom = 0;
                // Zooms come from tile folder names, e.g. folders 14, 15 and 16 give min 14 and
                // max 16, stored as 18 after EXTRA_TILE_ZOOM_LEVEL.
                if (hasOverlay) {
                    minOverlayZoom = this.getMinOverlayZoom(mapId);
                    maxOverlayZoom = this.getMaxOverlayZoom(mapId);
                }
                // Falls back to level 6 when show_google_map or zoom_level is NULL; the level is
                // then translated, so 6 becomes 15 and 10 becomes 21, while a level outside 1 to
                // 10 yields SparseIntArray's default 0.
                int zoomLevel = (cursorMaps.isNull(2) || cursorMaps.isNull(10) ? 6 : cursorMaps.getInt(10));
                zoomLevel = zoomLevels.get(zoomLevel);
                maps.put(mapId, new Map(mapId, name, showGoogleMap, centerLatitude, centerLongitude,
                        centerRadius, onlyFriendFinderActivated, sortOrder, hasOverlay,
                        minOverlayZoom, maxOverlayZoom + EXTRA_TILE_ZOOM_LEVEL, overlaySuffix, zoomLevel));
            }
            cursorMaps.close();
        }

        // Parse venues locations
        final Cursor cursorLocations = GCSQLiteUtils.rawQuery(
                db,
                "SELECT map_id, venue_id, latitude, longitude FROM VenuesLocations");
        if (cursorLocations != null) {
            while (cursorLocations.moveToNext()) {
                final int mapId = cursorLocations.getInt(0);
                final int venueId = cursorLocations.getInt(1);
                final double latitude = cursorLocations.getDouble(2);
                final double longitude = cursorLocations.getDouble(3);

                // Locations whose map_id has no Map row are dropped.
                if (maps.get(mapId) != null) {
                    maps.get(mapId).getVenueLocations().append(venueId, new VenueLocation(mapId, venueId, latitude, longitude));
                }
            }
            cursorLocations.close();
        }

        // Parse customized markers
        SecureSharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", context);
        // A null default here, unlike loadMarkers, so parsing is skipped when no markers were ever
        // saved.
        String json = sharedPreferences.getString(GOUtils.getMapPersonalMarkersKey(), null);
        Gson gson = new Gson();

        if(json != null) {
            ArrayList<GOPersonalMarker> markers = gson.fromJson(json, (new MapMarkersTypeToken(this)).getType());
            for (GOPersonalMarker marker : markers) {
                int mapId = marker.getMapId();
                // Markers for unknown maps are dropped, and a marker already in the map's list by
                // contains is not added twice.
                if (maps.get(mapId) != null && !maps.get(mapId).getPersonalMarkers().contains(marker)) {
                    maps.get(mapId).getPersonalMarkers().add(marker);
                }
            }
        }
    }

    /**
     * Cleared before refilling so each reload starts from the same table.
     */
    private void initZoomLevels() {
        zoomLevels.clear();
        // zoomLevel, googleMapLevel
        zoomLevels.put(1, 5);
        zoomLevels.put(2, 9);
        zoomLevels.put(3, 11);
        zoomLevels.put(4, 13);
        zoomLevels.put(5, 14);
        zoomLevels.put(6, 15);
        zoomLevels.put(7, 16);
        zoomLevels.put(8, 17);
        zoomLevels.put(9, 19);
        zoomLevels.put(10, 21);
    }

    /**
     * Lazily creates the single instance; the context of the first call is kept and later context
     * arguments are ignored.
     */
    public static GOMapManager from(Context context) {
        if (sInstance == null) {
            sInstance = new GOMapManager(context);
        }
        return sInstance;
    }

    public void addOnMapChangeListener(final OnMapChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Adds the marker to the in-memory map and appends it to the stored list read fresh from
     * preferences, so the markers of all maps share one stored list; an unknown mapId changes
     * nothing.
     */
    public void addPersonalMarker(final GOPersonalMarker marker, final int mapId) {
        final Map map = from(context).getMaps().get(mapId);
        if (map != null) {
            map.getPersonalMarkers().add(marker);
            ArrayList<GOPersonalMarker> markers = loadMarkers();
            markers.add(marker);
            saveMarkers(markers);
        }
    }

    @Override
    public void flush(Context context) {
        this.reloadMaps();
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public synchronized InputStream getDefaultTile() {
        try {
            return this.context.getAssets().open(defaultTilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getDefaultZoomLevel() {
        // 15 once initZoomLevels has run, the same level a NULL zoom_level gets.
        return zoomLevels.get(6);
    }

    public Map getMapForVenueId(final int venueId) {
        // Verify if this venue is a map location point
        final List<Map> maps = getMapsList();
        // Maps are searched in HashMap order, so when several maps hold the venue, sort_order does
        // not decide which one is returned.
        for (final Map map : maps) {
            if (map.getVenueLocations().get(venueId) != null) {
                return map;
            }
        }
        // This venue will be shown on none of the maps
        return null;
    }

    /**
     * Lists each mapNames entry as "<id> <suffix>" joined by separator, e.g. "4_100" gives "4
     * 100"; a suffix matching dateTimePattern is shown as year-month-day hour:minute:second
     * instead. Entries come in HashSet order.
     */
    public String getMapInfo(String separator) {
        StringBuilder result = new StringBuilder();
        for (String name : this.mapNames) {
            if (result.length() > 0) {
                result.append(separator);
            }
            String[] parts = name.split("_");
            String dateVal = parts[1];
            Matcher dateMatcher = dateTimePattern.matcher(dateVal);

            result.append(parts[0]);
            result.append(" ");
            if(dateMatcher.find()) {
                StringBuffer sb = new StringBuffer();
                // appendReplacement copies any text before the match plus the replacement, and the
                // six closing digits of the match are not in the replacement.
                dateMatcher.appendReplacement(sb, "$1-$2-$3 $4:$5:$6");
                result.append(sb.toString());
            } else {
                result.append(dateVal);
            }
        }
        return result.toString();
    }

    public String getMapInfoForCredits() {
        return this.getMapInfo("<br />");
    }

    public String getMapInfoString() {
        return this.getMapInfo("\n");
    }

    /**
     * The live map, not a copy; each reload swaps in a new one.
     */
    public HashMap<Integer, Map> getMaps() {
        return maps;
    }

    /**
     * Returns ids of overlay maps whose database overlay_suffix is later, in case-insensitive text
     * order, than the local suffix, or that have no mapNames entry. E.g. suffix "200" against
     * "4_100" puts 4 in the list, against "4_200" it does not.
     */
    public ArrayList<Integer> getMapsIdsToUpdate() {
        ArrayList<Integer> mapsIds = new ArrayList<>();
        for(Map map : this.getMapsList()) {
            if (map.isWithOverlay()) {
                // Produces "<id>_", e.g. "4_", which does not match "41_" entries.
                String mapDirPrefix = String.format(Locale.US, "%d_%s", map.getId(), "");
                boolean found = false;
                // The last matching local map decides whether it is up to date
                for (String maName : mapNames) {
                    if (maName.startsWith(mapDirPrefix)) {
                        String[] parts = maName.split("_");
                        if(parts.length >= 2) {
                            found = map.getOverlaySuffix().compareToIgnoreCase(parts[1]) <= 0;
                        }
                    }
                }
                if (!found) {
                    mapsIds.add(map.getId());
                }
            }
        }
        return mapsIds;
    }

    public List<Map> getMapsList() {
        // A fresh copy on each call, in HashMap order.
        return new ArrayList<Map>(getMaps().values());
    }


    /**
     * Uses the indexed local thumbnail, otherwise the asset Maps/map_<id>_<suffix>/thumbnail.png
     * opened through the context argument, with the suffix from getOverlaySuffix; throws
     * IOException when the file cannot be opened.
     */
    public synchronized InputStream getThumbnail(Context context, int mapId) throws IOException {
        String path = thumbnailPaths.get(mapId);
        if(path == null) {
            String filePath = String.format(Locale.US, mapDirFormat, mapId, this.getOverlaySuffix(mapId), FILE_THUMBNAIL_PNG_NAME);
            return context.getAssets().open(filePath);
        }
        return new FileInputStream(path);
    }

    public synchronized Bitmap getTileBitmap(int mapId, int zoom, int x, int y) throws IOException {
        // Returns whatever BitmapFactory decodes from getTileStream, which is null when the data
        // is not an image.
        return BitmapFactory.decodeStream(getTileStream(mapId, zoom, x, y));
    }

    /**
     * With no local tiles folder the asset path is built, e.g. map 4, suffix 100, zoom 15, x 3, y
     * 7 gives Maps/map_4_100/tiles/15/3/7.png; a missing tile throws IOException.
     */
    public synchronized InputStream getTileStream(int mapId, int zoom, int x, int y) throws IOException {
        String tilesPath = tilesPaths.get(mapId);
        if(tilesPath == null) {
            String tileFilePath = String.format(Locale.US, tileFileFormat, String.format(Locale.US, mapDirFormat, mapId, this.getOverlaySuffix(mapId), "tiles"), zoom, x, y);
            return this.context.getAssets().open(tileFilePath);
        } else {
            return new FileInputStream(String.format(Locale.US, tileFileFormat, tilesPath, zoom, x, y));
        }
    }


    /**
     * Venue ids of the map joined by commas in ascending key order, e.g. keys 3 and 7 give "3,7";
     * null when the map has none.
     */
    public String getVenuesIds(final Map map) {
        StringBuilder venueIds = new StringBuilder();
        final SparseArray<VenueLocation> venuesLocations = map.getVenueLocations();

        // Retrieve all the venues located on this map location
        if (venuesLocations != null && venuesLocations.size() > 0) {

            for (int ii = 0; ii < map.getVenueLocations().size(); ii++) {
                venueIds.append(',');
                venueIds.append(String.valueOf(venuesLocations.keyAt(ii)));
            }
            // Each id is preceded by a comma, so the first character is dropped.
            return venueIds.substring(1);

        } else {
            // No venue located on this map
            return null;
        }
    }

    public boolean hasMapWithFriendFinder() {
        final List<Map> maps = getMapsList();
        for (final Map map : maps) {
            // Return true at the first map with activated friend finder detected
            if (map.isFriendFinderActivated()) {
                return true;
            }
        }
        // No map with friend finder detected
        return false;
    }

    public void removeOnMapChangeListener(final OnMapChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Mirror of addPersonalMarker; removal from the stored list depends on GOPersonalMarker
     * equality after a JSON round trip and removes only the first equal marker.
     */
    public void removePersonalMarker(final GOPersonalMarker marker, int mapId) {
        final Map map = from(context).getMaps().get(mapId);
        if (map != null) {
            map.getPersonalMarkers().remove(marker);
            ArrayList<GOPersonalMarker> markers = loadMarkers();
            markers.remove(marker);
            saveMarkers(markers);
        }
    }

    /**
     * Reloads and then notifies each registered listener on the calling thread.
     */
    public void reset() {
        reloadMaps();
        for (OnMapChangeListener listener : listeners) {
            listener.onMapUpdated();
        }
    }

    /**
     * FETCHING is taken only from UNKNOWN, ERROR always sticks, and SUCCESS stamps lastUpdateTime
     * unless an error was recorded, then like any other value returns to UNKNOWN. E.g. FETCHING
     * then SUCCESS records the time, and ERROR then SUCCESS records nothing but still clears the
     * error.
     */
    public synchronized void setState(int state) {
        switch (state) {
            case MAP_OTA_STATE_FETCHING:
                if (this.updateState == MAP_OTA_STATE_UNKNOWN) {
                    this.updateState = state;
                }
                break;
            case MAP_OTA_STATE_ERROR:
                this.updateState = state;
                break;
            case MAP_OTA_STATE_SUCCESS:
                if(this.updateState != MAP_OTA_STATE_ERROR) {
                    this.lastUpdateTime = System.currentTimeMillis();
                }
                // falls through: state goes back to unknown
            default:
                this.updateState = MAP_OTA_STATE_UNKNOWN;
        }
    }

    public void update() {
        this.update(false);
    }

    /**
     * Does nothing while a sync is marked fetching or failed, so an error blocks syncing until
     * setState receives a value other than FETCHING or ERROR.
     */
    public void update(boolean ignoreDelay) {
        if (updateState == MAP_OTA_STATE_SUCCESS ||
                updateState == MAP_OTA_STATE_FETCHING ||
                updateState == MAP_OTA_STATE_ERROR) {
            return;
        }

        // Without ignoreDelay a sync is also skipped until updateInterval has passed since the
        // last recorded success.
        if(ignoreDelay == false) {
            if (this.lastUpdateTime != -1 && this.lastUpdateTime + updateInterval >= System.currentTimeMillis()) {
                return;
            }
        }

        // Marked fetching before the service starts so repeated calls return early.
        setState(MAP_OTA_STATE_FETCHING);

        Intent service = new Intent(Intent.ACTION_SYNC, null, this.context, MapSyncingService.class);
        this.context.startService(service);
    }

    /**
     * First zoom folder name in listTileNames order, parsed as a number.
     */
    private float getMinOverlayZoom(int mapId) {
        String[] tiles = this.listTileNames(mapId);
        return Float.parseFloat(tiles[0]);
    }

    /**
     * Merges bundled Maps/map_<id>_<suffix> asset folders into mapNames. The first mapNames entry
     * with the same id decides: if its suffix is lower in case-insensitive text order, that entry
     * and its indexed paths are dropped and the bundled one is added, otherwise the bundled one is
     * skipped. An id with no entry is simply added. E.g. local 4_100 and asset map_4_200 leave
     * 4_200, with assets serving map 4.
     */
    private void scanAssetMaps() {
        AssetManager asset = this.context.getAssets();
        try {
            String[] filesInAssets = asset.list("Maps");
            for(String mapDirName : filesInAssets) {
                Matcher mapDirMatcher = mapDirPattern.matcher(mapDirName);
                if(mapDirMatcher.find()) {
                    // map_id_suffix
                    boolean sameVersion = false;
                    String mapDirNameToDel = "";
                    for(String mapDir : mapNames) {
                        Matcher mapVers1Matcher = mapVersionPattern.matcher(mapDir);
                        Matcher mapVers2Matcher = mapVersionPattern.matcher(mapDirName);
                        if(mapVers1Matcher.find() && mapVers2Matcher.find() && mapVers1Matcher.groupCount() >= 2 && mapVers2Matcher.groupCount() >= 2 && (mapVers2Matcher.group(1).equalsIgnoreCase(mapVers1Matcher.group(1)))) {
                            sameVersion = true;
                        } else {
                            sameVersion = false;
                        }
                        if(sameVersion) {
                            if (mapVers1Matcher.group(2).compareToIgnoreCase(mapVers2Matcher.group(2)) < 0) {
                               mapDirNameToDel = mapDir;
                                int mapId = Integer.valueOf(mapVers1Matcher.group(1));
                                // Removing the paths sends getTileStream and getThumbnail for this
                                // id to assets; the local folder stays on disk.
                                thumbnailPaths.remove(mapId);
                                tilesPaths.remove(mapId);
                                sameVersion = false;
                            }
                            break;
                        }
                    }
                    // Removed after the loop so mapNames is not changed while it is being
                    // iterated.
                    if(mapDirNameToDel.length() > 0) {
                        mapNames.remove(mapDirNameToDel);
                    }
                    if(!sameVersion) {
                        mapNames.add(mapDirName.replace("map_", ""));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a local tiles folder is indexed or the bundled tiles folder, built with the
     * current suffix, lists at least one entry.
     */
    private boolean hasOverlay(int mapId) {
        String[] tiles = null;
        try {
            tiles = this.context.getAssets().list(String.format(Locale.US, mapDirFormat, mapId, this.getOverlaySuffix(mapId), "tiles"));
        } catch(IOException io) {

        }
        return tilesPaths.get(mapId) != null || (tiles.length > 0);
    }

    /**
     * Last zoom folder name in listTileNames order, parsed as a number.
     */
    private float getMaxOverlayZoom(int mapId) {
        String[] tiles = this.listTileNames(mapId);
        return Float.parseFloat(tiles[tiles.length-1]);
    }

    /**
     * Zoom folder names for the map, from the local tiles folder with VisibleNameFilter applied or
     * from assets, sorted with TileNameComparator; getMinOverlayZoom and getMaxOverlayZoom take
     * the first and last entries.
     */
    private String[] listTileNames(int mapId) {
        String[] tileNames = null;
        String tilesPath = tilesPaths.get(mapId);
        try {
            if(tilesPath == null) {
                tileNames = this.context.getAssets().list(String.format(Locale.US, mapDirFormat, mapId, this.getOverlaySuffix(mapId), "tiles"));
            } else {
                File tilesDir = new File(tilesPath);
                tileNames = tilesDir.list(new VisibleNameFilter(this));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Arrays.sort(tileNames, new TileNameComparator(this));
        return tileNames;
    }

    /**
     * Suffix of the first mapNames entry starting with "<id>_"; "4_100" gives "100", and "" when
     * none matches.
     */
    private String getOverlaySuffix(int mapId) {
        String suffix = "";
        String mapVerFormat = String.format(Locale.US, "%d_%s", mapId, "");
        for(String mapData : this.mapNames) {
            if(mapData.startsWith(mapVerFormat)) {
                String [] parts = mapData.split("_");
                suffix = parts[1];
                break;
            }
        }
        return suffix;
    }

}
