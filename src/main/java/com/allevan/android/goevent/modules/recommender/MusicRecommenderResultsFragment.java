/*
 * Builds the results screen from its arguments and from what MusicRecommenderService stored.
 * Without IS_ERROR it reads the stored JSON array and lists each entry's "title" in stored order.
 * It then picks one of three message texts: error, no results, or results. Texts come from
 * GOTextManager by number and colors from GOColorManager. The button goes through
 * RestartClickListener to restart.
 */
package com.allevan.android.goevent.modules.recommender;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Last screen of the music recommender: the recommended festival artists (stored by
 * MusicRecommenderService), best first, or an error message when the analysis failed
 * (IS_ERROR). The list slides in unless ANIMATE_LIST is false. The button starts the recommender
 * again from its welcome screen.
 */
public class MusicRecommenderResultsFragment extends GOFragment {

	/**
	 * Argument keys. A missing key counts as ANIMATE_LIST true and IS_ERROR false.
	 */
	public static final String EXTRA_ANIMATE_LIST = "com.allevan.android.goevent.extra.ANIMATE_LIST";
	public static final String EXTRA_IS_ERROR = "com.allevan.android.goevent.extra.IS_ERROR";

	@Override
	public String getMetricsViewName() {
		return "/musicrecommender/results";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Missing arguments read as Bundle.EMPTY, so every getBoolean below falls back to its
		// default.
		Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
		GOTextManager textManager = GOTextManager.from(getContext());
		GOColorManager colorManager = GOColorManager.from(getContext());

		View view = inflater.inflate(R.layout.music_recommender_results, container, false);
		TextView title = view.findViewById(R.id.title);
		title.setText(textManager.getString(104600));
		title.setTextColor(colorManager.getColor("list_cell_title"));

		List<String> names = new ArrayList<>();
		boolean isError = args.getBoolean(EXTRA_IS_ERROR, false);
		if (!isError) {
			// getResults gives an empty array when nothing is stored or the stored text cannot be
			// parsed, which leads to the no-results message.
			JSONArray results = MusicRecommenderService.getResults(getContext());
			for (int i = 0; i < results.length(); i++) {
				// An entry with no "title" is listed as an empty string.
				names.add(results.optJSONObject(i).optString("title"));
			}
		}

		TextView message = view.findViewById(R.id.body);
		message.setTextColor(colorManager.getColor("list_cell_text"));
		// The error text wins even when results are stored, because the list is then not filled.
		// Otherwise an empty list picks the no-results text.
		if (isError) {
			message.setText(textManager.getString(104603));
		} else if (names.isEmpty()) {
			message.setText(textManager.getString(104602));
		} else {
			message.setText(textManager.getString(104601));
		}

		ListView list = view.findViewById(android.R.id.list);
		list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.music_recommender_result_item, names));
		// On by default: the rows enter with R.anim.pass_right_to_left as the list's layout
		// animation.
		if (args.getBoolean(EXTRA_ANIMATE_LIST, true)) {
			list.setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), R.anim.pass_right_to_left)));
		}

		Button restartButton = view.findViewById(R.id.btn_mr);
		restartButton.setText(textManager.getString(104604));
		restartButton.setTextColor(colorManager.getButtonTextColorStateList());
		GCViewUtils.setBackground(restartButton, colorManager.getButtonBackgroundRectDrawable(true));
		restartButton.setOnClickListener(new RestartClickListener(this));
		return view;
	}

	/**
	 * Shows the welcome screen in place of this one, in the same host.
	 */
	void restart() {
		// When modal, the host is cast to GCOneFragmentActivity and asked to swap in the welcome
		// screen. Otherwise GOFragment's replaceFragment replaces this fragment. Both paths pass
		// no arguments.
		if (isFragmentModal()) {
			((GCOneFragmentActivity) getActivity()).replaceFragment(MusicRecommenderWelcomeFragment.class, null);
		} else {
			replaceFragment(this, MusicRecommenderWelcomeFragment.class, null);
		}
	}
}
