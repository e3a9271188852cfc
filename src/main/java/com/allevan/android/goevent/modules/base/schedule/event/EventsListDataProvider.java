/*
 * Supplies the SQL, loader id, default object type and ad placement for the events list.
 * EventsListFragment creates it with itself as listener, receives results through onDataLoaded,
 * and reruns it after a sort or tag change.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.modules.ads.Ad;

public class EventsListDataProvider extends AdDataProvider {

    public EventsListDataProvider(FragmentActivity activity, DataProvider.DataProviderListener listener) {
        super(activity, listener);
    }

    @Override
    public int getLoaderId() {
        return 2;
    }

    @Override
    public int getDefaultObjectType() {
        return 0;
    }

    @Override
    public String getRequest() {
        // The column aliases are read elsewhere: Id and Title by the fragment, SortOrder,
        // TitleOrder and Subtitle by the sort clauses, and TitleOrder by the header checker, so
        // renaming one breaks those users. ObjectType 0 matches getDefaultObjectType. For example,
        // "The Who" lowers to "the who", matches the pattern, and SUBSTR from position 5 yields
        // "who".
        return  "SELECT " +
                "Events._id AS Id, " +
                "Events.title AS Title, " +
                "Events.subtitle AS Subtitle, " +
                "0 AS ObjectType, " +
                "Events.photo_suffix AS PhotoSuffix, " +
                "Events.sort_order AS SortOrder, " +
                "Events.tags AS Tags, " +
                // Sort key that ignores a leading "the "
                "CASE WHEN LOWER(Events.title) LIKE 'the %%' THEN SUBSTR(LOWER(Events.title), 5) ELSE LOWER(Events.title) END AS TitleOrder " +
                "FROM Events " +
                "##TAG_FILTER## " +
                "ORDER BY ##SORT_ORDER##";
    }

    @Override
    public Ad.AdDisplayPlace adDisplayPlace() {
        return Ad.AdDisplayPlace.Events;
    }
}
