package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Locale;

/**
 * Shows a tutorial over a screen the first time the screen opens, once per tutorial type. The
 * overlay covers the whole window with the design image tutorial_&lt;type&gt; (in landscape
 * tutorial_&lt;type&gt;_landscape when there is one) and goes away when tapped.
 */
public class GOTutorialManager implements GOManager {

    /**
     * The names end up in the stored flags (GOUtils.getTutorialKey), so they must not change.
     */
    public enum Type {
        AR
    }

    private static final int OVERLAY_COLOR = 0xCC000000;

    private static GOTutorialManager instance;

    private final SharedPreferences preferences;

    private GOTutorialManager(Context context) {
        this.preferences = new SecureSharedPreferences(GOUtils.SHARED_PREFS, context.getApplicationContext());
    }

    public static GOTutorialManager from(Context context) {
        if (instance == null) {
            instance = new GOTutorialManager(context);
        }
        return instance;
    }

    /**
     * Shows the tutorial of this type unless it was shown before.
     */
    public void displayTutorial(LayoutInflater inflater, Type type, View decorView, int orientation) {
        displayTutorial(inflater, type, decorView, orientation, false);
    }

    /**
     * @param force true shows the tutorial again even if it was shown before
     */
    public void displayTutorial(LayoutInflater inflater, Type type, View decorView, int orientation, boolean force) {
        String key = GOUtils.getTutorialKey(type);
        if (!force && preferences.getBoolean(key, false)) {
            return;
        }

        View overlay = createOverlay(inflater.getContext(), type, orientation);
        overlay.setOnClickListener(new TutorialDismissListener((ViewGroup) decorView));
        ((ViewGroup) decorView).addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        preferences.edit().putBoolean(key, true).apply();
    }

    private View createOverlay(Context context, Type type, int orientation) {
        GOImageManager imageManager = GOImageManager.from(context);
        String designName = "tutorial_" + type.toString().toLowerCase(Locale.US);
        Drawable image = null;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            image = imageManager.getDesignDrawable(designName + "_landscape");
        }
        if (image == null) {
            image = imageManager.getDesignDrawable(designName);
        }

        ImageView overlay = new ImageView(context);
        overlay.setBackgroundColor(OVERLAY_COLOR);
        overlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlay.setImageDrawable(image);
        return overlay;
    }

    /**
     * Nothing is cached beyond the stored flags.
     */
    @Override
    public void flush(Context context) {
    }
}
