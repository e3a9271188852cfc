/*
 * Supplies the artist list query and its constants for the artist list screen: loader id 1,
 * default object type 2 and the artist ad placement.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.modules.ads.Ad;

public class ArtistsListProvider extends AdDataProvider {

    public ArtistsListProvider(FragmentActivity context, DataProvider.DataProviderListener listener) {
        super(context, listener);
    }

    @Override
    public int getDefaultObjectType() {
        return 2;
    }

    @Override
    public int getLoaderId() {
        return 1;
    }

    @Override
    public Ad.AdDisplayPlace adDisplayPlace() {
        return Ad.AdDisplayPlace.Artists;
    }

    @Override
    public String getRequest() {
        // TitleOrder drops a leading "the " for sorting: "The Rivers" lowercases to "the rivers",
        // and SUBSTR from position 5 gives "rivers"; the ##TAG_FILTER## and ##SORT_ORDER## markers
        // are replaced before the query runs.
        return "SELECT Artists._id AS Id, Artists.title AS Title, Artists.subtitle AS Subtitle, 2 AS ObjectType, Artists.photo_suffix AS PhotoSuffix, Artists.sort_order AS SortOrder, Artists.tags AS Tags, " +
                "CASE WHEN LOWER(Artists.title) LIKE 'the %%' THEN SUBSTR(LOWER(Artists.title), 5) ELSE LOWER(Artists.title) END AS TitleOrder " +
                "FROM Artists ##TAG_FILTER## " +
                "ORDER BY ##SORT_ORDER##";
    }
}
