/*
 * Builds the discover list from the local SQLite database. getState works out the schedule period
 * once and caches it, and that period picks both the query (shows during the festival,
 * discoverable events and artists otherwise) and its sort order. run() clears the cache and
 * restarts loader 268; onCreateLoader builds the cursor loader, and onLoadFinished turns each row
 * into a CellModel. It adds a festival header, a date header per day during the festival and one
 * ad banner, then hands the list and the header's index to the listener, or reports an error when
 * the cursor is null or closed.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioStatus;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.format.CursorCombinedFormatter;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleDateFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.basic.ListCellBasicTagFormatter;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.allevan.android.goevent.modules.base.discover.models.AdModel;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.DailyHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DiscoverProvider implements Runnable, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The %s in these image names is replaced by the app's language code in getLocalizedImageName.
	 */
	private static final String HEADER_BEFORE_DURING_FORMAT = "discover_header_beforeduring_%s";
	private static final String HEADER_AFTER_FORMAT = "discover_header_after_%s";

    /**
     * Column aliases that both queries select, read in this order by validUrlFromCursor.
     */
    private static String[] URL_COLUMNS = new String[]{"Link1","Link2","Link3","Link4","Link5","Link6"};

    private static GOLinkRecognizer linkRecognizer = new GOLinkRecognizer();

	protected FragmentActivity activity;
	protected Context context;
	protected DiscoverProviderListener listener;
	/**
	 * Index of the festival header in the list being built; reset to null at the start of each
	 * load, and its non-null value stops shouldInsertSpecialHeader from adding a second header.
	 */
	private Integer specialHeaderIndex = null;
	private Ad adBanner;
	/**
	 * currentPeriod and showsEnded are caches filled by getState and cleared by run() before each
	 * reload.
	 */
	protected Constants.GOSchedulePeriod currentPeriod;
	protected Boolean showsEnded;

    public DiscoverProvider(FragmentActivity activity) {
        this.activity = activity;
        this.context = activity.getBaseContext();
		// The banner is fetched once per provider; when it is null, onLoadFinished never inserts
		// an ad.
		this.adBanner = GOAdManager.Companion.from(context).getAdBanner(Ad.AdDisplayPlace.Discover);
    }

    private GOSQLiteCursorLoader createCursorLoader(Context context) {
    	return new GOSQLiteCursorLoader(
    		context,
			getRequest(),
			getSortOrder(),
			null
		);
	}

	/**
	 * During returns null because the shows query carries its own ORDER BY; Before and After take
	 * the configured discover sort mode, and the events-and-artists query ends with an ORDER BY
	 * ##SORT_ORDER## placeholder.
	 */
	private String getSortOrder() {
		switch (getState()) {
			case During:
				return null;
			case After:
			case Before:
				return GOConfigManager.from(context).getDiscoverSortMode().getRequestSortOrder();
			default:
				return null;
		}
	}

	/**
	 * Finds the latest end time across all shows, counting a show with no end time as lasting 75
	 * minutes, so a 22:00 start with no end counts until 23:15. It returns true only when that
	 * moment is before the device's current time; no rows or a null maximum (an empty Shows table)
	 * give false.
	 */
	private boolean hasShowsEnded() {
		Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(), "SELECT MAX(CASE WHEN Shows.time_end IS NULL THEN DATETIME(Shows.date_start, Shows.time_start, '+75 minutes') ELSE DATETIME(Shows.date_end, Shows.time_end) END) AS MaxDate " +
				"FROM Shows");

		boolean showEnded = false;
		if (c != null) {
			if (c.moveToNext()) {
				String maxDateTimeString = c.getString(0);
				if (!TextUtils.isEmpty(maxDateTimeString)) {
					Date maxDateTime = GCSQLiteUtils.datetimeFromSQLiteDate(maxDateTimeString);
					Date now = new Date();

					showEnded = maxDateTime.getTime() < now.getTime();
				}
			}

			c.close();
		}

		return showEnded;
	}

	/**
	 * Takes year, month and day from basedate and hour, minute and second from hourDate in the
	 * default time zone; a day's date plus a 21:30 time gives 21:30 on that day, with milliseconds
	 * dropped.
	 */
	protected Date combineDates(Date basedate, Date hourDate) {
		GregorianCalendar baseCal = new GregorianCalendar();
		GregorianCalendar hourCal = new GregorianCalendar();
		
		baseCal.setTime(basedate);
		hourCal.setTime(hourDate);
		GregorianCalendar target = new GregorianCalendar(baseCal.get(Calendar.YEAR), baseCal.get(Calendar.MONTH), baseCal.get(Calendar.DAY_OF_MONTH),
				hourCal.get(Calendar.HOUR_OF_DAY), hourCal.get(Calendar.MINUTE), hourCal.get(Calendar.SECOND));
		return target.getTime();
	}

	/**
	 * Reads the current row into a cell. Only in the During period does it read show columns
	 * (start time with venue as subtitle, OnAir, start date and time), which exist only in the
	 * shows query; in other periods it computes a tag colour instead. The cell's audio comes from
	 * the first link that typeForUrl recognises.
	 */
	@Nullable
	protected CellModel cursorAsCellModel(Cursor cursor) {
		CellModel cell = new CellModel();
		CursorFormatter titleFormatter = new CursorSimpleStringFormatter("Title");
		CursorFormatter startTimeAndVenueFormatter = new CursorCombinedFormatter(new Object[]{new CursorSimpleDateFormatter("TimeStart", GCDateUtils.DateFormat.HHmm, 1), "VenueTitle"});

		cell.setId(GCCursor.getInt(cursor, "ObjectId"));
		cell.setInternalId(GCCursor.getInt(cursor, "Id"));
		cell.type = GCCursor.getInt(cursor, "ObjectType");
		cell.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
		cell.title = titleFormatter.set(context, new StringBuilder(), cursor).toString();
		// A row counts as a headliner whenever its sort order column is not null.
		cell.isHeadliner = !GCCursor.isNull(cursor, "SortOrder");

		if (getState() == Constants.GOSchedulePeriod.During) {
			cell.subtitle = startTimeAndVenueFormatter.set(context, new StringBuilder(), cursor).toString();
    		cell.onAir = GCCursor.getInt(cursor, "OnAir");
    		cell.startDate = GCCursor.getDate(cursor, "DateStart");
    		cell.startDateTime = combineDates(cell.startDate, GCCursor.getTime(cursor, "TimeStart"));
		} else {
			// Cells outside the During period always get the After value, so the onAir test in
			// shouldInsertSpecialHeader never matches them.
			cell.onAir = Constants.GOSchedulePeriod.After.getValue();
			cell.tagColor = new ListCellBasicTagFormatter().getTagColorForCurrentItem(context, cursor);
		}

        // Links are tried in column order and the loop stops at the first recognised type; later
        // links are ignored, and with none recognised audioUrl and audioType stay unset.
        for (String url : validUrlFromCursor(cursor)) {
			AudioType t = typeForUrl(url);
			if (t != null) {
				cell.audioUrl = url;
				cell.audioType = t;
				break;
			}
		}
		cell.playerButtonStatus = AudioStatus.AUDIO_STATUS_IDLE;
    	
    	return cell;
	}

	/**
	 * A venue cell (the venue discover grid): its row has no links and no show times, so the cell
	 * has no audio and no on-air state.
	 */
	protected CellModel venueCellFrom(Cursor cursor, Context context) {
		CellModel cell = new CellModel();

		cell.setId(GCCursor.getInt(cursor, "ObjectId"));
		cell.setInternalId(GCCursor.getInt(cursor, "Id"));
		cell.type = GCCursor.getInt(cursor, "ObjectType");
		cell.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
		cell.title = GCCursor.getString(cursor, "Title");
		cell.isHeadliner = !GCCursor.isNull(cursor, "SortOrder");
		cell.onAir = Constants.GOSchedulePeriod.After.getValue();
		cell.tagColor = new ListCellBasicTagFormatter().getTagColorForCurrentItem(context, cursor);

		return cell;
	}

	protected AdModel generateAdBanner(Ad ad) {
		AdModel model = new AdModel();

		model.ad = ad;

        return model;
    }

	/**
	 * The header text is the show date formatted with the EEEdMMMM pattern; the id keeps each
	 * header distinct from cells and other headers.
	 */
	protected DailyHeaderModel generateDuringHeader(int internalId, Date headerDate) {
		DailyHeaderModel model = new DailyHeaderModel();

		model.setInternalId(internalId);
		model.text = GCDateUtils.formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, headerDate);

        return model;
    }
	
	protected FestivalHeaderModel generateSpecialHeader(int internalId) {
        FestivalHeaderModel model = new FestivalHeaderModel();
		String imageKey;

		// Before and During share one header image; After, and any other period, use the after
		// image.
		if (getState() == Constants.GOSchedulePeriod.During || getState() == Constants.GOSchedulePeriod.Before) {
			imageKey = HEADER_BEFORE_DURING_FORMAT;
		} else {
			imageKey = HEADER_AFTER_FORMAT;
		}

		imageKey = getLocalizedImageName(imageKey);
        model.imageName = imageKey;
        model.setInternalId(internalId);
        
        return model;
    }

	/**
	 * Fills the language code into the format, so "discover_header_after_%s" with a code such as
	 * fr becomes "discover_header_after_fr".
	 */
	protected String getLocalizedImageName(String nameFormat) {
		return String.format(Locale.US, nameFormat,  GOLocaleManager.Companion.from(context).getLanguageStringCode());
	}

	/**
	 * Unions discoverable events (object type 0, tag type 0) with discoverable artists (object
	 * type 2, tag type 2) under shared aliases. TitleOrder drops a leading "the " so "The Cure"
	 * sorts as "cure"; the %% escapes keep String.format from reading the LIKE pattern, and %1$s
	 * is filled with an empty string. There are no date or time columns, which is why
	 * cursorAsCellModel reads them only in the During period.
	 */
	protected String getOffRequest() {
		return String.format(Locale.US,
				"SELECT " +
						"ObjectType, " +
						"ObjectId, " +
						"Id, " +
						"Title, " +
						"Subtitle, " +
						"PhotoSuffix, " +
						"Link1, " +
						"Link2, " +
						"Link3, " +
						"Link4, " +
						"Link5, " +
						"Link6, " +
						"SortOrder, " +
						"Tags, " +
						"TagType, " +
						"CASE WHEN LOWER(Title) LIKE 'the %%' THEN SUBSTR(LOWER(Title), 5) ELSE LOWER(Title) END AS TitleOrder " +
						"FROM " +
						"( " +
							"SELECT 0                   AS ObjectType, " +
							"Events._id          AS ObjectId, " +
							"Events._id          AS Id, " +
							"Events.title        AS Title, " +
							"Events.subtitle     AS Subtitle, " +
							"Events.photo_suffix AS PhotoSuffix, " +
							"Events.link1        AS Link1, " +
							"Events.link2        AS Link2, " +
							"Events.link3        AS Link3, " +
							"Events.link4        AS Link4, " +
							"Events.link5        AS Link5, " +
							"Events.link6        AS Link6, " +
							"Events.sort_order   AS SortOrder, " +
							"Events.tags         AS Tags, " +
							"0                   AS TagType " +
							"FROM Events " +
							"WHERE Events.discoverable = 1 " +
							"UNION ALL " +
							"SELECT 2                    AS ObjectType, " +
							"Artists._id          AS ObjectId, " +
							"Artists._id          AS Id, " +
							"Artists.title        AS Title, " +
							"Artists.subtitle     AS Subtitle, " +
							"Artists.photo_suffix AS PhotoSuffix, " +
							"Artists.link1        AS Link1, " +
							"Artists.link2        AS Link2, " +
							"Artists.link3        AS Link3, " +
							"Artists.link4        AS Link4, " +
							"Artists.link5        AS Link5, " +
							"Artists.link6        AS Link6, " +
							"Artists.sort_order   AS SortOrder, " +
							"Artists.tags         AS Tags, " +
							"2                    AS TagType " +
							"FROM Artists " +
							"WHERE Artists.discoverable = 1 " +
						") %1$s ORDER BY ##SORT_ORDER##",
				""
		);
	}

    /**
     * Lists one row per discoverable show with a start date and time, joined to its venue. The
     * current time is formatted into the query once when it is built, so the OnAir values stay
     * fixed until the next reload. A show not yet started gets the After value (%3$d), a finished
     * one the Before value (%1$d, with the same 75-minute default end as hasShowsEnded) and a
     * running one the During value; rows are sorted by that value first, then by date, time and
     * TitleOrder.
     */
    protected String getOnRequest() {
		return String.format(Locale.US,
				"SELECT " +
						"ShowsExtended._id           AS Id, " +
						"ShowsExtended.object_type   AS ObjectType, " +
						"ShowsExtended.object_id     AS ObjectId, " +
						"ShowsExtended.object_title        AS Title, " +
						"ShowsExtended.object_subtitle     AS Subtitle, " +
						"ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
						"ShowsExtended.object_link1        AS Link1, " +
						"ShowsExtended.object_link2        AS Link2, " +
						"ShowsExtended.object_link3        AS Link3, " +
						"ShowsExtended.object_link4        AS Link4, " +
						"ShowsExtended.object_link5        AS Link5, " +
						"ShowsExtended.object_link6        AS Link6, " +
						"ShowsExtended.ref_date     AS DateStart, " +
						"ShowsExtended.time_start   AS TimeStart, " +
						"ShowsExtended.sort_order   AS SortOrder, " +
						"CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN SUBSTR(LOWER(ShowsExtended.object_title), 5) ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder, " +
						"Venues.title        AS VenueTitle, " +
						"ShowsExtended.tags         AS Tags, " +
						"1                          AS TagType, " +
						"( " +
						"CASE WHEN '%4$s' < DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) " +
						"THEN %3$d " +
						"WHEN ShowsExtended.date_end IS NOT NULL AND ShowsExtended.time_end IS NOT NULL AND '%4$s' > DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) " +
						"THEN %1$d " +
						"WHEN ShowsExtended.time_end IS NULL AND '%4$s' > DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') " +
						"THEN %1$d " +
						"ELSE %2$d " +
						"END " +
						")                   AS OnAir " +
						"FROM ShowsExtended, Venues " +
						"WHERE ShowsExtended.date_start IS NOT NULL " +
						"AND ShowsExtended.time_start IS NOT NULL " +
						"AND Venues._id = ShowsExtended.venue_id " +
						"AND ShowsExtended.object_discoverable = 1 " +
						"ORDER BY OnAir, ShowsExtended.date_start, ShowsExtended.time_start, TitleOrder COLLATE LOCALIZED ASC",
				Constants.GOSchedulePeriod.Before.getValue(),
				Constants.GOSchedulePeriod.During.getValue(),
				Constants.GOSchedulePeriod.After.getValue(), GCSQLiteUtils.sqliteDatetimeString(new Date())
		);
	}

	/**
	 * Computed only when the cache is empty, so every call within one load sees the same period. A
	 * During period from the config becomes After once every show has ended, and Before when the
	 * "discover_during_mode" flag is off.
	 */
	public Constants.GOSchedulePeriod getState() {
		if (currentPeriod == null) {
			currentPeriod = GOConfigManager.from(activity).getGoliveAwareCurrentPeriod();

			if (showsEnded == null) {
				showsEnded = hasShowsEnded();
			}
			if (currentPeriod == Constants.GOSchedulePeriod.During && showsEnded) {
				currentPeriod =  Constants.GOSchedulePeriod.After;
			} else if (currentPeriod == Constants.GOSchedulePeriod.During && !GOConfigManager.from(context).getBoolean("discover_during_mode")) {
				currentPeriod =  Constants.GOSchedulePeriod.Before;
			}
		}

		return currentPeriod;
	}

	/**
	 * Returns null when there is no activity to take a context from.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (activity != null) {
			GOSQLiteCursorLoader loader = createCursorLoader(activity.getBaseContext());
			// Auto-close is turned off because onLoadFinished closes the cursor itself in its
			// finally block.
			loader.setAutocloseOnReset(false);

			return loader;
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			ArrayList<Model> models = new ArrayList<>();
			CellModel cell;
			CellModel lastCell = null;
			Date lastHeaderDate;

			// Starts at 2, so daily header ids count down from Integer.MAX_VALUE - 2, below the
			// special header's id.
			int insertedSpecialHeaders = 2;
			Integer adBannerIndex = null;

			// Cleared so that shouldInsertSpecialHeader can place a header again in this load.
			specialHeaderIndex = null;

			try {
				while (cursor.moveToNext()) {
					cell = cursorAsCellModel(cursor);

					if (cell == null) {
						continue;
					}

					if (shouldInsertSpecialHeader(cell, lastCell)) {
						// The festival header's id is Integer.MAX_VALUE - 1, just above the date
						// header ids.
						models.add(generateSpecialHeader(2147483646));
						specialHeaderIndex = models.size() - 1;
						// The ad goes a set number of rows below the header: each row holds one
						// cell with wide images and two otherwise, plus one for the header itself.
						// If AD_DISCOVER_ROW_INDEX were 3, a header at 0 with narrow cells would
						// give 0 + 3 * 2 + 1 = 7.
						adBannerIndex = (specialHeaderIndex + (Ad.AD_DISCOVER_ROW_INDEX * (GOConfigManager.from(context).getBoolean("discover_use_wide_images") ? 1 : 2)) + 1);
						insertedSpecialHeaders++;
					}
					// During the festival a date header goes before the first cell and before
					// every cell whose start date differs from the previous cell's.
					if (shouldInsertDuringHeader(cell, lastCell)) {
						lastHeaderDate = cell.startDate;
						models.add(generateDuringHeader(Integer.MAX_VALUE - insertedSpecialHeaders, lastHeaderDate));
						insertedSpecialHeaders++;
					}

					models.add(cell);
					lastCell = cell;
				}
			} finally {
				// Runs even if building the list throws. An index at or past the last position
				// appends the ad; otherwise it goes at the index when the item just before it is a
				// cell, or one place earlier, ahead of that item, when it is a header. With index
				// 7 and a date header at 6, the ad lands at 6, above the header.
				if (adBannerIndex != null && adBanner != null) {
					if (adBannerIndex >= models.size() - 1) {
						models.add(generateAdBanner(adBanner));
					} else  {
						if (adBannerIndex - 1 < models.size() && models.get(adBannerIndex - 1) instanceof CellModel) {
							models.add(adBannerIndex, generateAdBanner(adBanner));
						} else {
							models.add(adBannerIndex - 1, generateAdBanner(adBanner));
						}
					}
				}

				cursor.close();
			}

			//If the cell list is empty, inject a special header
			if (models.size() == 0 && GOConfigManager.from(context).getBoolean("discover_header_visible")) {
				specialHeaderIndex = 0;
				models.add(generateSpecialHeader(2147483646));
			}

			if (listener != null) {
				listener.discoverCellsLoaded(models, specialHeaderIndex);
			}
		} else {
			if (listener != null) {
				listener.discoverCellsLoadError();
			}
		}
	}

	/**
	 * True only in the During period, for the first cell or when the start date changes from the
	 * previous cell's.
	 */
	protected boolean shouldInsertDuringHeader(CellModel cell, @Nullable CellModel lastCell) {
		return (getState() == Constants.GOSchedulePeriod.During && ((lastCell != null && !lastCell.startDate.equals(cell.startDate)) || lastCell == null));
	}

	/**
	 * Only one festival header is allowed per load. It goes before a cell that is on air, before
	 * the first cell in Before or After, or before a cell whose start time is exactly now, or, in
	 * the During period, later than now.
	 */
	protected boolean shouldInsertSpecialHeader(CellModel currentCell, @Nullable CellModel lastCell) {
		Constants.GOSchedulePeriod period = getState();
		Date now = new Date();

		return specialHeaderIndex == null && (currentCell.onAir == Constants.GOSchedulePeriod.During.getValue() || !(period == Constants.GOSchedulePeriod.During || lastCell != null) || (currentCell.startDateTime != null && ((period == Constants.GOSchedulePeriod.During && currentCell.startDateTime.after(now)) || currentCell.startDateTime.equals(now))));
	}

	/**
	 * Returns null for links with no playable type, which makes cursorAsCellModel try the next
	 * link. Deezer links split into radio, radio-artist and playlist types; Qobuz counts only for
	 * track, album or playlist links.
	 */
	@Nullable
    protected AudioType typeForUrl(String url) {
    	GOLinkRecognizer.LinkType type = linkRecognizer.getFastAudioLinkType(url);

    	switch (type) {
			case DEEZER: {
				if (DeezerUtils.isRadioUrl(url)) {
					return AudioType.AudioTypeDeezerLive;
				} else if (DeezerUtils.isRadioArtistUrl(url)) {
					return AudioType.AudioTypeDeezerArtistLive;
				}
				return AudioType.AudioTypeDeezerPlaylist;
			}
			case QOBUZ:
			{
				if (QobuzUtils.isTrackUrl(url) || QobuzUtils.isAlbumUrl(url) || QobuzUtils.isPlaylistUrl(url)) {
					return AudioType.AudioTypeQobuz;
				}
				return null;
			}
			case APPLEMUSIC: return AudioType.AudioTypeAppleMusic;
			case SPOTIFY: {
				if (GOSpotify.isArtistUrl(url) || GOSpotify.isAlbumUrl(url) || GOSpotify.isTrackUrl(url) || GOSpotify.isPlaylistUrl(url)) {
					return AudioType.AudioTypeSpotify;
				}
				// Non-matching Spotify links are still checked against the Qobuz patterns
				return QobuzUtils.isTrackUrl(url) || QobuzUtils.isAlbumUrl(url) || QobuzUtils.isPlaylistUrl(url) ? AudioType.AudioTypeQobuz : null;
			}
			case SOUNDCLOUD: return AudioType.AudioTypeSoundcloud;
			case TIDAL: return AudioType.AudioTypeTidal;
			default: return null;
		}
    }

    /**
     * Nothing is held here: onLoadFinished copies the rows into models and closes the cursor
     * itself.
     */
    @Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void run() {
		// Both caches are cleared before the restart because onCreateLoader calls getState to
		// choose the query; without this the old period, and the old "now" in the shows query,
		// would carry over.
		currentPeriod = null;
		showsEnded = null;
		activity.getSupportLoaderManager().restartLoader(268, null, DiscoverProvider.this);
	}

    public void setDiscoverListener(DiscoverProviderListener listener) {
        this.listener = listener;
    }

    public void unsetDiscoverListener() {
        listener = null;
    }

    /**
     * Collects the non-empty Link columns in order. A value holding "|" yields the part after the
     * first separator, so "a|b" gives "b"; otherwise the whole value is used.
     */
    protected ArrayList<String> validUrlFromCursor(Cursor cursor) {
        ArrayList<String> urls = new ArrayList<String>(URL_COLUMNS.length);
        String value;
        String[] splitted;
        for (String column : URL_COLUMNS) {
            value = cursor.getString(cursor.getColumnIndex(column));

            if (TextUtils.isEmpty(value)) {
                continue;
            }

            splitted = value.split("\\|");

            if (splitted.length > 1) {
                urls.add(splitted[1]);
            } else {
                urls.add(splitted[0]);
            }
        }

        return urls;
    }

    /**
     * During uses the shows query and Before and After the events-and-artists query; any other
     * period gives a null request.
     */
    private String getRequest() {
		switch (getState()) {
			case During:
				return getOnRequest();
			case After:
			case Before:
				return getOffRequest();
			default:
				return null;
		}

	}
}
