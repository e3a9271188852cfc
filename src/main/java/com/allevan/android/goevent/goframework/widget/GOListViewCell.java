package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;

/**
 * A row of the app's lists: an optional section header above it, a tag colour bar, a thumbnail,
 * a title and two subtitles, the object's average rating when asked for, and room on the right for an accessory (the favourite star). Below
 * the row sits the slot a list puts its banner ad into. Colours come from GOColorManager.
 */
public class GOListViewCell extends LinearLayout {

    /**
     * Height of the row and size of its thumbnail.
     */
    public enum CellSize {
        Normal,
        Large
    }

    private final View divider;
    private final TextView headerView;
    private final View rowView;
    private final View tagBar;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView subtitle2View;
    private final RatingBar ratingView;
    private final FrameLayout accessoryView;
    private final LinearLayout adViewContainer;

    private boolean tagBarEnabled;

    public GOListViewCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.go_list_view_cell, this, true);

        divider = findViewById(R.id.go_list_view_cell_divider);
        headerView = (TextView) findViewById(R.id.go_list_view_cell_header);
        rowView = findViewById(R.id.go_list_view_cell_row);
        tagBar = findViewById(R.id.go_list_view_cell_tag_bar);
        imageView = (ImageView) findViewById(R.id.go_list_view_cell_image);
        titleView = (TextView) findViewById(R.id.go_list_view_cell_title);
        subtitleView = (TextView) findViewById(R.id.go_list_view_cell_subtitle);
        subtitle2View = (TextView) findViewById(R.id.go_list_view_cell_subtitle2);
        ratingView = (RatingBar) findViewById(R.id.go_list_view_cell_rating);
        accessoryView = (FrameLayout) findViewById(R.id.go_list_view_cell_accessory);
        adViewContainer = (LinearLayout) findViewById(R.id.go_list_view_cell_ad_container);

        GOColorManager colors = GOColorManager.from(context);
        divider.setBackgroundColor(colors.getColor("list_cell_separator"));
        headerView.setBackgroundColor(colors.getColor("barcontainer_background"));
        headerView.setTextColor(colors.getColor("barcontainer_text"));
        GCViewUtils.setBackground(rowView, colors.getStateListColorDrawable("transparent", "list_cell_pressed"));
        titleView.setTextColor(colors.getColor("list_cell_title"));
        subtitleView.setTextColor(colors.getColor("list_cell_text"));
        subtitle2View.setTextColor(colors.getColor("list_cell_text"));

        setTagBarEnabled(false);
        setHeader(null);
        setSubtitleLineCount(1);
        setSize(CellSize.Normal);
    }

    public void setSize(CellSize size) {
        int imageSize = getResources().getDimensionPixelSize(size == CellSize.Large
                ? R.dimen.list_cell_image_size_large : R.dimen.list_cell_image_size);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        imageView.setLayoutParams(params);
        rowView.setMinimumHeight(imageSize + 2 * getResources().getDimensionPixelSize(R.dimen.list_cell_padding));
    }

    /**
     * Whether the row keeps room for the tag colour bar.
     */
    public void setTagBarEnabled(boolean enabled) {
        tagBarEnabled = enabled;
        tagBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * 0 leaves the bar empty.
     */
    public void setTagBarColor(int color) {
        tagBar.setBackgroundColor(color);
        tagBar.setVisibility(tagBarEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the list's padding on the right of the texts (lists whose right edge holds a control).
     */
    public void needsRightPadding(boolean needsRightPadding) {
        rowView.setPadding(rowView.getPaddingLeft(), rowView.getPaddingTop(),
                needsRightPadding ? getResources().getDimensionPixelSize(R.dimen.list_cell_padding) : 0,
                rowView.getPaddingBottom());
    }

    public void setSubtitleLineCount(int lineCount) {
        subtitleView.setMaxLines(lineCount);
    }

    /**
     * The separator line above the row; lists hide it on a row that starts a section.
     */
    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The section header above the row; none when null or empty.
     */
    public void setHeader(CharSequence header) {
        setText(headerView, header);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        setText(subtitleView, subtitle);
    }

    public void setSubtitle2(CharSequence subtitle2) {
        setText(subtitle2View, subtitle2);
    }

    /**
     * The thumbnail, shown again if it was hidden.
     */
    public ImageView getImageView() {
        imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    public void hideImageView() {
        imageView.setVisibility(View.GONE);
    }

    /**
     * Shows the average rating of an object (type, id) from GORatingManager; hidden while nobody
     * has rated it.
     */
    public void setRating(int type, int id) {
        Rating rating = GORatingManager.from(getContext()).getRating(type, id);
        ratingView.setRating(rating.getAverageRating());
        ratingView.setVisibility(rating.getVoterCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public RatingBar getRatingView() {
        return ratingView;
    }

    /**
     * Where a list puts its banner ad; hidden until the list shows it.
     */
    public LinearLayout getAdViewContainer() {
        return adViewContainer;
    }

    /**
     * Room at the right end of the row, for subclasses.
     */
    protected FrameLayout getAccessoryView() {
        return accessoryView;
    }

    /**
     * Hides everything but the accessory, for subclasses that are only their accessory.
     */
    protected void showAccessoryOnly() {
        divider.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        tagBar.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        findViewById(R.id.go_list_view_cell_texts).setVisibility(View.GONE);
        GCViewUtils.setBackground(rowView, null);
        rowView.setMinimumHeight(0);
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
