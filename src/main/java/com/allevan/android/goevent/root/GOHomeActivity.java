/*
 * Defines what a home activity offers to the launch sequence and, in State, the sequence itself:
 * an integer state machine that loads and shows an interstitial ad, may show a teaser, then
 * onboarding, and finally tells the activity that start-up is finished. processNextState acts on
 * currentState and mostly moves on by recursion, but stops where it must wait for a timer or an
 * outside call. The runnables in this package resume it through the shared handler. handleIntent
 * can jump straight to the end, and saveState and restoreState carry the step and a
 * consumed-intent flag across re-creation.
 */
package com.allevan.android.goevent.root;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.onboarding.config.OnboardingConfig;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment;
import com.allevan.android.goevent.modules.videoatlaunch.GOTeaserUtils;

import java.util.Locale;

public interface GOHomeActivity {

	/**
	 * Extra holding a wrapped Intent that handleIntent starts; the three metric extras below are
	 * read from that wrapped intent, not from the outer one.
	 */
	public static final String EXTRA_INTENT = "com.allevan.android.goevent.extra.INTENT";
	public static final String EXTRA_METRIC_CATEGORY = "com.allevan.android.goevent.extra.CATEGORY";
	public static final String EXTRA_METRIC_ACTION = "com.allevan.android.goevent.extra.ACTION";
	public static final String EXTRA_METRIC_LABEL = "com.allevan.android.goevent.extra.LABEL";
	
	/**
	 * Saved-state flag meaning the wrapped intent was already consumed, so restoreState drops it
	 * from a re-delivered launch intent.
	 */
	public static final String STATE_KEY_FORGET_EXTRA_INTENT = "com.allevan.android.goevent.state.FORGET_EXTRA_INTENT";
	
	/**
	 * Request code of the teaser activity started in state 4.
	 */
	public static final int TEASER_REQUEST_CODE = 7767;

	public View inflateSplashscreenView();
	public View getSplashscreenView();

	public View inflateInterstitialAdView();
	public View getInterstitialAdView();
	
	void startOnboarding();
	void onAllStateProcessed();

	public class State {

		public static final int STATE_START = 0;
		public static final int STATE_DONE = 7;

		/**
		 * Nothing runs until this is set: processNextState, dismissSplashscreen, dismissAd and
		 * handleIntent all return early while it is null.
		 */
		public FragmentActivity activity = null;
        /**
         * Cleared after onAllStateProcessed, so the activity hears about the end of the sequence
         * at most once per State.
         */
        public boolean firstStart = true;
		public int currentState = STATE_START;
		Ad ad;

		private Runnable splashscreenTimer = new SplashscreenTimeoutRunnable(this);
		Runnable adDisplayTimer = new AdDisplayTimeoutRunnable(this);
		
		/**
		 * Handler() binds to the looper of the thread that builds this State, so every posted
		 * timer runs on that thread.
		 */
		public Handler handler = new Handler();
		public GCDetachableResultReceiver receiver = new GCDetachableResultReceiver(handler);

		/**
		 * Runs the step for currentState. Each step either sets the next state and recurses, or
		 * stops to wait for a timer or a later call. The onboarding-finished flag is read fresh on
		 * every call.
		 */
		public void processNextState() {
			if (activity != null) {
				Boolean onboardingCompleted = new SecureSharedPreferences("goevent", activity).getBoolean(GOUtils.getOnboardingIsFinishedKey(), false);
				switch (currentState) {
				// Both the start and the splash timeout fetch the ad, which may be null, and go on
				// to display.
				case STATE_START:
				case 2:
					// load the interstitial ad
					ad = GOAdManager.Companion.from(activity).getAdInterstitial();
					currentState = 3;
					processNextState();
					break;
				// Only inflates the splash view if it is absent and does not advance; state 2 is
				// set by SplashscreenTimeoutRunnable.
				case 1:
					if ((activity instanceof GOHomeActivity) && ((GOHomeActivity) activity).getSplashscreenView() == null) {
						((GOHomeActivity) activity).inflateSplashscreenView();
					}
					break;
				// Acts only while no ad view exists, so a repeated call while the ad is on screen
				// changes nothing. The same holds when the activity is not a GOHomeActivity, which
				// leaves the state at 3.
				case 3:
					// show interstitial ad once the onboarding is completed
					if ((activity instanceof GOHomeActivity) && ((GOHomeActivity) activity).getInterstitialAdView() == null) {
						// With no ad, or before onboarding is finished, the ad is skipped and the
						// flow goes on to state 4.
						if (ad != null && onboardingCompleted) {
							View adView = ((GOHomeActivity) activity).inflateInterstitialAdView();
							Drawable adImage = ad.getImage(activity);
							
							if (adImage != null) {
								
								ImageView adImageView = (ImageView)adView.findViewById(R.id.ad_img);
								adImageView.setContentDescription(GOTextManager.from(activity).getString(100090));
								// An ad with id 12 is logged as the view /ad/12.
								GOMetricsManager.from(activity).sendView(String.format(Locale.US, "/ad/%s", ad.getId()));
								
								String link = ad.getLink();
								if (!TextUtils.isEmpty(link)) {
									adImageView.setOnClickListener(new InterstitialAdClickListener(this, link));
								}
								adImageView.setImageDrawable(adImage);

								// The state stays at 3 for the configured count times
								// Time.GD_SECOND; with ad_display_time 5, the delay is 5 *
								// GD_SECOND. AdDisplayTimeoutRunnable then moves on.
								long duration = Time.GD_SECOND * GOConfigManager.from(activity).getInt("ad_display_time");
								handler.postDelayed(adDisplayTimer, duration);
								break;
							}
							// An ad whose image can't be loaded has its view hidden and is skipped
							// as if there were no ad.
							adView.setVisibility(View.GONE);
						}
						currentState = 4;
						processNextState();
					}
					break;
				case 4:
					// shouldShowTeaser returns false, so this step goes straight to state 6. When
					// a teaser is started, the state waits at 5 for the next call.
					if (shouldShowTeaser(activity)) {
						activity.startActivityForResult(GOTeaserUtils.getTeaserIntent(activity, false), TEASER_REQUEST_CODE);
						// Records that the teaser was shown.
						new SecureSharedPreferences("goevent", activity).edit().putBoolean(GOUtils.getTeaserKey(), true).apply();
						currentState = 5;
						break;
					}
					currentState = 6;
					processNextState();
					break;
				// Reached on the first call after the teaser; it only moves on.
				case 5:
					currentState = 6;
					processNextState();
					break;
				case 6:
					// Set before branching, so the recursion below, and any call after onboarding,
					// lands in the done step instead of repeating this one. Onboarding starts when
					// it is enabled and either a permission is missing before onboarding was
					// finished, or privacy consent is required and not given after it.
					currentState = STATE_DONE;

					// Start the onboarding process
					if(activity instanceof GOHomeActivity && OnboardingConfig.isEnabled() && ((hasMissingPermissions(activity) && !onboardingCompleted) || (onboardingCompleted && PrivacyHelper.isActivated() && !PrivacyHelper.hasAccepted(activity)))) {
						((GOHomeActivity)activity).startOnboarding();
					}
					else {
						// With onboarding enabled and every permission granted, onboarding is
						// stored as finished, which lets the done step fire. With a permission
						// missing, the flag stays false and the done step waits.
						if(OnboardingConfig.isEnabled() && !hasMissingPermissions(activity)) {
							new SecureSharedPreferences("goevent", activity).edit().putBoolean(GOUtils.getOnboardingIsFinishedKey(), true).apply();
						}

						processNextState();
					}
					break;
				case STATE_DONE:
						// Fires onAllStateProcessed once, and only when onboarding is off or
						// finished; otherwise the call does nothing and a later call must finish
						// the sequence.
						if (firstStart && activity instanceof GOHomeActivity) {
                            if(!OnboardingConfig.isEnabled() || (OnboardingConfig.isEnabled() && onboardingCompleted)) {
                                ((GOHomeActivity) activity).onAllStateProcessed();
                                firstStart = false;
                            }
                        }
                        break;
				}
			}
		}

		/**
		 * Hides the splash view and plays a fade-out on it; the state is not changed here.
		 */
		public void dismissSplashscreen() {
			if (activity != null && activity instanceof GOHomeActivity) {
				if (((GOHomeActivity) activity).getSplashscreenView() != null) {
					Animation finalAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
					((GOHomeActivity) activity).getSplashscreenView().setVisibility(View.GONE);
					((GOHomeActivity) activity).getSplashscreenView().startAnimation(finalAnimation);
				}
			}
		}

		/**
		 * With true, the ad fades out and the next step runs after the animation's duration
		 * through ProcessNextStateRunnable; with false, it runs at once. Nothing advances if the
		 * ad view was never inflated.
		 */
		public void dismissAd(boolean processNextState) {
			if (activity != null && activity instanceof GOHomeActivity) {
				if (((GOHomeActivity) activity).getInterstitialAdView() != null) {
					((GOHomeActivity) activity).getInterstitialAdView().setVisibility(View.GONE);
					
					if (processNextState) {
						Animation finalAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
						((GOHomeActivity) activity).getInterstitialAdView().startAnimation(finalAnimation);
						handler.postDelayed(new ProcessNextStateRunnable(this), finalAnimation.getDuration());
					} else {
						processNextState();
					}
				}
			}
		}

		public void restoreState(Bundle savedInstanceState) {
			// A null bundle, or one without the key, restarts at STATE_START.
			currentState = savedInstanceState != null ? savedInstanceState.getInt(GOUtils.getStartingStateKey(), STATE_START) : STATE_START;

			// Needs activity to be set. Drops a wrapped intent that was already started before
			// re-creation, so it is not started a second time.
			if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_KEY_FORGET_EXTRA_INTENT, false)) {
				activity.getIntent().removeExtra(GOHomeActivity.EXTRA_INTENT);
			}
		}

		public void saveState(Bundle outState) {
			outState.putInt(GOUtils.getStartingStateKey(), currentState);
			// True once handleIntent has removed the wrapped intent.
			outState.putBoolean(STATE_KEY_FORGET_EXTRA_INTENT, !activity.getIntent().hasExtra(GOHomeActivity.EXTRA_INTENT));
		}

		public void handleIntent(Intent intent) {
			if (activity == null || intent == null) {
				return;
			}

			final String key = "com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID";

			String notificationId = intent.getStringExtra(key);
			// A notification launch takes priority: it is processed, its id is removed so it isn't
			// handled again, and the sequence jumps to done, skipping the ad and onboarding steps.
			if (intent.getStringExtra(key) != null) {

				GONotificationManager.Companion.getInstance(activity).processNotification(notificationId, true);

				intent.removeExtra(key);
				currentState = GOHomeActivity.State.STATE_DONE;
			} else {
				if (intent.getParcelableExtra(GOHomeActivity.EXTRA_INTENT) != null) {
					// A launch from recents re-delivers the old intent, so the wrapped intent is
					// then neither started nor cleared, and the state is left unchanged.
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
						// not relaunched from history: start the wrapped intent,
						// then clear the EXTRA_INTENT key
						Intent finalIntent = intent.getParcelableExtra(GOHomeActivity.EXTRA_INTENT);
						// Only a screen of this app is started, and it is given no URI access.
						finalIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
								| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
						// resolveActivity gives the component that would handle the intent, or
						// null. Both null and a component of another package are refused by the
						// throw below, which the catch logs.
						ComponentName target = finalIntent.resolveActivity(activity.getPackageManager());
						try {
							if (target == null || !activity.getPackageName().equals(target.getPackageName())) {
								throw new SecurityException("Not a screen of this app: " + target);
							}
							// The metric event is sent only for a launch that passed the package
							// check.
							if (finalIntent.hasExtra(GOHomeActivity.EXTRA_METRIC_CATEGORY)) {
								GOMetricsManager.from(activity).sendEvent(
										finalIntent.getStringExtra(GOHomeActivity.EXTRA_METRIC_CATEGORY), 
										finalIntent.getStringExtra(GOHomeActivity.EXTRA_METRIC_ACTION), 
										finalIntent.getStringExtra(GOHomeActivity.EXTRA_METRIC_LABEL), 
										null);
							}
							activity.startActivity(finalIntent);
						} catch (Exception e) {
							Log.w("GOHomeActivity", "Unable to start wrapped intent", e);
						}

						// The extra is cleared and the sequence is set to done even if starting
						// failed, so a failure is not retried.
						intent.removeExtra(GOHomeActivity.EXTRA_INTENT);
						currentState = GOHomeActivity.State.STATE_DONE;
					}
				}
			}
		}
		
		/**
		 * True as soon as one onboarding step reports a missing permission; an empty step list
		 * gives false.
		 */
		private static boolean hasMissingPermissions(Context context) {
			Boolean isOnboardingPermissionNeeded = false;
			
			for(OnboardingStepFragment fragment : PartnerManager.Companion.getInstance().getOnboardingConfig().getOnboardingListFragments()) {
				if(!fragment.hasPermission(context)) {
					isOnboardingPermissionNeeded = true;
					break;
				}
			}

			return isOnboardingPermissionNeeded;
		}

		private boolean shouldShowTeaser(Context context) {
			return false;
		}
	}

}
