/*
 * Builds the music-recommender welcome screen and runs its two-step button. The first press shows
 * a bubble with the favorites and Facebook checkboxes, and a tap elsewhere hides it. The second
 * press sends metrics and either opens the analysis fragment or goes through Facebook login first.
 * The helper listeners read this fragment's package-private views and listener fields, so
 * onCreateView must set those before any click arrives. Facebook state comes back through the
 * user-listener callbacks, which open the analysis or show the Facebook onboarding dialog.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MusicRecommenderWelcomeFragment extends GOFragment implements GOFacebook.FacebookUserListener
{
	/**
	 * Added to the wider measured checkbox label to size the bubble; for labels of 300 and 420
	 * pixels the bubble is 420 + 200 = 620 pixels wide.
	 */
	private static int BUBBLE_EXTRA_WIDTH = 200;
	
	Button recommenderButton;
	
	/**
	 * First-step action that opens the source bubble; BubbleToggleClickListener puts it back on
	 * the button when the bubble is hidden.
	 */
	View.OnClickListener startClickListener = new SelectSourcesClickListener(this);
	
	CheckBox favoritesCheckBox;
	CheckBox facebookCheckBox;
	View bubbleView;
	
	/**
	 * Set on the root view, so a tap anywhere outside the button closes an open bubble.
	 */
	private View.OnClickListener rootClickListener = new BubbleToggleClickListener(this);

	/**
	 * Shared by both checkboxes so the button is enabled only while at least one source is
	 * checked.
	 */
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new SourceCheckedChangeListener(this);
	
	/**
	 * Bound to the looper of the thread that creates the fragment; used only to defer removing the
	 * Facebook listener.
	 */
	private Handler handler = new Handler();
		
	/**
	 * Second-step action, put on the button by SelectSourcesClickListener when the bubble opens.
	 */
	View.OnClickListener continueClickListener = new ContinueClickListener(this);
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to GOFacebook only when this screen is modal inside a
		// GCOneFragmentActivity.
		if(isFragmentModal() && getActivity() instanceof GCOneFragmentActivity){
			GOFacebook.from(getContext()).onActivityResult(requestCode, resultCode, data);
		}
		if(GOFacebook.from(getContext()).isConnected()){
			CallbackManager callbackManager = CallbackManager.Factory.create();

			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public String getMetricsViewName()
	{
		return "/musicrecommender/welcome";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps this fragment instance, and with it the listener fields and handler, across
		// configuration changes; the views are still rebuilt here each time.
		setRetainInstance(true);
		
        SecureSharedPreferences secureSharedPreferences =
                new SecureSharedPreferences("goevent", getActivity());

        // Marks in the secure preferences that the recommender has been used; every visit writes
        // true again under the GOUtils key.
        secureSharedPreferences.edit().putBoolean(GOUtils.getMusicRecommenderHasBeenUsed(), true).apply();
		
		GOTextManager textManager = GOTextManager.from(getContext());
		
		View rootView = inflater.inflate(R.layout.music_recommender_intro, container, false);
		((TextView) rootView.findViewById(R.id.title)).setText(textManager.getString(104400));
		((ImageView) rootView.findViewById(R.id.music_recommender_sponsor_image)).setImageDrawable(GOImageManager.from(getContext()).getImageDrawable("recommender_sponsor"));
		((TextView) rootView.findViewById(R.id.title)).setTextColor
				(GOColorManager.from(getContext()).getColor("list_cell_title"));
		((TextView) rootView.findViewById(R.id.body)).setText(textManager.getString(104401));
		((TextView) rootView.findViewById(R.id.body)).setTextColor
				(GOColorManager.from(getContext()).getColor("list_cell_text"));
		((TextView) rootView.findViewById(R.id.bubble_title)).setText(textManager.getString(104403));
		((TextView) rootView.findViewById(R.id.bubble_title)).setTextColor
				(GOColorManager.from(getContext()).getColor("black"));

		recommenderButton = (Button) rootView.findViewById(R.id.btn_mr);
		recommenderButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(recommenderButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));

        // The button starts in its first step, with the start label and startClickListener.
        recommenderButton.setText(textManager.getString(104406));
        recommenderButton.setOnClickListener(startClickListener);
		
		ImageView sponsorImage = (ImageView) rootView.findViewById(R.id.music_recommender_sponsor_image);
		
		// Widest checkbox label in pixels; when favorites are disabled it stays 0 until the
		// Facebook label is measured, so that label alone sizes the bubble.
		int maxTextLength = 0;
		
		favoritesCheckBox = (CheckBox) rootView.findViewById(R.id.check_favorites);
		
		if(Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled){
			favoritesCheckBox.setText(textManager.getString(104404));
			// An UNSPECIFIED measure gives the label's natural width before any layout pass.
			favoritesCheckBox.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			maxTextLength = favoritesCheckBox.getMeasuredWidth();
			// Checked only when favorite artists exist, and enabled only if checked, so with no
			// favorites the box cannot be ticked.
			favoritesCheckBox.setChecked(hasFavorites());
			favoritesCheckBox.setEnabled(favoritesCheckBox.isChecked());
			// Attached after setChecked so setting the initial value does not fire the listener.
			favoritesCheckBox.setOnCheckedChangeListener(checkChangeListener);
		} else {
			// The box leaves the layout; sendMetrics also checks the mode before counting
			// favorites.
			favoritesCheckBox.setVisibility(View.GONE);
		}
	
		facebookCheckBox = (CheckBox) rootView.findViewById(R.id.check_facebook);
		
		facebookCheckBox.setText(textManager.getString(104405));
		facebookCheckBox.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		
		if (maxTextLength < facebookCheckBox.getMeasuredWidth()) {
			maxTextLength = facebookCheckBox.getMeasuredWidth();
		}
		
		// Facebook starts checked, so the continue step is usable even without favorites.
		facebookCheckBox.setChecked(true);
		facebookCheckBox.setOnCheckedChangeListener(checkChangeListener);
		
		bubbleView = rootView.findViewById(R.id.bubble_select_mode);
		
		// Written straight into the layout params while the view is being built, before it is laid
		// out.
		bubbleView.getLayoutParams().width = maxTextLength + BUBBLE_EXTRA_WIDTH;
		GCViewUtils.setBackground(bubbleView, GOImageManager.from(getContext()).getDesignDrawable("musicrecommender_bubble_down_android"));
		
		rootView.setOnClickListener(rootClickListener);
		// Root taps only close the bubble, so the click sound is turned off for empty space.
		rootView.setSoundEffectsEnabled(false);
		Drawable recommenderSponsorLogo = GOImageManager.from(getContext()).getImageDrawable("recommender_sponsor");
		// The sponsor image is made visible only when the drawable exists.
		if (recommenderSponsorLogo != null) {
			sponsorImage.setImageDrawable(recommenderSponsorLogo);
			sponsorImage.setVisibility(View.VISIBLE);
		}

		return rootView;
	}
	
	final void loginFacebook()
	{
		// Registers for Facebook user state; the outcome comes back through the three
		// FacebookUserListener callbacks below.
		GOFacebook.from(getActivity()).registerUserListener(getActivity(), this);
	}
	
	@Override
	public void onUserConnected(Context context)
	{
		GOFacebook gf = GOFacebook.from(context);
		
		// Unregister later, outside of the current listener callback.
		handler.post(new UnregisterListenerRunnable(this, gf));
		
		// Connected users go to the analysis. Otherwise the onboarding dialog is shown, but only
		// while the fragment is still attached to an activity.
		if(GOFacebook.from(context).isConnected()) {
			openAnalysis();
		} else if(getActivity() != null) {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			FacebookOnboardingStepFragment facebookOnboardingStepFragment = new FacebookOnboardingStepFragment();
			facebookOnboardingStepFragment.show(fragmentTransaction, FacebookOnboardingStepFragment.Companion.getTAG());
		}
	}
	
	@Override
	public void onUserDisconnected(Context context)
	{
		// Unlike onUserConnected, the listener is removed at once inside this callback, then an
		// error toast is shown.
		GOFacebook.from(context).unregisterUserListener(this);
		showError(context);
	}

	@Override
	public void onUserNotConnected(Context context)
	{
		// The listener stays registered here, and the onboarding dialog appears only while
		// attached to an activity.
		if(getActivity() != null)
		{
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			FacebookOnboardingStepFragment facebookOnboardingStepFragment = new FacebookOnboardingStepFragment();
			facebookOnboardingStepFragment.show(fragmentTransaction, FacebookOnboardingStepFragment.Companion.getTAG());
		}
	}
	
	/**
	 * Sends one go_button event whose label is the checked sources joined by commas. For example
	 * it is "facebook,favorite" when both are checked, and an empty string when neither is.
	 */
	protected void sendMetrics() {
		List<String> validSources = new ArrayList<>();
		
		if (facebookCheckBox.isChecked()) {
			validSources.add("facebook");
		}
		
		// Favorites count only while that feature is enabled, since its box is hidden otherwise.
		if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled && favoritesCheckBox.isChecked()) {
			validSources.add("favorite");
		}
		
		GOMetricsManager.from(getContext()).sendEvent(
				"feature_musicrecommender",
				"go_button",
				TextUtils.join(",", validSources),
				null
		);
	}
	
	private void showError(Context context)
	{
		// The toast text comes from GOTextManager.getUSString, with a second localized string
		// passed as its other argument.
		String message = GOTextManager.from(context).getUSString(50707, GOTextManager.from(context).getString(132));
		GCToastUtils.showShortToast(context, message, "ERROR_DEFAULT");
	}

	/**
	 * True when the user has at least one favorite artist. In Show mode this counts the distinct
	 * artists behind the favorited shows through SQL; otherwise it uses the size of
	 * GOFavoriteManager's artist list.
	 */
	private boolean hasFavorites() {
		int nbFavoritesArtists  = 0;
		
		if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
			// Locale.US keeps the %d digits ASCII. The favorite show ids are inlined as a comma
			// list built by MusicRecommenderUtils.csvFromSet, and only shows whose object_type is
			// 2 are joined to Artists.
			String query = String.format(Locale.US,
					"SELECT DISTINCT Artists.title AS Title, Artists._id AS Id FROM Shows, Artists WHERE Shows.object_type = %1$d AND Shows._id IN (%2$s) AND Artists._id = Shows.object_id ORDER BY Artists.sort_order",
					2, MusicRecommenderUtils.csvFromSet(GOFavoriteManager.from(getContext()).getShows()));

			Cursor artistCursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getContext()).getDatabase(), query);
		
			// A null cursor or an empty result leaves the count at 0; a non-null cursor is closed
			// either way.
			if (artistCursor != null) {
				if (artistCursor.moveToFirst()) {
					nbFavoritesArtists = artistCursor.getCount();
				}
		
				artistCursor.close();
			}
		} else {
			nbFavoritesArtists = GOFavoriteManager.from(getContext()).getArtists().size();
		}

		return nbFavoritesArtists > 0;
    }

	/**
	 * Passes both checkbox states as extras and swaps in MusicRecommenderAnalysisFragment through
	 * the host activity. The host must be a GCOneFragmentActivity when modal and a
	 * MainMobileActivity otherwise, or the cast throws.
	 */
	final void openAnalysis() {
		// Does nothing once detached, for example when a Facebook callback arrives after the
		// fragment has left its activity.
		if (getActivity() != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("com.allevan.android.goevent.extra.USE_FAVORITES", favoritesCheckBox.isChecked());
			bundle.putBoolean("com.allevan.android.goevent.extra.USE_FACEBOOK", facebookCheckBox.isChecked());
			if(isFragmentModal()){
				((GCOneFragmentActivity) getActivity()).replaceFragment(MusicRecommenderAnalysisFragment.class, bundle);
			} else {
				((MainMobileActivity) getActivity()).replaceFragment(MusicRecommenderAnalysisFragment.class, bundle);
			}
		}
	}
}
