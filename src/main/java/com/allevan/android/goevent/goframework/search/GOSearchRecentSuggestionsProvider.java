package com.allevan.android.goevent.goframework.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the user's recent search queries (SearchActivity saves each one) and offers them as
 * suggestions in the search box.
 */
public class GOSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.allevan.android.goevent.goframework.search.GOSearchRecentSuggestionsProvider";

    public static final int MODE = DATABASE_MODE_QUERIES;

    public GOSearchRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
