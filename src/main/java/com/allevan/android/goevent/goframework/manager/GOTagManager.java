/*
 * Loads the named tags from the Tags and VenueTags tables into memory, grouped by object type and
 * then by id, and answers lookups and caller-supplied id queries against that cache. loadTags
 * fills one group per object_type, then loadVenueTags stores venue tags under type 4, replacing
 * any type 4 group from Tags. For each type it also records whether any named tag carries a colour
 * string. flush reloads both tables; queryTags reads only ids from the caller's SQL and resolves
 * each one through getTag, so the cache must hold the matching tags.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.googlemap.GOMarker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class GOTagManager
        implements GOManager {

    private static final String TAG = "GOTagManager";

    private static GOTagManager instance;
    /**
     * Outer key is object_type (4 for venue tags), inner key is the tag _id.
     */
    private SparseArray<SparseArray<Tag>> tagsByType;
    /**
     * Per type, whether any loaded tag has a non-empty colour string; every type that has a group
     * also has an entry here.
     */
    private SparseArray<Boolean> tagColorsEnabled;

    private GOTagManager(Context context) {

        loadTags(context);
    }

    private void loadTags(Context context) {
        long startTime = System.currentTimeMillis();
        final SparseArray<SparseArray<Tag>> typesTags = new SparseArray<>();
        tagColorsEnabled = new SparseArray<>();

        final SQLiteDatabase database =
                GOSQLiteProvider.getInstance(context).getDatabase();

        final Cursor cursor = GCSQLiteUtils.rawQuery(
                database,
                "SELECT _id, external_id, object_type, title, color, is_visible_list, is_visible_page FROM Tags" );

        SparseArray<Tag> tagByType;
        Tag tag;

        if ( cursor != null ) {

            while ( cursor.moveToNext() ) {

                final int type = cursor.getInt( 2 );

                tagByType = typesTags.get( type );

                // A type group is created even when all of its rows are later skipped for an empty
                // title, so getTag still treats the type as known.
                if ( tagByType == null ) {
                    tagByType = new SparseArray<>();
                    typesTags.put( type, tagByType );
                    tagColorsEnabled.put( type, false );
                }

                final int id = cursor.getInt( 0 );
                final String name = cursor.getString( 3 );
                final String colorString = cursor.getString( 4 );
                final String externalId = cursor.getString( 1 );
                final boolean visibleList = GCCursor.getBoolean( cursor, "is_visible_list" );
                final boolean visiblePage = GCCursor.getBoolean( cursor, "is_visible_page" );

                // Untitled rows are dropped, which also keeps compareTo from ever seeing a null
                // name.
                if ( !TextUtils.isEmpty( name ) ) {
                    tag = new Tag( id, externalId, name, colorString, visibleList, visiblePage );
                    // A repeated _id within a type replaces the earlier tag.
                    tagByType.put( id, tag );
                    if ( !TextUtils.isEmpty( colorString ) && !tagColorsEnabled.get( type ) ) {
                        tagColorsEnabled.put( type, true );
                    }
                }

            }

            cursor.close();

        }

        // Set before loadVenueTags runs, because that method writes the type 4 group into this
        // field.
        tagsByType = typesTags;

        loadVenueTags( database );

    }

    public static GOTagManager from(Context context) {

        if ( instance == null ) {
            instance = new GOTagManager( context );
        }

        return instance;
    }

    @Override
    public void flush(Context context) {
        loadTags( context );
    }

    /**
     * Returns null for an unknown type, with a log line, and also null, without logging, for an
     * unknown id within a known type.
     */
    public Tag getTag(int type, int id) {

        final SparseArray<Tag> tagByType = tagsByType.get( type );

        if ( tagByType != null ) {
            return tagByType.get( id );
        }

        Log.e(TAG, "Tag issue - Unknown Type:"+type);
        
        return null;
    }

    /**
     * Keeps ids that are visible in lists; the venue variant below keeps map-visible venue tags
     * instead.
     */
    public ArrayList<Tag> getTagList(Context context, int type, String tagQuery) {

        return queryTags( context, type, tagQuery, false );
    }

    public ArrayList<Tag> getVenueTagList(Context context, int type, String venueTagQuery) {

        return queryTags( context, type, venueTagQuery, true );
    }


    /**
     * Returns null, not false, for a type that has no entry.
     */
    public Boolean needToDisplayTagColors(int type) {

        return tagColorsEnabled.get( type );
    }

    private void loadVenueTags(SQLiteDatabase database) {

        final Cursor cursor = GCSQLiteUtils.rawQuery(
                database,
                "SELECT _id, external_id, title, color, can_associate_shows, image_suffix, is_visible_list, is_visible_page, is_visible_map " +
                "FROM VenueTags" );

        final SparseArray<Tag> venueTags = new SparseArray<>();
        // Put in place before any rows are read, so type 4 exists even when the query returns
        // nothing.
        tagsByType.put( 4, venueTags );
        tagColorsEnabled.put( 4, false );
        VenueTag venueTag;

        if ( cursor != null ) {

            while ( cursor.moveToNext() ) {

                final int id = cursor.getInt( 0 );
                final String name = cursor.getString( 2 );
                final String colorString = cursor.getString( 3 );
                final String externalId = cursor.getString( 1 );
                final Boolean canAssociateShow = GCCursor.getBoolean( cursor, 4 );
                final String imageSuffix = cursor.getString( 5 );
                final boolean visibleList = GCCursor.getBoolean( cursor, 6 );
                final boolean visiblePage = GCCursor.getBoolean( cursor, 7 );
                final boolean visibleMap = GCCursor.getBoolean( cursor, 8 );

                if ( !TextUtils.isEmpty( name ) ) {
                    venueTag =
                            new VenueTag( id, externalId, name, colorString, canAssociateShow, imageSuffix, visibleList, visiblePage, visibleMap );
                    venueTags.put( id, venueTag );
                    if ( !TextUtils.isEmpty( colorString ) && !tagColorsEnabled.get( 4 ) ) {
                        tagColorsEnabled.put( 4, true );
                    }
                }

            }

            cursor.close();

        }

    }

    /**
     * Perform a given query, returns the corresponding list of tags
     * @param context your context
     * @param type the type of tag to be retrieved
     * @param query the query to be executed
     * @param venue whether venue tags visible on the map are wanted
     * @return a list of tags while making sure they are visible
     */
    private ArrayList<Tag> queryTags(Context context, int type, String query, boolean venue) {

        // A null query gives null rather than an empty list.
        if ( query == null ) {
            return null;
        }

        final SQLiteDatabase database =
                GOSQLiteProvider.getInstance( context ).getDatabase();

        // Only column 0 of the caller's query is read, as a tag id within the given type.
        final Cursor cursor = GCSQLiteUtils.rawQuery( database, query );

        int tagId;
        Tag tag;

        final ArrayList<Tag> tags = new ArrayList<>();

        if ( cursor != null ) {

            while ( cursor.moveToNext() ) {

                tagId = cursor.getInt( 0 );

                // Venue mode casts each tag to VenueTag, which holds only for the type 4 group,
                // and keeps tags with visibleMap; otherwise tags with visibleList are kept.
                // Unknown ids and hidden tags get the same log line.
                if (venue) {
                    tag = (VenueTag) getTag( type, tagId );
                    if (tag != null && ((VenueTag) tag).visibleMap) {
                        tags.add(tag);
                    } else {
                        Log.e(TAG, "Tag issue - Unknown:"+tagId);
                    }
                }
                else {
                    tag = getTag(type, tagId);
                    if (tag != null && tag.visibleList) {
                        tags.add(tag);
                    } else {
                        Log.e(TAG, "Tag issue - Unknown:"+tagId);
                    }
                }
            }

            cursor.close();

        }

        // Sorted by name through Tag.compareTo, which uses String.compareTo and is case-sensitive,
        // so "Zoo" comes before "apple".
        Collections.sort( tags );

        return tags;
    }

    /**
     * Immutable tag value used by the filter pickers; color holds the parsed ARGB int.
     */
    public static class Tag implements Comparable<Tag>, GOFilterPickerItem {
        public final int id;
        public final String name;
        public final String externalId;
        public final int color;
        public final boolean visibleList;
        public final boolean visiblePage;

        /**
         * Any failure of Color.parseColor, such as a null or unrecognised string, leaves color at
         * 0, which is fully transparent.
         */
        public Tag(int id, String externalId, String name, String colorString, boolean visibleList, boolean visiblePage) {
            int parsedColor;
            try {
                parsedColor = Color.parseColor( colorString );
            } catch ( Exception e ) {
                parsedColor = 0;
            }
            color = parsedColor;
            this.name = name;
            this.id = id;
            this.externalId = externalId;
            this.visibleList = visibleList;
            this.visiblePage = visiblePage;
        }

        @Override
        public int getColor() {
            return color;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getText() {
            return name;
        }

        @Override
        public int compareTo(Tag another) {
            // Orders by name only, so two tags with the same title compare as equal.
            return name.compareTo(another.name);
        }

        @Override
        public BitmapDrawable getImageDrawable(Context context) {
            return null;
        }
    }

    /**
     * Venue tag with extra map data; the SerializedName annotations give the JSON field names Gson
     * uses for these fields.
     */
    public static final class VenueTag
            extends Tag implements Serializable {

        @SerializedName("can_associate_show")
        public final Boolean canAssociateShow;
        @SerializedName("image_suffix")
        public final String imageSuffix;
        @SerializedName("is_visible_map")
        public final boolean visibleMap;

        VenueTag(int id, String externalId, String name, String color, Boolean canAssociateShow, String imageSuffix, boolean visibleList, boolean visiblePage, boolean visibleMap) {
            super( id, externalId, name, color, visibleList, visiblePage );
            this.canAssociateShow = canAssociateShow;
            this.imageSuffix = imageSuffix;
            this.visibleMap = visibleMap;
        }

        @Override
        public BitmapDrawable getImageDrawable(Context context) {
            // Builds the marker image from this tag's id and imageSuffix.
            return GOMarker.getTagDrawable( context, id, imageSuffix );
        }
    }

}
