/*
 * Runs an in-app search started with ACTION_SEARCH. The query is saved as a recent suggestion,
 * then the search type in the launch's APP_DATA bundle picks the source: a LIKE query over the
 * Events, Artists or Venues tables, or Artists and Events together for SHOWS; for MAPS, a search
 * over venues passed in the bundle instead. SQL results reach the list through a cursor adapter,
 * and map results through a SearchAdapter over the venues list. onItemClick tells the two modes
 * apart by whether cursorAdapter was set: a cursor row opens a details screen, while a map venue
 * is written to preferences and the activity finishes.
 */
package com.allevan.android.goevent.modules.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.search.GOSearchRecentSuggestionsProvider;
import com.allevan.android.goevent.goframework.search.venue.GoogleMapSearch;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOFilterHtmlCursorWrapper;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.EmptyView;
import com.allevan.android.goevent.goframework.widget.adapter.GOSimpleCursorAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends GOFragmentActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_SEARCH_TYPE = "com.allevan.android.goevent.extra.SEARCH_TYPE";
    public static final String EXTRA_SEARCH_MAP_VENUES = "com.allevan.android.goevent.extra.MAP_VENUES";
    public static final String EXTRA_SEARCH_MAP_ID = "com.allevan.android.goevent.extra.MAP_ID";

    /**
     * Compared against the EXTRA_SEARCH_TYPE int read from APP_DATA; a missing key reads as 0,
     * which matches none of these, so no result source is set up.
     */
    public interface SearchType {
        int EVENT = 1281;
        int SHOWS = 1282;
        int ARTIST = 1283;
        int MAPS = 1284;
        int VENUES = 1285;
    }


    /**
     * Set only when an SQL search returned a cursor; staying null marks map mode, or no results,
     * for onItemClick.
     */
    private GOSimpleCursorAdapter cursorAdapter;
    /**
     * Starts empty for each search and is replaced by the map search results, so its indexes line
     * up with the map list's rows.
     */
    private ArrayList<SearchableVenue> venues;
    /**
     * Stays 0 until read from APP_DATA, so getMetricsViewName then falls through to the show path.
     */
    private int searchType;

    @Override
    public String getMetricsViewName() {
        // VENUES and SHOWS both reach the default branch and report the show path.
        switch (searchType) {
            case SearchType.EVENT:
                return "/schedule/search/event";
            case SearchType.ARTIST:
                return "/schedule/search/artist";
            case SearchType.MAPS:
                return "/search/map";
            default:
                return "/schedule/search/show";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // Any other action leaves the activity without a content view or list.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            venues = new ArrayList<SearchableVenue>();

            this.setContentView(R.layout.search);

            // Layouts without a toolbar skip the menu bar setup.
            if (findViewById(R.id.toolbar) != null) {
                setupMenuBar();
            }

            final ListView listView = (ListView) findViewById(android.R.id.list);
            GOColorManager.from(this).removeDefaultListSeparatorColor(listView);
            final EmptyView emptyView = (EmptyView) findViewById(android.R.id.empty);

            final String query = intent.getStringExtra(SearchManager.QUERY);

            this.setTitle(query);

            final SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    GOSearchRecentSuggestionsProvider.AUTHORITY, 1);
            // Saved before the search runs, so the query appears in recent suggestions even when
            // nothing matches.
            suggestions.saveRecentQuery(query, null);

            // Double single quotes so the query stays inside the SQL string literal
            final String escapedQuery = query != null ? query.replace("'", "''") : null;

            final SQLiteDatabase db = GOSQLiteProvider.getInstance(this).getDatabase();
            final Cursor cursor;
            String sql = null;

            // Without APP_DATA no branch runs, sql stays null and the list shows only the empty
            // view.
            final Bundle app_data = getIntent().getBundleExtra(SearchManager.APP_DATA);

            if(app_data != null) {
                searchType = app_data.getInt(EXTRA_SEARCH_TYPE);
                switch (searchType){
                    case SearchType.EVENT:
                        // In the format, %% yields a literal percent and %1$s the escaped query,
                        // so O'Neil becomes LIKE '%O''Neil%', matching the text anywhere in title,
                        // subtitle or description. ObjectType 0 tags Events rows for
                        // GODetailsIntent in onItemClick.
                        sql =  String.format(Locale.US,
                                                "SELECT Events._id      AS Id, " +
                                                   "Events.title     AS Title, " +
                                                   "Events.subtitle AS Subtitle, " +
                                                   "Events.description AS Description, " +
                                                   "Events.photo_suffix AS PhotoSuffix, " +
                                                   "0 AS ObjectType " +
                                                "FROM Events "+
                                                "WHERE Events.title LIKE '%%%1$s%%' "+
                                                   "OR Events.subtitle LIKE '%%%1$s%%' "+
                                                   "OR Events.description LIKE '%%%1$s%%' "+
                                                "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
                                                escapedQuery);
                        break;
                    case SearchType.ARTIST:
                        // Same pattern over Artists, with rows tagged ObjectType 2.
                        sql =  String.format(Locale.US,
                                                "SELECT Artists._id      AS Id, " +
                                                   "Artists.title     AS Title, " +
                                                   "Artists.subtitle AS Subtitle, " +
                                                   "Artists.description AS Description, " +
                                                   "Artists.photo_suffix AS PhotoSuffix, " +
                                                   "2 AS ObjectType " +
                                                "FROM Artists " +
                                                "WHERE Artists.title LIKE '%%%1$s%%' "+
                                                   "OR Artists.subtitle LIKE '%%%1$s%%' "+
                                                   "OR Artists.description LIKE '%%%1$s%%' " +
                                                "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
                                                escapedQuery);
                        break;
                    case SearchType.SHOWS:
                        // Artist and Event matches are joined with UNION ALL inside a subquery so
                        // that one ORDER BY sorts the mixed list; each row keeps its own
                        // ObjectType, 2 or 0, so a click still opens the matching details.
                        sql =  String.format(Locale.US,
                                                "SELECT Id, Title, Subtitle, Description, PhotoSuffix, ObjectType " +
                                                "FROM ( " +
                                                   "SELECT Artists._id      AS Id, " +
                                                       "Artists.title     AS Title, " +
                                                       "Artists.subtitle AS Subtitle, " +
                                                       "Artists.description AS Description, " +
                                                       "Artists.photo_suffix AS PhotoSuffix, " +
                                                       "2 AS ObjectType " +
                                                    "FROM Artists " +
                                                    "WHERE Artists.title LIKE '%%%1$s%%' " +
                                                       "OR Artists.subtitle LIKE '%%%1$s%%' " +
                                                       "OR Artists.description LIKE '%%%1$s%%' " +
                                                    "UNION ALL " +
                                                        "SELECT Events._id      AS Id, " +
                                                            "Events.title     AS Title, " +
                                                            "Events.subtitle AS Subtitle, " +
                                                            "Events.description AS Description, " +
                                                            "Events.photo_suffix AS PhotoSuffix, " +
                                                            "0 AS ObjectType " +
                                                    "FROM Events " +
                                                    "WHERE Events.title LIKE '%%%1$s%%' " +
                                                       "OR Events.subtitle LIKE '%%%1$s%%' " +
                                                       "OR Events.description LIKE '%%%1$s%%' " +
                                                ") " +
                                                "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
                                                escapedQuery);
                        break;
                    case SearchType.MAPS:
                        // -1 is the default when the map id is absent; then no adapter is set and
                        // only the empty view shows.
                        int mapId = app_data.getInt(EXTRA_SEARCH_MAP_ID, -1);

                        if (mapId != -1) {
                            final Context context = this.getApplicationContext();
                            @SuppressWarnings("unchecked")
                            final ArrayList<SearchableVenue> mapVenues = (ArrayList<SearchableVenue>) app_data.getSerializable(EXTRA_SEARCH_MAP_VENUES);

                            // The search gets the map's venues, the query and a walk-time
                            // comparator; its results replace venues, so a click position in
                            // onItemClick picks the same venue the SearchAdapter shows.
                            venues = (ArrayList<SearchableVenue>) new GoogleMapSearch<>(
                                    mapVenues, query, new VenueWalkTimeComparator(this, context))
                                    .getSearchResults();

                            // cursorAdapter stays null on this path, which is how onItemClick
                            // recognises map mode.
                            SearchAdapter mSearchViewAdapter = new SearchAdapter(context, venues, this);

                            if (listView != null) {
                                listView.setAdapter(mSearchViewAdapter);
                            }
                        }

                        break;
                    case SearchType.VENUES:
                        // Venues rows are tagged ObjectType 4; on this SQL path a click opens
                        // details rather than returning a map result.
                        sql =  String.format(Locale.US,
                                             "SELECT Venues._id      AS Id, " +
                                                "Venues.title     AS Title, " +
                                                "Venues.subtitle AS Subtitle, " +
                                                "Venues.description AS Description, " +
                                                "Venues.photo_suffix AS PhotoSuffix, " +
                                                "4 AS ObjectType " +
                                             "FROM Venues " +
                                             "WHERE Venues.title LIKE '%%%1$s%%' " +
                                                "OR Venues.subtitle LIKE '%%%1$s%%' " +
                                                "OR Venues.description LIKE '%%%1$s%%' " +
                                             "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
                                             escapedQuery);
                        break;
                }
            }

            if (sql != null) {
                cursor = GCSQLiteUtils.rawQuery(db, sql);
            } else {
                cursor = null;
            }

            // Set in every mode, so the empty view has its title whenever the list has no rows.
            emptyView.setTitle(GOTextManager.from(this).getString(50704));

            if (cursor != null) {
                // Hands the cursor's lifecycle to the activity, so it is not closed here.
                this.startManagingCursor(cursor);
                GOFilterHtmlCursorWrapper htmlCursor = new GOFilterHtmlCursorWrapper(cursor, query);
                // Each query aliases its table's _id to Id, which is the column name given to the
                // adapter here.
                cursorAdapter = new GOSimpleCursorAdapter(this, htmlCursor, "Id");
            }

            // Skipped in map mode, so the SearchAdapter set earlier is not replaced.
            if(cursorAdapter != null){
                listView.setAdapter(cursorAdapter);
            }

            listView.setEmptyView(emptyView);

            // One listener serves both modes; onItemClick branches on cursorAdapter.
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        if (cursorAdapter != null) {
            final Cursor cursor = cursorAdapter.getCursor();
            // The adapter's cursor is moved to the clicked row before its Id and ObjectType
            // aliases are read.
            cursor.moveToPosition(position);

            final int cursorId = GCCursor.getInt(cursor, "Id");
            final int cursorObjectType = GCCursor.getInt(cursor, "ObjectType");
            final Intent intent = GODetailsIntent.createIntent(this, cursorObjectType, cursorId);

            // When GODetailsIntent returns null, the click does nothing.
            if (intent != null) {
                startActivity(intent);
            }
        } else {
            // Map mode hands the chosen venue back through SecureSharedPreferences under keys from
            // GOUtils instead of an activity result.
            final SharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", getApplicationContext());
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putInt(GOUtils.getMapSearchResultTypeKey(), venues.get(position).getType());
            editor.putString(GOUtils.getMapSearchResultIdKey(), venues.get(position).getId());

            // Committed before finish(), so the type and id are both stored before the search
            // screen closes.
            editor.commit();

            this.finish();
        }
    }
}
