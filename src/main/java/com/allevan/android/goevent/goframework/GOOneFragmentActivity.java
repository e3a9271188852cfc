package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

/**
 * Shows one GOFragment alone (the app's modal screens, see GCOneFragmentActivity). The fragment
 * shown is the active one. A screen the fragment opens (startFragment) comes in a new
 * GOOneFragmentActivity, so Back returns to this one. The answers to permission prompts go to
 * the PermissionHelper that asked, and results to GOFacebook, through which the SDK's login
 * answers.
 */
public class GOOneFragmentActivity extends GCOneFragmentActivity implements GOBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment is a new instance, not yet active.
        if (savedInstanceState != null && getFragment() instanceof GOFragment) {
            ((GOFragment) getFragment()).activateFragmentIfInactive();
        }
    }

    @Override
    public Fragment replaceFragment(Class fragmentClass, Bundle args) {
        Fragment previous = getFragment();
        Fragment fragment = super.replaceFragment(fragmentClass, args);
        if (fragment != null) {
            if (previous instanceof GOFragment) {
                ((GOFragment) previous).onFragmentInactive();
            }
            if (fragment instanceof GOFragment) {
                ((GOFragment) fragment).onFragmentActive();
            }
        }
        return fragment;
    }

    @Override
    public void pushFragment(GOFragment currentFragment, Class<? extends GOFragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(this, GOOneFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        startActivity(intent);
    }

    @Override
    public void replaceFragment(GOFragment currentFragment, Class<? extends GOFragment> fragmentClass, Bundle args) {
        pushFragment(currentFragment, fragmentClass, args);
    }

    /**
     * As the fragment asks.
     */
    @Override
    public boolean onFastBackgroundDrawingRequested() {
        Fragment fragment = getFragment();
        if (fragment instanceof GOFragment) {
            return ((GOFragment) fragment).isFastBackgroundDrawingRequested();
        }
        return super.onFastBackgroundDrawingRequested();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GOFacebook.from(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
