/*
 * Shows the favorites count carried by a broadcast as localized text in the fragment's favorites
 * view, with the number itself in bold.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.Locale;

class FavCountReceiver extends BroadcastReceiver {

	final RightMenuFragment fragment;

	FavCountReceiver(RightMenuFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra counts as 0 favorites.
		int favCount = intent.getIntExtra("com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT_KEY",
				0);

		// The count is passed twice: once to pick the plural form and once as the value formatted
		// into the text.
		String str = GOTextManager.from(fragment.activity).getStringQuantity(
				100500, favCount, favCount);
		String strFavCount = String.valueOf(favCount);
		// Show the count in bold inside the localized text
		if (str.contains(strFavCount)) {
			// Example: count 3 with text "3 favorites" becomes "<b>3</b> favorites", which
			// Html.fromHtml renders bold. Every occurrence of the digits is wrapped, not only the
			// first.
			str = str.replace(strFavCount,
					String.format(Locale.US, "<b>%s</b>", strFavCount));
		}
		fragment.userFavoritesView.setText(Html.fromHtml(str));
	}

}
