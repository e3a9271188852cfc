/*
 * Shows a configured web page inside the shared web-content fragment, with its own loading and
 * error texts. It also keeps YouTube links inside the WebView rather than passing them to the
 * parent client's handling.
 */
package com.allevan.android.goevent.modules.videos.youtube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import com.allevan.android.goevent.R;

public class YoutubeFragment extends WebContentFragment {

	@Override
	protected String getWebUrl() {
		// The page address is read from config under the key video_webview_url each time the
		// parent asks for it.
		return GOConfigManager.from(getContext()).getString("video_webview_url");
	}

	@Override
	protected WebViewClient getWebContentViewClient() {
		return new YoutubeContentViewClient();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds the layout, which must hold a StatefulView with id stateful_view, or
		// the calls below fail on null.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Keeps this fragment instance and its fields across activity re-creation, such as a
		// rotation.
		setRetainInstance(true);

		// Texts are looked up by numeric id through the text manager and set on the stateful view
		// before it is returned.
		GOTextManager text = GOTextManager.from(getActivity().getApplicationContext());
		StatefulView stateful = (StatefulView)view.findViewById(R.id.stateful_view);
		stateful.setLoadingText(text.getString(110));
		stateful.setErrorTitle(text.getString(112));
		stateful.setErrorSubtitle(text.getString(50702));
		stateful.setErrorImageResource("design_general_empty");
		
		return view;
	}

	@Override
	public String getMetricsViewName() {
		return "/media/youtube";
	}
	
	protected class YoutubeContentViewClient extends WebContentFragment.WebContentViewClient {

		protected YoutubeContentViewClient() {
			super();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean defaultActionToOverridePostReached = !url.contains("youtube.com");
			return defaultActionToOverridePostReached && super.shouldOverrideUrlLoading(view, url);
		}
	}
}
