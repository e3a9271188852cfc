/*
 * Toggles a cell's favorite state on tap, stores the add or remove through one favorite-manager
 * editor commit, then redraws the button.
 */
package com.allevan.android.goevent.goframework.widget;

import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;

class FavoriteClickListener implements View.OnClickListener {
	final GOListViewCellFavorite favorite;

	FavoriteClickListener(GOListViewCellFavorite favorite) {
		this.favorite = favorite;
	}

	@Override
      public void onClick(View view) {
		// The flag is flipped first, so the branch below acts on the new state: turning on adds
		// the object, turning off removes it.
		favorite.mIsOn = !favorite.mIsOn;

		GOFavoriteManager.Editor editor = GOFavoriteManager.from(favorite.getContext()).edit();
		if (favorite.mIsOn) {
			editor.addBaseObject(favorite.baseObjectType, favorite.baseObjectId, favorite.baseObjectInfo);
		} else {
			editor.removeBaseObject(favorite.baseObjectType, favorite.baseObjectId, favorite.baseObjectInfo);
		}
		editor.commit();

		favorite.refreshFavoriteButton();
	}
}
