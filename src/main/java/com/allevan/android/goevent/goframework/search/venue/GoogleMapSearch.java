package com.allevan.android.goevent.goframework.search.venue;

import com.allevan.android.goevent.gcframework.util.GCStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the pins of a map by title: a pin matches when its title contains the query, whatever
 * the case and accents. The matches come sorted by the given comparator.
 */
public class GoogleMapSearch<T extends SearchableVenue> {

    private final List<T> items;
    private final String query;
    private final Comparator<T> comparator;

    public GoogleMapSearch(List<T> items, String query, Comparator<T> comparator) {
        this.items = items;
        this.query = query;
        this.comparator = comparator;
    }

    /**
     * The matching pins, sorted (an ArrayList).
     */
    public List<T> getSearchResults() {
        final ArrayList<T> results = new ArrayList<>();
        if (items != null) {
            final String key = normalize(query);
            for (T item : items) {
                if (item.getTitle() != null && normalize(item.getTitle()).contains(key)) {
                    results.add(item);
                }
            }
        }
        if (comparator != null) {
            Collections.sort(results, comparator);
        }
        return results;
    }

    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        final StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            builder.append(GCStringUtils.toUpperCaseSansAccent(text.charAt(i)));
        }
        return builder.toString().trim();
    }
}
