package com.allevan.android.goevent.modules.base.schedule.venue;

import android.location.Location;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.util.GCStringUtils;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.ads.Ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Venue list provider tied to the Venues ad placement. After loading, it either sorts venues by
 * distance or gives them headers by initial letter.
 */
public class VenuesListProvider
	extends AdDataProvider
{
	/**
	 * Stays null until setLastLocation is called; getRequest then formats 0 for both coordinates.
	 */
	private Location lastLocation = null;
	/**
	 * Inserted as-is between "FROM Venues" and the tag filter, so it must be valid SQL at that
	 * point; the empty default adds nothing.
	 */
	private String requestComplement = "";
	
	public VenuesListProvider(final FragmentActivity activity, final DataProvider.DataProviderListener listener)
	{
		super(activity, listener);
	}
	
	@Override
	public Ad.AdDisplayPlace adDisplayPlace() {
		return Ad.AdDisplayPlace.Venues;
	}
	
	@Override
	public String getRequest() 
	{
		Double latitude = (this.lastLocation != null) ? this.lastLocation.getLatitude() : 0d;
		Double longitude = (this.lastLocation != null) ? this.lastLocation.getLongitude() : 0d;

		// Locale.US keeps a dot as the decimal separator on any device locale. "%%" becomes a
		// literal % for LIKE, and the ## placeholders pass through format unchanged. TitleOrder
		// drops "the ", so "The Hall" sorts as "hall".
		return String.format(Locale.US,
		"SELECT " +
				"Venues._id                 AS Id, " +
				"Venues.title             AS Title, " +
				"Venues.subtitle         AS Subtitle, " +
				"Venues.photo_suffix AS PhotoSuffix, " +
				"Venues.gps_latitude     AS Latitude, " +
				"Venues.gps_longitude    AS Longitude, " +
				"Venues.pin_image     AS PinImage, " +
				"Venues.pin_color     AS PinColor, " +
				"Venues.is_rateable AS Rateable, " +
				"CASE WHEN LOWER(Venues.title) LIKE 'the %%' THEN SUBSTR(LOWER(Venues.title), 5) ELSE LOWER(Venues.title) END AS TitleOrder, " +
				"(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, " +
				"0    AS VenueDistance, " +
				"Venues.tags AS Tags, " +
				"CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType " +
				"FROM " +
				"Venues " +
				"%3$s " +
				"##TAG_FILTER## " +
				"ORDER BY ##SORT_ORDER##", latitude, longitude, this.requestComplement);
	}
	
	@Override
	public int getDefaultObjectType() {
		return 4;
	}
	
	@Override
	public int getLoaderId() {
		return 4;
	}
	
	@Override
	public void onDataReady(ArrayList<GOUtils.BaseType> items) 
	{
		final GOLocationManager locationManager = GOLocationManager.from(this.activity);
		
		{
			// If there are some items to sort out.
			if (items != null && items.size() > 0)
			{
				// If the currently selected order is Distance.
				if (this.getSortOrder().mTitleId == 50902)
				{
					Location current = locationManager.getLastLocation();
					// If we can't compute venue distances.
					if (current == null) {
						// With no current fix no distance can be computed, so an empty list is
						// passed on.
						items.clear();
					} else {
					
						// List used to store the venues which miss latitude or longitude.
						ArrayList<GOUtils.BaseType> incompleteLocationVenue = new ArrayList<GOUtils.BaseType>();
						
						for (GOUtils.BaseType data : items) {
							if (data instanceof GODatabaseHashMap) {
								GODatabaseHashMap venue = (GODatabaseHashMap)data;
								if (venue.get("Latitude") == null || venue.get("Longitude") == null) {
									incompleteLocationVenue.add(venue);						
								}
							}
						}
						
						// Venues without both coordinates are removed before sorting because the
						// comparator reads both values for every venue.
						items.removeAll(incompleteLocationVenue);
						
						// Sorted nearest first.
						Collections.sort(items, new DistanceComparator(this, current));
						items.addAll(incompleteLocationVenue);
						
					}
					
				}
				else if (this.getSortOrder().mTitleId == 50903) // If the currently selected order is Lexicographical Order.
				{
					// Loop through all items.
					for (GOUtils.BaseType data : items) 
					{
						if (data instanceof GODatabaseHashMap)
						{
							GODatabaseHashMap venue = (GODatabaseHashMap) data;
							
							String name = venue.getString("TitleOrder");
							// The initial is upper-cased without accents, so "éden" gives 'E'; an
							// empty title or a character outside A–Z gives '#'.
							char[] currentValue = new char[] { };;
							if (!TextUtils.isEmpty(name))
								currentValue = new char[] { GCStringUtils.toUpperCaseSansAccent(name.charAt(0)) };
							else
								currentValue = new char[] { '#' };
							
							// If the current character is not an uppercase letter, set # instead.
							if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(currentValue[0]) < 0)
							{
								currentValue[0] = '#';
							}

							// Set to true when the current venue starts a new header section.
							boolean positionne = false;

							// If this isn't the first item.
							int index = items.indexOf(venue);
							// A header is set only where the initial differs from the closest
							// earlier venue, so venues sharing an initial share one header. The
							// first item always gets a header.
							if (index != 0) 
							{
								// Retrieve the closest previous venue, skipping non-venue items.
								int i = index;

								GODatabaseHashMap oldVenue = null;
								GOUtils.BaseType data_ = null;
								while (i > 0 && oldVenue == null)
								{
									i -= 1;
									data_ = items.get(i);
									if (data_ instanceof GODatabaseHashMap) {
										oldVenue = (GODatabaseHashMap)data_;
									}
								}

								char[] value = new char[] { };
								if (oldVenue != null)
								{
									name = oldVenue.getString("TitleOrder");
									if (!TextUtils.isEmpty(name))
										value = new char[] { GCStringUtils.toUpperCaseSansAccent(name.charAt(0)) };
									else
										value = new char[] { '#' };
								
									// If the previous character is not an uppercase letter, set # instead.
									if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(value[0]) < 0) {
										value[0] = '#';
									}
								}
								
								// If no earlier venue was found or its character differs from the current one.
								if (index > 0 && (oldVenue == null || !new String(value).equals(new String(currentValue)))) {
									positionne = true;
								}
							} 
							else 
							{
								positionne = true;
							}

							// Configure the current venue with a positioned header when needed.
							if (positionne) {
								venue.setHeader(new String(currentValue));
							} 
						}
					}
				}
			}
		}
		
		// Call parent.
		super.onDataReady(items);
	}
	
	public void setLastLocation(Location lastLocation)
	{
		this.lastLocation = lastLocation;
	}

	/**
	 * Takes effect only at the next getRequest call.
	 */
	public void setRequestComplement(String requestComplement) {
		this.requestComplement = requestComplement;	
	}
}
