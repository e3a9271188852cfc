package com.allevan.android.goevent.modules.recommender;

import android.text.TextUtils;

import java.util.Set;

/**
 * Helpers of the music recommender screens.
 */
public class MusicRecommenderUtils {

	/**
	 * The ids joined by commas for an SQL IN (...) list, e.g. {"12", "40"} gives "12,40"; an empty
	 * set gives "".
	 */
	public static String csvFromSet(Set<String> ids) {
		return TextUtils.join(",", ids);
	}
}
