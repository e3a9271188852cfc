package com.allevan.android.goevent.gcframework;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

/**
 * Base of the app's activities.
 * <ul>
 * <li>Started with EXTRA_PRESENT_AS_MODAL true, the activity slides in from the bottom, slides out
 * downwards when it finishes, and its menu bar button is the modal arrow; otherwise the button is
 * the back arrow. The button acts as the Back key.</li>
 * <li>When onFastBackgroundDrawingRequested() is true, the window paints the app background, so the
 * content views need not paint one.</li>
 * <li>setupMenuBar() builds the menu bar in R.id.toolbar, when the layout has one; subclasses call
 * it after setContentView.</li>
 * </ul>
 */
public abstract class GCFragmentActivity extends AppCompatActivity implements MenuBarOwner {

    public static final String EXTRA_PRESENT_AS_MODAL = "com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL";

    private MenuBar menuBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPresentedAsModal()) {
            overridePendingTransition(R.anim.modal_slide_in, 0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (onFastBackgroundDrawingRequested()) {
            GOBackground.setBackground(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (isPresentedAsModal()) {
            overridePendingTransition(0, R.anim.modal_slide_out);
        }
    }

    /**
     * The view name metrics report for this screen; "NO_ANALYTICS" for none.
     */
    public abstract String getMetricsViewName();

    /**
     * Whether the window should paint the app background.
     */
    public boolean onFastBackgroundDrawingRequested() {
        return true;
    }

    /**
     * The app's services by key: "audio" is the GOAudioManager, "account" the GOAccountManager;
     * null for other keys.
     */
    public Object getGoeventService(String key) {
        if ("audio".equals(key)) {
            return GOAudioManager.from(this);
        }
        if ("account".equals(key)) {
            return GOAccountManager.from(this);
        }
        return null;
    }

    protected boolean isPresentedAsModal() {
        return getIntent().getBooleanExtra(EXTRA_PRESENT_AS_MODAL, false);
    }

    protected void setupMenuBar() {
        if (findViewById(R.id.toolbar) == null) {
            return;
        }
        ImageView backButton = new ImageView(this);
        backButton.setImageDrawable(new AutoColorDrawableAutoPressed(this,
                isPresentedAsModal() ? "menubar_button_modalarrow" : "menubar_button_leftarrow", "menubar_global"));
        backButton.setContentDescription(GOTextManager.from(this).getString(100101));
        backButton.setOnClickListener(new BackClickListener(this));
        menuBar = new MenuBar(this, backButton, null);
    }

    @Override
    public MenuBar getMenuBar() {
        return menuBar;
    }

    @Override
    public void resetMenuBar() {
        if (menuBar != null) {
            menuBar.resetCenterView();
            menuBar.setDisplayDefaultLogo(true);
            menuBar.setCustomLeftButton(null);
            menuBar.setCustomRightButton(null);
        }
    }

    /**
     * The title also shows in the menu bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        MenuBar bar = getMenuBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }
}
