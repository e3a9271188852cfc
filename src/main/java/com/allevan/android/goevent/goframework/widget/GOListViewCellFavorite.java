package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * A list cell with a favourite star at its right end. The star shows whether the object set with
 * setObjectInfo is a favourite (GOFavoriteManager) and toggles it when tapped.
 */
public class GOListViewCellFavorite extends GOListViewCell {

    boolean mIsOn;
    int baseObjectType;
    int baseObjectId;
    String baseObjectInfo;

    private final ImageView favoriteButton;

    public GOListViewCellFavorite(Context context) {
        super(context);
        favoriteButton = new ImageView(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.list_cell_padding);
        favoriteButton.setPadding(padding, padding, padding, padding);
        favoriteButton.setOnClickListener(new FavoriteClickListener(this));
        getAccessoryView().addView(favoriteButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        refreshFavoriteButton();
    }

    /**
     * The object the star stands for: its title (for the metrics), id and base type.
     */
    public void setObjectInfo(String info, int id, int type) {
        baseObjectInfo = info;
        baseObjectId = id;
        baseObjectType = type;
        mIsOn = GOFavoriteManager.from(getContext()).getFavorites(type).contains(String.valueOf(id));
        refreshFavoriteButton();
    }

    void refreshFavoriteButton() {
        favoriteButton.setImageDrawable(GOImageManager.from(getContext())
                .getDesignDrawable(mIsOn ? "favorite_cell_on" : "favorite_cell_off"));
        favoriteButton.setSelected(mIsOn);
    }
}
