package com.allevan.android.goevent.gcframework;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.R;

/**
 * Activity showing one fragment, named by its intent: EXTRA_FRAGMENT_CLASS (class name, a public
 * no-arg constructor) with EXTRA_FRAGMENT_ARGS (Bundle, may be absent) as its arguments. The
 * fragment fills R.id.fragment of the layout getBaseContentIdResId(); replaceFragment puts another
 * one in its place.
 */
public class GCOneFragmentActivity extends GCFragmentActivity {

    private static final String LOG_TAG = "GCOneFragmentActivity";

    public static final String EXTRA_FRAGMENT_CLASS = "com.allevan.android.goevent.gcframework.extra.FRAGMENT_CLASS";
    public static final String EXTRA_FRAGMENT_ARGS = "com.allevan.android.goevent.gcframework.extra.FRAGMENT_ARGS";

    private Fragment fragment;

    protected int getBaseContentIdResId() {
        return R.layout.go_one_fragment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBaseContentIdResId());
        setupMenuBar();

        if (savedInstanceState != null) {
            // The fragment manager has restored the fragment.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        } else {
            try {
                replaceFragment(Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS)),
                        getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "Unknown fragment class", e);
            }
        }
    }

    /**
     * Shows a new instance of fragmentClass with args in place of the current fragment; not added
     * to the back stack.
     *
     * @return the new fragment, or null when it could not be created
     */
    public Fragment replaceFragment(Class fragmentClass, Bundle args) {
        Fragment result = null;
        try {
            Fragment newFragment = (Fragment) fragmentClass.getConstructor().newInstance();
            newFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, newFragment, fragmentClass.getName())
                    .commitAllowingStateLoss();
            fragment = newFragment;
            result = newFragment;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error replacing fragment", e);
        }
        return result;
    }

    /**
     * The fragment shown (committed or about to be).
     */
    protected Fragment getFragment() {
        return fragment;
    }

    /**
     * The fragment reports its own view.
     */
    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }
}
