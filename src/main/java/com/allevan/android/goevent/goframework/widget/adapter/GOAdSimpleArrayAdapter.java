/*
 * List adapter that adds an ad banner row, view type 8, to the rows of a simple array adapter. The
 * banner ad is looked up once in the constructor for the place given by adDisplayPlace(). getView
 * tags each view with its type so that a recycled view is reused only for a row of the same type.
 * bindView fills the banner from the row item and wires its click, and each banner bind restarts a
 * 600 ms delayed metrics report on the caller's handler.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.listener.AdClickListener;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.ads.AdHolder;

import java.util.List;

public class GOAdSimpleArrayAdapter<T extends GOUtils.BaseType> extends GOSimpleArrayAdapter<T> {

	/**
	 * Null when the ad manager has no banner for this place; banner rows are then left unbound.
	 */
	Ad ad = null;
	Handler handler;

	public GOAdSimpleArrayAdapter(
		Context context,
		List<T> list,
		@NonNull Handler handler
	) {
		this(context, list, handler, DEFAULT_CELL_SIZE);
	}

	public GOAdSimpleArrayAdapter(
		Context context,
		List<T> list,
		@NonNull Handler handler,
		GOListViewCell.CellSize cellSize
	) {
		this(context, list, handler, cellSize, DEFAULT_NEEDS_RIGHT_PADDING);
	}

	public GOAdSimpleArrayAdapter(
		Context context,
		List<T> list,
		@NonNull Handler handler,
		GOListViewCell.CellSize cellSize,
		boolean needsRightPadding
	) {
		this(context, list, handler, cellSize, needsRightPadding, DEFAULT_SUBTITLE_MAX_LINES);
	}

	public GOAdSimpleArrayAdapter(
		Context context,
		List<T> list,
		@NonNull Handler handler,
		GOListViewCell.CellSize cellSize,
		boolean needsRightPadding,
		int subtitleMaxLines
	) {
		super(context, list, cellSize, needsRightPadding, subtitleMaxLines);
		// adDisplayPlace() is called from the constructor, so an override runs before the
		// subclass's own fields are initialized.
		this.ad = GOAdManager.Companion.from(context).getAdBanner(adDisplayPlace());
		this.handler = handler;
	}

	@Override
	public View newView(Context context, ViewGroup parent, int position, int viewType) {
		View retval;

		// View type 8 is the ad banner
		if (viewType == 8) {
			retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad, parent, false);
		} else {
			GOListViewCell cell = instanciateView(context, viewType);
			cell.setSize(mCellSize);
			cell.needsRightPadding(mNeedRightPadding);
			cell.setSubtitleLineCount(mSubtitleMaxLines);

			retval = cell;
		}

		// getView compares this tag with the wanted type to decide whether a recycled view fits.
		retval.setTag(R.id.cell_tag_type, viewType);

		return retval;
	}

	@Override
	public void bindView(Context context, View cell, int position, int viewType) {
		if (viewType == 8) {
			if (ad != null) {
				AdHolder holder = new AdHolder(cell);

				holder.getForeground().setForeground(GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed"));

				holder.setCellSeparatorVisible(true);

				cell.setTag(holder);


				// The item at a banner position must be an Ad, or this cast fails.
				Ad item = (Ad) getItem(position);
				if (item != null) {
					holder.getBannerSpace().setImageDrawable(item.getImage(context));

					String url = item.getLink();
					item.getId();
					if (!TextUtils.isEmpty(url)) {
						cell.setEnabled(true);
						cell.setOnClickListener(new AdClickListener(url));
					} else {
						cell.setEnabled(false);
						cell.setOnClickListener(null);
					}

					// Metrics
					if (handler != null) {
						// Clears every pending callback on this handler, so binds less than 600 ms
						// apart yield one metrics report, for whichever ad the adapter holds when
						// it fires.
						handler.removeCallbacksAndMessages(null);
						handler.postDelayed(new AdViewMetricsRunnable(this), 600);
					}
				}
			}
		} else {
			super.bindView(context, cell, position, viewType);
		}
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		View view;
		// newView tags every view it makes; the boxed Integer compares by value, so a recycled
		// type-8 banner offered for a type-0 row is replaced by a new view.
		if (convertView == null || !convertView.getTag(R.id.cell_tag_type).equals(viewType)) {
			view = newView(getContext(), parent, position, viewType);
		} else {
			view = convertView;
		}

		bindView(getContext(), view, position, viewType);

		return view;
	}

	public Ad.AdDisplayPlace adDisplayPlace() {
		return Ad.AdDisplayPlace.Undefined;
	}
}
