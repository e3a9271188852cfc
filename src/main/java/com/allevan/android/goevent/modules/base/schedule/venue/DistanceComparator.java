/*
 * Orders venue rows by straight-line distance from one fixed location, nearest first, for sorting
 * venue lists.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.location.Location;

import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Comparator;

class DistanceComparator implements Comparator<GOUtils.BaseType> {
	
	final VenuesListProvider provider;
	final Location location;
	
	DistanceComparator(VenuesListProvider provider, Location location) {
		super();
		this.provider = provider;
		this.location = location;
	}
	
	@Override
	public int compare(GOUtils.BaseType first, GOUtils.BaseType second) 
	{
		// If either side is not a database row, the pair compares as equal and the sort decides
		// their order.
		if (first instanceof GODatabaseHashMap && second instanceof GODatabaseHashMap)
		{
			GODatabaseHashMap venue1 = (GODatabaseHashMap) first;
			
			GODatabaseHashMap venue2 = (GODatabaseHashMap) second;

			float[] tempArray = new float[2];
			// Record distance for venue 1.
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), venue1.getDouble("Latitude"), venue1.getDouble("Longitude"), tempArray);

			// distanceBetween writes the distance in meters into index 0; the cast drops the
			// fraction, so 350.9 m becomes 350.
			int distance1 = (int)tempArray[0];
			// Record distance for venue 2.
			tempArray = new float[2];
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), venue2.getDouble("Latitude"), venue2.getDouble("Longitude"), tempArray);

			int distance2 = (int)tempArray[0];
			
			// Ascending order: for 1200 m versus 350 m this returns 850, which places the first
			// venue after the second.
			return distance1 - distance2;
		}
		else
		{
			return 0;
		}
	}
}
