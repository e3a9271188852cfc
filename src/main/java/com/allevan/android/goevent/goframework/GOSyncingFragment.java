package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.gcframework.widget.LoaderActionView;

public abstract class GOSyncingFragment extends GOFragment implements GCDetachableResultReceiver.Receiver {

    private static final String LOG_TAG = "GOSyncingFragment";

    public static final String   ARGS_NO_ANALYTICS        = "com.allevan.android.goevent.goframework.args.NO_ANALYTICS";

    /**
     * boolean extra
     * Set in the extras when the sync state is shown from onActivityCreated.
     */
    public static final String ON_ACTIVITY_CREATED = "com.allevan.android.goevent.activity.fragment.ON_ACTIVITY_CREATED";

    /**
     * Holds the sync flags and the receiver. It is replaced by createState() in onCreate,
     * reloadData and resetState, so never keep a reference to an old instance.
     */
    private State mState;

    /**
     * The action view used to show the loader while refreshing the activity.
     */
    private LoaderActionView loaderActionView;

    protected boolean   isSynchronising = false;

    /**
     * One int carries three independent flags, and each bit stays set while that state is shown. A
     * fresh State starts with no bit set, because the int defaults to 0 and the constructor only
     * clears bits.
     */
    protected static class State {

        // flags: 2 = loading, 4 = error, 8 = data
        public int mSyncState;

        public GCDetachableResultReceiver mReceiver = new GCDetachableResultReceiver(new Handler());

    	protected State() {
    		mSyncState &= ~2;
    		mSyncState &= ~4;
    		mSyncState &= ~8;
    	}
    	
    }

    protected boolean   mPaused = false;

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = new Bundle();
        // Marks this call as a replay of the stored flags rather than a live sync result, so the
        // hooks can tell the two apart.
        bundle.putBoolean(ON_ACTIVITY_CREATED, true);

        // The loader view is rebuilt with the current activity.
        loaderActionView = null;
        showSyncState(bundle);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a retained fragment, onCreate does not run again on configuration changes. mState
        // and its flags therefore survive, and onActivityCreated shows them again.
        setRetainInstance(isFragmentRetained());

        mState = createState();
        // The receiver is registered before the service starts, so the first results reach this
        // fragment.
        mState.mReceiver.setReceiver(this);

        if (isOutdated()) {
            Intent syncIntent = getSyncingIntent();
            if (syncIntent != null) {
                // This extra key is also used in reloadData; keep both in step.
                syncIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", mState.mReceiver);
                isSynchronising = true;
                getActivity().startService(syncIntent);
            }
        }
    }

    @Override public void onDestroy() {
        mState.mReceiver.setReceiver(null);
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override public void onResultReceived(int resultCode, Bundle resultData) {
        applySyncResult(resultCode, resultData);
    }

    @Override public void onResume() {
        super.onResume();
        mPaused = false;
    }

    /**
     * Update the button to show the loader animation.
     * Override this method if you want to customize the button's behavior (eg. hide it)
     * @param loading Tell in if the refresh is processing
     * @param extra The data received with the sync result
     */
    protected void onShowLoading(boolean loading, Bundle extra) {
        updateLoading(loading);
    }

    public void reloadData() {
        Intent syncIntent = getSyncingIntent();
        if (syncIntent != null) {
            // A fresh State has every flag cleared, so showSyncState tells every hook to hide
            // before the new sync reports anything.
            mState = createState();
            mState.mReceiver.setReceiver(this);
            showSyncState(Bundle.EMPTY);
            syncIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", mState.mReceiver);
            isSynchronising = true;
            getActivity().startService(syncIntent);
        } else {
            Log.i(LOG_TAG, "reloadData in a context with no SyncingService called");
        }

    }

    protected void resetState() {
        mState = createState();
    }

    protected abstract boolean isFragmentRetained();

    protected abstract boolean isOutdated();

    protected abstract Intent getSyncingIntent();

    protected State createState() {
        return new State();
    }

    protected State getState() {
        return mState;
    }

    private void showSyncState(Bundle extra) {
        int syncState = mState.mSyncState;
        onShowLoading((syncState&2) != 0, extra);
        onShowError((syncState&4) != 0, extra);
        onShowData((syncState&8) != 0, extra);
    }

    // result codes: 51966 = data, 48879 = loading, 57005 = error
    private void applySyncResult(int resultCode, Bundle extra) {
        int syncState    = mState.mSyncState;
        boolean showLoading = false;
        boolean showError   = false;
        boolean showData    = false;

        // Each flag is handled the same way. A matching code sets the flag and shows it only if it
        // was off, so a repeated code does not show it again. Any other code hides and clears the
        // flag if it was on. Hides run here; shows run only after all three checks.
        if (resultCode == GCSyncService.STATUS_FINISHED) {
            showData = (syncState&8)==0;
            syncState |= 8;
        } else {
            if ((syncState&8) != 0) {
                onShowData(false, extra);
                syncState &= ~8;
            }
        }

        if (resultCode == GCSyncService.STATUS_RUNNING) {
            showLoading = (syncState&2)==0;
            syncState |= 2;
        } else {
            if ((syncState&2) != 0) {
                onShowLoading(false, extra);
                syncState &= ~2;
            }
        }

        if (resultCode == GCSyncService.STATUS_ERROR) {
            showError = (syncState&4)==0;
            syncState |= 4;
        } else {
            if ((syncState&4) != 0) {
                onShowError(false, extra);
                syncState &= ~4;
            }
        }

        // If nothing newly turned on, as with a repeated code or a code other than the three, the
        // loader is shown and its flag is set.
        if (!showError && !showLoading && !showData) {
            syncState |= 2;
            onShowLoading(true, extra);
        }

        if (showLoading) {
            onShowLoading(true, extra);
        }
        if (showError) {
            // An error or data result ends the sync. A loading result alone leaves isSynchronising
            // unchanged.
            isSynchronising = false;
            onShowError(true, extra);
        }
        if (showData) {
            isSynchronising = false;
            onShowData(true, extra);
        }

        // The flags are written back only after all hooks have run, so hooks still see the
        // previous flags through getState().
        mState.mSyncState = syncState;
    }

    protected void onShowError(boolean isDisplayed, Bundle extra) {}
    protected void onShowData(boolean isDisplayed, Bundle extra) {}

    /**
     * Get the action views for the refresh loader.
     * @return the lazily created loader action view
     */
    private LoaderActionView getLoaderActionView() {
        if (loaderActionView == null) {
            int syncState = mState.mSyncState;
            // Created once per activity. The initial loading state comes from the flags;
            // after that it changes only through setLoading.
            loaderActionView = new LoaderActionView(getActivity(), (syncState&2) != 0);
        }

        return loaderActionView;
    }

    /**
     * Update the refresh action view with the state of the refresh (processing or not)
     * @param isDisplayed Is the refresh button show the loader animation
     */
    private void updateLoading(boolean isDisplayed) {
        getLoaderActionView().setLoading(isDisplayed);
        // After detach getActivity() can return null, so the menu is invalidated only while the
        // fragment is active and attached.
        if (isActive() && getActivity() != null) {
            // let the action bar know to display or remove the refresh action view.
            getActivity().invalidateOptionsMenu();
        }
    }
}
