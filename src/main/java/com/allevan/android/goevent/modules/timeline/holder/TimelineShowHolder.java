/*
 * Holds the views of one timeline show cell and applies theme colors from GOColorManager, adding a
 * favorite star widget in code at construction. Favorite state switches the title, subtitle and
 * background colors. Selection swaps the solid background for a fading gradient and adds right
 * padding. A tag color of 0 hides the tag bar. setBackground reads the boxed favorite flag, so
 * setFavoriteState must be called before it.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavoriteTimeline;

public class TimelineShowHolder extends RecyclerView.ViewHolder {

    private View contentView;
    private View tagBar;
    private ImageView imageView;
    private View fadingSpace;

    View root;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Boxed and null until setTagColor runs.
     */
    private Boolean tagVisible;
    private int tagColor;
    /**
     * Boxed and null until setFavoriteState runs; setBackground unboxes it.
     */
    private Boolean favorite;
    private LinearLayout favoriteLayout;
    private GOListViewCellFavoriteTimeline favoriteStar;

    public TimelineShowHolder(View itemView) {
        super(itemView);

        Context context = itemView.getContext();

        root = itemView;
        // The root stays transparent, so only contentView paints the cell.
        root.setBackgroundColor(Color.TRANSPARENT);

        contentView = itemView.findViewById(R.id.content);
        contentView.setBackgroundColor(GOColorManager.from(context).getColor
                ("timeline_cell_background"));

        tagBar = itemView.findViewById(R.id.tag_bar);

        imageView = (ImageView) itemView.findViewById(R.id.image);
        titleView = (TextView) itemView.findViewById(R.id.title);
        titleView.setTextColor(
                GOColorManager.from(context).getColor("timeline_content_title"));

        subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        subtitleView.setTextColor(
                GOColorManager.from(context).getColor("timeline_content_text"));

        favoriteLayout = (LinearLayout) itemView.findViewById(R.id.favorite_layout);
        // The star is built in code, sized to its own width and the full height of the layout, and
        // aligned right and centered vertically.
        favoriteStar = new GOListViewCellFavoriteTimeline(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams
                .WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        favoriteStar.setLayoutParams(layoutParams);
        favoriteStar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        favoriteStar.setId(R.id.favorites_star_timeline);
        favoriteLayout.addView(favoriteStar);

        fadingSpace = itemView.findViewById(R.id.fading_space);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setBackground(boolean selected) {

        int color = GOColorManager.from(contentView.getContext()).getColor(favorite ?
                "timeline_cell_background_favorited" :
                "timeline_cell_background");

        // Selected cells show the fading space, use a gradient background and get 44 px of right
        // padding, a raw pixel value.
        if (selected) {

            fadingSpace.setVisibility(View.VISIBLE);

            // Create background with gradient shader.
            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            paint.setShaderFactory(new GradientShaderFactory(this, color));
            GCViewUtils.setBackground(contentView, paint);

            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                    44, contentView.getPaddingBottom());

        } else {

            // Unselected cells go back to a solid color with no right padding.
            fadingSpace.setVisibility(View.GONE);
            contentView.setBackgroundColor(color);
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), 0,
                    contentView.getPaddingBottom());
        }
    }

    /**
     * Switches the text colors between the favorited and normal theme keys.
     */
    public void setFavoriteState(boolean favorite) {
        this.favorite = favorite;

        if (this.favorite) {
            titleView.setTextColor(GOColorManager.from(root.getContext()).getColor
                    ("timeline_cell_title_favorited"));
            subtitleView.setTextColor(GOColorManager.from(root.getContext()).getColor
                    ("timeline_cell_text_favorited"));

        } else {
            titleView.setTextColor(
                    GOColorManager.from(root.getContext()).getColor("timeline_content_title"));
            subtitleView.setTextColor(
                    GOColorManager.from(root.getContext()).getColor("timeline_content_text"));
        }
    }

    public void setTagColor(int tagColor) {
        this.tagColor = tagColor;
        // 0 hides the bar; any other color shows it, including colors with zero alpha.
        tagVisible = !(this.tagColor == 0);
        tagBar.setVisibility(tagVisible ? View.VISIBLE : View.GONE);
        tagBar.setBackgroundColor(tagColor);
    }

    /**
     * Keeps the color's RGB with alpha 0, so the gradient fades toward the background's hue
     * instead of transparent black.
     */
    final int toTransparent(int color) {
        return Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
    }
}
