/*
 * Shows two interleaved groups of name lines in eight stacked rows, with source names in even rows
 * and compared names in odd rows. setSourceNames and setComparedNames pack their names into four
 * lines and store them in nameTexts. They then post ShowNameRunnable tasks that reveal each row
 * after a random delay. The texts and started flags are saved in a Bundle, so a restored view
 * reveals the same rows again.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;

import java.util.LinkedList;
import java.util.List;

public class NamesAnimatedView extends LinearLayout
{
	/**
	 * Row i holds source names when even and compared names when odd; nameTexts[i] is the text
	 * ShowNameRunnable puts into nameViews[i].
	 */
	TextView[] nameViews = new TextView[8];
	String[] nameTexts = new String[8];

	private boolean sourceAnimStarted = false;
	private boolean comparedAnimStarted = false;

	public NamesAnimatedView(Context context)
	{
		this(context, null);
	}

	public NamesAnimatedView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		createNameViews();
	}

	private void createNameViews()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for(int i = 0; i < 8; i++)
		{
			// Even rows use the source layout and list_cell_text colour; odd rows use the compared
			// layout and list_cell_title colour.
			TextView nameView = i % 2 == 0
					? (TextView) inflater.inflate(R.layout.music_recommender_source_name, this, false)
					: (TextView) inflater.inflate(R.layout.music_recommender_compared_name, this, false);

			if(i % 2 == 1)
				nameView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
			else
				nameView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

			// Rows stay invisible until a ShowNameRunnable reveals them.
			nameView.setVisibility(INVISIBLE);
			nameViews[i] = nameView;

			// Inflating against this LinearLayout without attaching gives LinearLayout params, so
			// the cast holds, and weight 1 shares spare height equally among the rows.
			LayoutParams params = (LayoutParams) nameView.getLayoutParams();
			params.weight = 1;

			addView(nameView);
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// The superclass gets the empty state because the state passed back is the plain Bundle
		// from onSaveInstanceState, not a BaseSavedState; any other Parcelable would fail the
		// cast.
		super.onRestoreInstanceState(View.BaseSavedState.EMPTY_STATE);
		Bundle bundle = (Bundle) state;

		// The key must match the one used when saving; a missing key leaves nameTexts null.
		nameTexts = bundle.getStringArray("linseText");
		sourceAnimStarted = bundle.getBoolean("sourceAnimStarted");
		comparedAnimStarted = bundle.getBoolean("comparedAnimStarted");
		
		startPendingAnimations();
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		// The superclass's state is dropped, and only this Bundle is saved.
		super.onSaveInstanceState();
		Bundle bundle = new Bundle();

		bundle.putStringArray("linseText", nameTexts);
		bundle.putBoolean("sourceAnimStarted", sourceAnimStarted);
		bundle.putBoolean("comparedAnimStarted", comparedAnimStarted);

		return bundle;
	}

	/**
	 * Re-posts the reveal for each group that had started, showing whatever texts were restored.
	 */
	private void startPendingAnimations() {
		if (sourceAnimStarted) {
			scheduleAnimations(0);
		}

		if (comparedAnimStarted) {
			scheduleAnimations(1);
		}
	}

	public void setComparedNames(List<String> names) {
		layoutNames(1, names);
		// Set even when names is null or empty and nothing was scheduled, so a later restore still
		// reveals this group's rows.
		comparedAnimStarted = true;
	}

	public void setSourceNames(List<String> names) {
		layoutNames(0, names);
		sourceAnimStarted = true;
	}

	/**
	 * Packs the names greedily into four lines, one per row of this group, then writes them to
	 * nameTexts and schedules their reveal.
	 */
	private void layoutNames(int startIndex, List<String> names) {
		if ((names == null) || (names.isEmpty())) {
			return;
		}

		// Working on a copy, so the caller's list is left unchanged.
		List<String> namesList = new LinkedList<>(names);
		TextView templateView = nameViews[startIndex];
		TextPaint p = templateView.getPaint();

		final float spaceSize = p.measureText("          "); // 10 spaces
		// Row 0's current width serves both groups. Before layout it is 0, so no second name fits
		// and each line holds one name.
		final int tvWidth = nameViews[0].getWidth();

		final int NAMES_PER_LINE = 4;

		StringBuilder[] lines = new StringBuilder[NAMES_PER_LINE];
		for (int i=0 ; i<lines.length ; i++) {
			lines[i] = new StringBuilder();
		}
		float[] lineWidths = new float[NAMES_PER_LINE];


		boolean endReached = false;
		while (!endReached) {
			endReached = true;
			for (int i=0 ; (i<lines.length) && !namesList.isEmpty() ; i++) {
				if (lines[i].length() == 0) { // we're beginning the line

					// Uppercased with the app locale from GOLocaleManager, and measured in that
					// form.
					String nameToAdd = namesList.remove(0).toUpperCase(GOLocaleManager.Companion.from(getContext()).getLocale());

					lines[i].append(nameToAdd);

					lineWidths[i] = p.measureText(nameToAdd);

					endReached = false;
				} else { // the line is not empty

					String nameToAdd = namesList.get(0).toUpperCase(GOLocaleManager.Companion.from(getContext()).getLocale());
					float textWidth = p.measureText(nameToAdd);

					// The check is strict, so a name that would end exactly at the row width is
					// not added.
					if (lineWidths[i] + textWidth + spaceSize < tvWidth) {
						namesList.remove(0);
						lines[i].append("          ").append(nameToAdd);

						lineWidths[i] += (p.measureText(nameToAdd) + spaceSize);
						endReached = false;
					}
				}
			}
		}



		// Every second row, starting at startIndex, gets the next line
		for (int i=startIndex ; i<nameTexts.length ; i += 2) {
			// Row startIndex + 2k gets line k, so k runs from 0 to 3.
			int nLine = (i - startIndex) / 2;
			nameTexts[i] = lines[nLine].toString();
		}

		scheduleAnimations(startIndex);
	}

	private void scheduleAnimations(int startIndex)
	{
		for (int i=startIndex ; i<8 ; i += 2) {
			// The delay is 500 ms plus 200 ms times a random whole number from 0 to 9, so 500 to
			// 2300 ms, which makes rows appear in random order.
			long delay = Math.round(Math.floor(Math.random() * 10)) * 200L + 500L;
			postDelayed(new ShowNameRunnable(this, i, startIndex), delay);
		}
	}
}
