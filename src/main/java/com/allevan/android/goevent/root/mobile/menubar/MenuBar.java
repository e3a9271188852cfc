package com.allevan.android.goevent.root.mobile.menubar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.ImageNames;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;

import java.util.Locale;

/**
 * The app's own tool bar, built inside the activity's R.id.toolbar: a left button, an optional
 * custom button on each side, a right button, and a centre view. The default centre view is the
 * title TextView (Activity.setTitle reaches it through GCFragmentActivity). Behind the centre, the
 * festival logo (menubar_centeredheader_&lt;lang&gt;) shows while no title is set and the screen
 * has not turned it off, e.g. while a filter button takes the centre.
 */
public class MenuBar {

    /**
     * Holds the centre view.
     */
    ViewGroup container;

    View currentView;

    View defaultView;

    private final TextView titleView;
    private final ImageView logoView;
    private final ViewGroup customLeftContainer;
    private final ViewGroup customRightContainer;
    private final int buttonWidth;

    private View customLeftButton;
    private View customRightButton;
    private boolean displayDefaultLogo = true;

    /**
     * @param rightButton may be null; its place then stays empty, so the centre stays centred
     */
    public MenuBar(Activity activity, View leftButton, View rightButton) {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
        LayoutInflater.from(activity).inflate(R.layout.menubar, toolbar, true);
        toolbar.setBackground(GOImageManager.from(activity).getDesignDrawable("menubar_background"));
        buttonWidth = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        ((ViewGroup) toolbar.findViewById(R.id.menubar_left)).addView(leftButton, buttonLayoutParams());
        if (rightButton != null) {
            ((ViewGroup) toolbar.findViewById(R.id.menubar_right)).addView(rightButton, buttonLayoutParams());
        }
        customLeftContainer = (ViewGroup) toolbar.findViewById(R.id.menubar_custom_left);
        customRightContainer = (ViewGroup) toolbar.findViewById(R.id.menubar_custom_right);

        logoView = (ImageView) toolbar.findViewById(R.id.menubar_logo);
        logoView.setImageDrawable(GOImageManager.from(activity).getDesignDrawable(String.format(Locale.US,
                ImageNames.menubar_centered_header_fmt, GOLocaleManager.Companion.from(activity).getLanguageStringCode())));

        container = (ViewGroup) toolbar.findViewById(R.id.menubar_center);
        titleView = (TextView) container.findViewById(R.id.menubar_title);
        titleView.setTextColor(GOColorManager.from(activity).getColor("menubar_global"));
        defaultView = titleView;
        currentView = titleView;
        updateLogo();
    }

    public View getCenterView() {
        return currentView;
    }

    /**
     * Puts the view in the centre, in place of the current centre view, and shows it.
     */
    public void setCenterView(View view) {
        container.removeView(currentView);
        view.setVisibility(View.VISIBLE);
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        currentView = view;
    }

    /**
     * The title again in the centre.
     */
    public void resetCenterView() {
        setCenterView(defaultView);
    }

    public View getCustomLeftButton() {
        return customLeftButton;
    }

    /**
     * @param button null leaves the place empty
     */
    public void setCustomLeftButton(View button) {
        customLeftButton = button;
        setButton(customLeftContainer, button);
    }

    public View getCustomRightButton() {
        return customRightButton;
    }

    /**
     * @param button null leaves the place empty
     */
    public void setCustomRightButton(View button) {
        customRightButton = button;
        setButton(customRightContainer, button);
    }

    /**
     * The title of the default centre view; an empty title lets the logo show.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        updateLogo();
    }

    public void setDisplayDefaultLogo(boolean display) {
        displayDefaultLogo = display;
        updateLogo();
    }

    private void setButton(ViewGroup place, View button) {
        place.removeAllViews();
        if (button != null) {
            place.addView(button, buttonLayoutParams());
        }
    }

    private FrameLayout.LayoutParams buttonLayoutParams() {
        return new FrameLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void updateLogo() {
        boolean visible = displayDefaultLogo && TextUtils.isEmpty(titleView.getText());
        logoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
