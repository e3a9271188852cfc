/*
 * Hosts the onboarding view and acts as its listener, supplying context and activity and ending
 * the flow by finishing itself. Login and permission results that arrive at the activity are
 * forwarded to their helpers, and a successful Spotify login advances to the next step through
 * SpotifyLoginListener. Back presses send the task to the background instead of leaving
 * onboarding. An analytics session runs between onStart and onStop only for the Lne partner.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.quantcast.measurement.service.QuantcastClient;

public class OnboardingActivity extends AppCompatActivity implements OnboardingListener {
    public static final int REQUEST_ONBOARDING_FINISHED = 8002;
    private GOOnboardingView onboardingView;

    @Override
    public Context getOnboardingContext() {
        // The onboarding view is built with the application context, not with the activity.
        return getApplicationContext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GOFacebook.from(this).onActivityResult(requestCode, resultCode, data);
        // SpotifyLoginListener advances the onboarding view when the login callback reports
        // success.
        GOSpotify.onLoginActivityResult(getOnboardingContext(), requestCode, resultCode, data, new SpotifyLoginListener(this));
    }

    @Override
    public void onBackPressed() {
        // Moving the whole task back keeps this activity alive, so Back cannot skip the remaining
        // steps.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.GoeventThemeOnboarding);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The system bar background flag is needed for setStatusBarColor to take effect, and
            // the translucent status flag is cleared so the color is not ignored.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.onboarding_background));
        }

        // Building the view also shows the first step, or finishes the activity at once if no step
        // remains.
        onboardingView = new GOOnboardingView(this /* OnboardingListener reference*/, getSupportFragmentManager());
        setContentView(onboardingView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches the same view instance each time the activity resumes.
        setContentView(onboardingView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", getApplicationContext());
        // Falls back to an empty string when no user id is stored.
        String userId = prefs.getString(GOUtils.getGcUserIdKey(), "");
        if (PartnerManager.Companion.getInstance().isLnePartner()) {
           QuantcastClient.activityStart(this, "QUANTCAST_API_KEY", userId, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart, so the analytics session is stopped only where it was started.
        if (PartnerManager.Companion.getInstance().isLnePartner()) {
            QuantcastClient.activityStop();
        }
    }

    @Override
    public void onboardingIsFinished() {
        // Adds CLEAR_TOP to this activity's own intent before finishing.
        getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    @Override
    public void proceedToNextStep() {
        onboardingView.proceedToNextStep();
    }

    @Override
    public AppCompatActivity getOnboardingActivity() {
        return this;
    }
}
