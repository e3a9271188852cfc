/*
 * Turns the rows of a DataProvider into positioned RecyclerView items: AdapterLayoutProvider
 * computes every rect, scroll axis and type, and the adapter's items list is that provider's own
 * list, refilled in place on each load. onDataLoaded sorts the shows, lays them out and recomputes
 * the date-picker offsets before notifying RecyclerView and the listeners. Layout code reads
 * rects, content size and elevation through this adapter, and the picker maps between date indices
 * and scroll offsets with it. View types are LayoutType ordinals: shows get a full cell, hours and
 * venues a TextView, the what's-on line a coloured View.
 */
package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.format.HashMapWashingDateFormatter;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavoriteTimeline;
import com.allevan.android.goevent.modules.timeline.holder.TimelineShowHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The timeline's items: the shows (TimelineShowHolder), the hours, the venue names and the
 * "what's on" line, each at the rect AdapterLayoutProvider gives it (read by
 * TimelineLayoutManager). It gets its shows from a TimelineProvider.
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DataProvider.DataProviderListener {

    public interface TimelineListener {
        void onItemClickListener(GODatabaseHashMap result);

        /**
         * Sent after the first load only; every later load, error loads included, sends
         * onTimelineRefreshed instead.
         */
        void onTimelineFinishedFirstLoad();

        void onTimelineRefreshed();
    }

    /**
     * Item types from the front to the back; the elevation follows it.
     */
    static List<AdapterLayoutProvider.LayoutType> layoutTypeOrder = Arrays.asList(AdapterLayoutProvider.LayoutType.values());

    TimelineListener itemClickListener;
    /**
     * Same list object as layoutProvider.items, so it is never reassigned and stays parallel to
     * the provider's attributes by position.
     */
    List<GODatabaseHashMap> items;
    int whatsOnPosition = -1;

    private final Context context;
    private final AdapterLayoutProvider layoutProvider;
    private final AdapterLayoutProvider.LayoutReadyListener layoutReadyListener;
    private final Comparator<GODatabaseHashMap> showComparator = new ShowStartTimeComparator(this);
    /**
     * Null until refreshOffSetsForDates is called; until then dateOffsets stays empty, so date
     * lookups return index 0 and offset 0.
     */
    private List<DateInfo> dates;
    private int[] dateOffsets = new int[0];
    private boolean loaded;

    public TimelineAdapter(Context context, TimelineListener listener, AdapterLayoutProvider.LayoutReadyListener layoutReadyListener) {
        this.context = context;
        this.itemClickListener = listener;
        this.layoutReadyListener = layoutReadyListener;
        this.layoutProvider = new AdapterLayoutProvider(context);
        this.items = layoutProvider.items;
    }

    //
    // Data
    //

    @Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> data) {
        // Every row must be a GODatabaseHashMap; any other BaseType makes the cast throw
        // ClassCastException.
        List<GODatabaseHashMap> shows = new ArrayList<>();
        for (GOUtils.BaseType row : data) {
            shows.add((GODatabaseHashMap) row);
        }
        // Collections.sort is stable, so shows the comparator ranks equal keep the query's venue
        // order; the layout then numbers venue rows by first appearance in this sorted list.
        Collections.sort(shows, showComparator);
        layoutProvider.layout(shows);
        // Read after layout, which resets it: -1 when there are no shows, else the position of the
        // line, added last.
        whatsOnPosition = layoutProvider.whatsOnPosition;
        // Offsets depend on the days the layout just built, so this must follow layout; with dates
        // still null it does nothing.
        computeDateOffsets();
        notifyDataSetChanged();

        if (layoutReadyListener != null) {
            layoutReadyListener.onLayoutReady();
        }
        if (itemClickListener != null) {
            if (!loaded) {
                itemClickListener.onTimelineFinishedFirstLoad();
            } else {
                itemClickListener.onTimelineRefreshed();
            }
        }
        loaded = true;
    }

    @Override
    public void onDataLoadedWithError() {
        // A failed load is laid out as an empty one: items, rects and days are cleared, content
        // shrinks to the header and venue column, and the listeners still fire.
        onDataLoaded(new ArrayList<GOUtils.BaseType>());
    }

    /**
     * Works out where each date of the picker begins on the timeline. width is the timeline's.
     */
    public void refreshOffSetsForDates(List<DateInfo> dates, int width) {
        this.dates = dates;
        computeDateOffsets();
    }

    private void computeDateOffsets() {
        if (dates == null) {
            return;
        }
        // Example at density 2 (venue column 192 px, 360 px an hour): a first day at x 192 gives
        // offset 0; a 10-hour first day puts the second at x 3792, offset 3600.
        dateOffsets = new int[dates.size()];
        for (int i = 0; i < dates.size(); i++) {
            // Offsets are scroll positions: the day's first hour sits right of the venue column.
            dateOffsets[i] = Math.max(0, layoutProvider.xOfDay(dates.get(i).date) - layoutProvider.venueColumnWidth);
        }
    }

    /**
     * The date showing at a horizontal scroll position: the last one beginning at or before it.
     */
    public int getDateIndexForOffset(int offset) {
        // Scans all offsets without stopping, so with [0, 3600, 7200] an offset of 5000 gives 1
        // and 7200 gives 2; dates sharing one offset resolve to the later index.
        int index = 0;
        for (int i = 0; i < dateOffsets.length; i++) {
            if (dateOffsets[i] <= offset) {
                index = i;
            }
        }
        return index;
    }

    public int getOffsetForDateIndex(int index) {
        return index >= 0 && index < dateOffsets.length ? dateOffsets[index] : 0;
    }

    public boolean isWhatsOnInsideAShownInterval() {
        return layoutProvider.xOfNow() != -1;
    }

    public float horizontalOffsetForWhatsOn() {
        // Returns -1 when now lies outside every day, the case isWhatsOnInsideAShownInterval
        // reports as false.
        return layoutProvider.xOfNow();
    }

    /**
     * Tells the listener that the timeline was laid out again (it then scrolls to the selection).
     */
    public void updateTimelineViewDateDisplay() {
        if (itemClickListener != null) {
            itemClickListener.onTimelineRefreshed();
        }
    }

    public void updateWhatsOnLayoutAttributes() {
        // Changes the what's-on Rect in place without notifying RecyclerView; the new position
        // shows once layout code reads getRect again. The days stay as they are, so once now
        // leaves every day the rect is emptied.
        layoutProvider.updateWhatsOn();
    }

    //
    // Layout
    //

    public AdapterLayoutProvider.LayoutAttribute get(int position) {
        return layoutProvider.attributes.get(position);
    }

    public Rect getRect(int position) {
        return get(position).getRect();
    }

    public int getContentWidth() {
        return layoutProvider.contentWidth;
    }

    public int getContentHeight() {
        return layoutProvider.contentHeight;
    }

    /**
     * Shows scroll on both axes, hours and the what's-on line only horizontally, venue labels only
     * vertically.
     */
    public boolean isOffsetEnabledHorizontally(int position) {
        return get(position).isOffsetEnabledHorizontally();
    }

    public boolean isOffsetEnabledVertically(int position) {
        return get(position).isOffsetEnabledVertically();
    }

    /**
     * Items in front (earlier in layoutTypeOrder) get the higher elevation.
     */
    public float getElevation(int position) {
        // With the order Venue, Hour, WhatsOn, Show this yields 4, 3, 2 and 1.
        return layoutTypeOrder.size() - layoutTypeOrder.indexOf(get(position).getType());
    }

    /**
     * Positions from the back to the front, for bringing them to front one after the other.
     */
    public ArrayList<Integer> getElevationOrder() {
        List<AdapterLayoutProvider.LayoutAttribute> sorted = new ArrayList<>(layoutProvider.attributes);
        Collections.sort(sorted, new LayoutAttributeTypeComparator(this));
        ArrayList<Integer> positions = new ArrayList<>();
        for (AdapterLayoutProvider.LayoutAttribute attribute : sorted) {
            // LayoutAttribute does not override equals, so indexOf finds each attribute by
            // identity and returns its own position; each lookup is linear.
            positions.add(layoutProvider.attributes.indexOf(attribute));
        }
        return positions;
    }

    //
    // Views
    //

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The LayoutType ordinal, turned back into a type by values()[viewType] in
        // onCreateViewHolder.
        return get(position).getType().ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GOColorManager colors = GOColorManager.from(context);
        switch (AdapterLayoutProvider.LayoutType.values()[viewType]) {
            case Show:
                return new TimelineShowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_show_cell, parent, false));
            case WhatsOn: {
                // A bare View: onBindViewHolder sets no text on it, as it is no TextView.
                View line = new View(parent.getContext());
                line.setBackgroundColor(colors.getColor("timeline_content_title"));
                return new LabelHolder(line);
            }
            default: {
                TextView label = new TextView(parent.getContext());
                label.setGravity(Gravity.CENTER_VERTICAL);
                int padding = parent.getResources().getDimensionPixelSize(R.dimen.list_cell_padding);
                label.setPadding(padding, 0, padding, 0);
                label.setTextColor(colors.getColor("barcontainer_text"));
                label.setBackgroundColor(colors.getColor("barcontainer_background"));
                return new LabelHolder(label);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GODatabaseHashMap item = items.get(position);
        if (holder instanceof TimelineShowHolder) {
            bindShow((TimelineShowHolder) holder, item, position);
        } else if (holder.itemView instanceof TextView) {
            ((TextView) holder.itemView).setText(item.getString("Title"));
        }
    }

    private void bindShow(TimelineShowHolder holder, GODatabaseHashMap show, int position) {
        holder.getTitleView().setText(show.getString("Title"));
        holder.getSubtitleView().setText(new HashMapWashingDateFormatter(new String[]{"ShowDateStart", "ShowTimeStart",
                "ShowDateStart", "ShowTimeEnd", "ShowDateStart"}).append(context, new StringBuilder(), show).toString());
        GOImageManager.from(context).setThumbnailImage(holder.getImageView(), show.getInt("ObjectType"), show.getInt("ObjectId"), show.getString("PhotoSuffix"));

        // Same favourite key as the shows list: the show in Show mode, else its artist or event.
        GOListViewCellFavoriteTimeline star = (GOListViewCellFavoriteTimeline) holder.itemView.findViewById(R.id.favorites_star_timeline);
        boolean favorite = false;
        // The favourite mode is read on every bind; in Disabled mode favorite stays false and the
        // star is hidden.
        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Disabled) {
            star.setVisibility(View.GONE);
        } else {
            boolean showMode = Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show;
            int id = showMode ? show.getInt("Id") : show.getInt("ObjectId");
            int type = showMode ? GOUtils.BaseType.SHOW : show.getInt("ObjectType");
            star.setObjectInfo(show.getString("Title"), id, type);
            // getFavorites is checked for ids as strings, so the int id is compared in decimal
            // form.
            favorite = GOFavoriteManager.from(context).getFavorites(type).contains(String.valueOf(id));
        }
        holder.setFavoriteState(favorite);
        holder.setTagColor(tagColor(show));
        // On-air state is taken at bind time and changes only when the item is bound again.
        holder.setBackground(AdapterLayoutProvider.isOnAir(show));
        // Each bind makes a new listener holding the bind-time position; every load calls
        // notifyDataSetChanged, so items are rebound after a relayout.
        holder.itemView.setOnClickListener(new TimelineItemClickListener(this, position));
    }

    /**
     * Colour of the show's first coloured tag (tags stored as ",11,13,"), 0 for none.
     */
    private int tagColor(GODatabaseHashMap show) {
        String tags = show.getString("Tags");
        if (tags != null) {
            // For ",11,13," split gives "", "11" and "13" (trailing empty strings are dropped);
            // the empty piece is skipped, and a non-numeric piece makes parseInt throw
            // NumberFormatException.
            for (String tagId : tags.split(",")) {
                if (!tagId.isEmpty()) {
                    GOTagManager.Tag tag = GOTagManager.from(context).getTag(GOUtils.BaseType.SHOW, Integer.parseInt(tagId));
                    if (tag != null && tag.getColor() != 0) {
                        return tag.getColor();
                    }
                }
            }
        }
        return 0;
    }

    static class LabelHolder extends RecyclerView.ViewHolder {
        LabelHolder(View view) {
            super(view);
        }
    }
}
