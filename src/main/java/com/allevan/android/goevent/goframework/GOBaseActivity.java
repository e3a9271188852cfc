package com.allevan.android.goevent.goframework;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * An activity hosting GOFragments: it gives them the app's services and opens the screens they
 * navigate to.
 */
public interface GOBaseActivity {

    /**
     * The app's services by key, e.g. "audio" (GOAudioManager).
     */
    Object getGoeventService(String key);

    /**
     * Shows a new fragmentClass with args in place of the current screen, without going through
     * the back stack.
     */
    Fragment replaceFragment(Class<? extends GOFragment> fragmentClass, Bundle args);

    /**
     * Opens fragmentClass with args over currentFragment; Back returns to currentFragment.
     * (GOFragment.startFragment)
     */
    void pushFragment(GOFragment currentFragment, Class<? extends GOFragment> fragmentClass, Bundle args);

    /**
     * Opens fragmentClass with args in place of currentFragment; Back returns to currentFragment.
     * (GOFragment.replaceFragment)
     */
    void replaceFragment(GOFragment currentFragment, Class<? extends GOFragment> fragmentClass, Bundle args);
}
