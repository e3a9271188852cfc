/*
 * Screen that shows web content prepared from a file URL taken from the text manager, with a
 * button that starts the QR scan flow, and that handles the scanner's result. The view starts in
 * the loading state with the web view gone, and the preparation helper receives this fragment.
 * When the scanner returns RESULT_OK for request code 0, an http or https result is tracked and
 * opened as a URL, while any other text or a failure to open it shows an error toast. Each such
 * result is also logged as a scan event.
 */
package com.allevan.android.goevent.modules.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUrlHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import java.util.Locale;

public class QRCodeFragment extends WebContentFragment {
	private void showScanError() {
		final GOTextManager textManager = GOTextManager.from(this.getContext());

		GCToastUtils.showShortToast(this.getContext(), textManager.getString(103702), "ERROR_DEFAULT");
	}

	@Override
	public String getMetricsViewName() {
		return "/qrcode";
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the one CameraPermissionListener uses when starting CaptureActivity.
		if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
			final String result = data.getStringExtra("SCAN_RESULT");
			data.getStringExtra("SCAN_RESULT_FORMAT");

			// Only results starting with "http:" or "https:" are opened; the test is
			// case-sensitive, so "HTTP:" takes the error branch.
			if ((result.startsWith("http:")) || (result.startsWith("https:"))) {
				// Tracking
				GOMetricsManager.from(this.getContext()).sendView(String.format(Locale.US, "/external/%s", GOMetricsManager.encodeUrlTheMetricsWay(result)));

				// Open url
				try {
					(new GOUrlHelper()).openUrl(this.getContext(), this, result);
				} catch (final Exception e) {
					showScanError();
				}
			} else {
				showScanError();
			}

			// Tracking
			GOMetricsManager.from(this.getActivity()).sendEvent("entertainment_qrcode", "scan", result, null);
		}
	}

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Without a container there is nothing to attach the layout to, so no view is created.
		if (container == null) return null;

		final View view = inflater.inflate(R.layout.qrcode, container, false);

		// Get reference to WebView
		final StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);
		final WebView webView = (WebView) view.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The web view starts hidden while the StatefulView shows its loading state.
		webView.setVisibility(View.GONE);
		webView.setBackgroundColor(GOColorManager.from(this.getContext()).getColor("application_general_background"));
		webView.setWebViewClient(new LocalContentViewClient());

		statefulView.setLoadingText(GOTextManager.from(this.getContext()).getString(110));
		statefulView.setState(StatefulView.STATE_LOADING);

		final Button button = (Button) view.findViewById(R.id.btn_qrcode_scan);
		button.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(this.getContext()).getDesignDrawable("qrcode_scan"), null, null, null);
		button.setTextColor(GOColorManager.from(this.getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(button, GOColorManager.from(this.getContext()).getButtonBackgroundRectDrawable(true));
		button.setText(GOTextManager.from(this.getContext()).getString(103700));
		button.setOnClickListener(new ScanButtonClickListener(this));

		// Prepare the web contents
		final String fileUrl = GOTextManager.from(this.getContext()).getString(103701);
		// Preparation starts after the views above are configured, with this fragment passed in to
		// receive the outcome.
		GCHtmlUtils.startPreparingWebContent(this.getContext(), fileUrl, this);

		return view;
	}
}
