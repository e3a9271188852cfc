package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.metrics.GOMetricsComponent;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

/**
 * Base of the app's screens. The host makes a fragment active while it is the screen the user
 * works with (onFragmentActive) and inactive while it is covered, e.g. by a drawer
 * (onFragmentInactive); the view of an active fragment is reported to the metrics each time it is
 * shown. Services and navigation go through the host, a GOBaseActivity; the menu bar through a
 * MenuBarOwner host.
 */
public abstract class GOFragment extends Fragment implements GOMetricsNameProvider {

    private boolean active;

    private GOMetricsComponent metricsComponent;

    /**
     * The view name metrics report for this screen; "NO_ANALYTICS" for none.
     */
    @Override
    public abstract String getMetricsViewName();

    public void onFragmentActive() {
        active = true;
        // Before the fragment is shown, onResume reports the view.
        if (isResumed()) {
            getMetricsComponent().sendViewMetric();
        }
    }

    public void onFragmentInactive() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public void activateFragmentIfInactive() {
        if (!active) {
            onFragmentActive();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (active) {
            getMetricsComponent().sendViewMetric();
        }
    }

    /**
     * Sends this fragment's view metric.
     */
    public GOMetricsComponent getMetricsComponent() {
        if (metricsComponent == null) {
            metricsComponent = new GOMetricsComponent(requireContext().getApplicationContext());
            metricsComponent.actAsMetricsNameProvider(this);
        }
        return metricsComponent;
    }

    /**
     * The host's menu bar; null when the fragment is not attached or the host has none.
     */
    public MenuBar getMenuBar() {
        FragmentActivity activity = getActivity();
        return activity instanceof MenuBarOwner ? ((MenuBarOwner) activity).getMenuBar() : null;
    }

    public void setDisplayDefaultLogoInMenubar(boolean display) {
        MenuBar menuBar = getMenuBar();
        if (menuBar != null) {
            menuBar.setDisplayDefaultLogo(display);
        }
    }

    /**
     * A service of the host, e.g. "audio" (GOAudioManager).
     */
    public Object getGoeventService(String key) {
        return ((GOBaseActivity) getActivity()).getGoeventService(key);
    }

    /**
     * Opens fragmentClass with args over the screen "from"; Back returns to it.
     */
    public void startFragment(GOFragment from, Class<? extends GOFragment> fragmentClass, Bundle args) {
        ((GOBaseActivity) getActivity()).pushFragment(from, fragmentClass, args);
    }

    /**
     * Opens fragmentClass with args in place of the screen "from"; Back returns to it.
     */
    public void replaceFragment(GOFragment from, Class<? extends GOFragment> fragmentClass, Bundle args) {
        ((GOBaseActivity) getActivity()).replaceFragment(from, fragmentClass, args);
    }

    /**
     * Whether the fragment is shown alone in a (modal) GCOneFragmentActivity.
     */
    public boolean isFragmentModal() {
        return getActivity() instanceof GCOneFragmentActivity;
    }

    /**
     * Whether the host window may paint the app background behind this fragment.
     */
    public boolean isFastBackgroundDrawingRequested() {
        return true;
    }

    /**
     * Starts the search of this screen; false when it has none.
     */
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Called after downloaded data (OTA) replaced texts, images or the schedule; a screen reloads
     * what it shows.
     */
    public void refreshAfterOTA() {
    }

    /**
     * Inflates a layout for this fragment's view (not attached to root).
     */
    protected View inflate(LayoutInflater inflater, int resource, ViewGroup root) {
        return inflater.inflate(resource, root, false);
    }
}
