/*
 * Builds each row in code as a single TextView, with no layout file, and binds a GOTagManager.Tag
 * to it: the tag's text, with a filled circle in the tag's colour to its left. The view holder is
 * an empty anonymous subclass, because binding needs only itemView.
 */
package com.allevan.android.goevent.modules.base.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;

/**
 * The tags of a detail page, one per row: the tag's colour as a dot, then its name.
 */
public class TagsAdapter extends BaseListAdapter<GOTagManager.Tag> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        TextView tagView = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.list_cell_padding);
        // The vertical padding and the gap between dot and text are half the horizontal padding.
        // For example, a padding of 16px gives 16px left and right, 8px top and bottom, and an 8px
        // gap.
        tagView.setPadding(padding, padding / 2, padding, padding / 2);
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setCompoundDrawablePadding(padding / 2);
        tagView.setTextColor(GOColorManager.from(context).getColor("text"));
        // Layout params are set here because the view is not inflated into the parent. Each row
        // fills the list's width and wraps its height.
        tagView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(tagView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GOTagManager.Tag tag = items.get(position);
        TextView tagView = (TextView) holder.itemView;
        tagView.setText(tag.getText());

        // A new drawable is made on every bind, so a recycled row cannot keep the previous tag's
        // colour.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(tag.getColor());
        // The dot's diameter is three times the tag bar width; for example, a 4px bar gives a 12px
        // circle.
        int size = tagView.getResources().getDimensionPixelSize(R.dimen.list_cell_tag_bar_width) * 3;
        dot.setSize(size, size);
        // With intrinsic bounds, the size set just above becomes the drawable's bounds, so the dot
        // keeps that size beside the text.
        tagView.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
    }
}
