/*
 * Picks the home-screen feature to show from the MobileHomeScreen table. Dated rows go into a map
 * sorted by start time, and an undated row serves as the fallback. getCurrentHomeFeature returns
 * the latest entry that started before the given time, otherwise the fallback, otherwise the first
 * name in a built-in list; flush rebuilds the cache.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class GOMobileHomeScreenManager implements GOManager {

    private static GOMobileHomeScreenManager instance;

    private TreeMap<Date, String> featuresByDate;

    private String fallbackFeature;

    private GOMobileHomeScreenManager(Context context) {

        loadFeatures(context);
    }

    private void loadFeatures(Context context) {

        // Built locally and assigned at the end, so featuresByDate is never left half-filled; rows
        // that share a start time keep the last one read.
        final TreeMap<Date, String> map = new TreeMap<>();

        fallbackFeature = null;

        SQLiteDatabase database = GOSQLiteProvider.getInstance(context).getDatabase();

        Cursor cursor = null;
        // A failed query is only logged, which leaves the map empty and the fallback null.
        try {
            cursor = GCSQLiteUtils.rawQuery(
                database,
                "SELECT date_start, feature_url FROM MobileHomeScreen" );
        } catch ( Exception e ) {
            Log.e( GOMobileHomeScreenManager.class.getSimpleName(), "could not query home screen table" );
        }

        if ( cursor != null ) {

            while ( cursor.moveToNext() ) {

                Date date = GCSQLiteUtils.datetimeFromSQLiteDate( cursor.getString( 0 ) );
                String featureUrl = cursor.getString( 1 );

                // Rows with an empty feature value are skipped, whether dated or not.
                if ( !TextUtils.isEmpty( featureUrl ) ) {
                    if ( date != null ) {
                        map.put( date, featureUrl );
                    } else {
                        // The last undated row wins. This field is cleared on each load, so a
                        // reload drops an earlier fallback when the table has none.
                        fallbackFeature = featureUrl;
                    }
                }

            }

            cursor.close();

        }

        featuresByDate = map;
    }

    public static GOMobileHomeScreenManager from(Context context) {

        if ( instance == null ) {
            instance = new GOMobileHomeScreenManager( context );
        }

        return instance;
    }

    public String getCurrentHomeFeature(Date now) {

        String featureUrl = null;

        // TreeMap iterates in ascending time order, so the loop keeps the last start strictly
        // before now and stops at the first one that is not. With starts t1 < t2 < now < t3 it
        // returns t2's feature; a start equal to now does not count.
        for ( Map.Entry<Date, String> entry : featuresByDate.entrySet() ) {
            if ( entry.getKey().before( now ) ) {
                featureUrl = entry.getValue();
            } else {
                break;
            }
        }

        if ( featureUrl != null ) {
            return featureUrl;
        }

        if ( fallbackFeature != null ) {
            return fallbackFeature;
        }

        // When no usable row exists, the first entry of the built-in comma list, "discover", is
        // returned.
        return "discover,artists,tickets,shows,venues/R:100005,maps,playlist,infos,network".split( "," )[0];
    }

    @Override
    public void flush(Context context) {
        loadFeatures( context );
    }
}
