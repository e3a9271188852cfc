/*
 * Hosts the discover grid. onCreateView builds the DiscoverAdapter and a DiscoverProvider, and the
 * provider runs on a Handler and reports back through the DiscoverProviderListener callbacks,
 * which swap the adapter's models or show the empty or error state. Each result schedules the next
 * load one REFRESH_INTERVAL later, so loading repeats. The fragment also listens to the adapter:
 * cell clicks open the detail screen, and play buttons start or toggle audio. The audio service
 * callbacks onShowData, onShowLoading and onShowError push button status back into the adapter. A
 * banner ad is added when ads are activated and the partner check passes.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.ads.lne.LneAds;
import com.allevan.android.goevent.modules.base.audio.player.PlayerStateLiveData;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class DiscoverFragment extends GOAudioPlayerFragment implements DiscoverProviderListener, DiscoverAdapter.PlayButtonClickListener, DiscoverAdapter.CellClickListener, LneAds {

    /**
     * Delay between a finished load, successful or not, and the next one.
     */
    private static final long REFRESH_INTERVAL = Time.GD_MINUTE;
    private static final String LOG_TAG = DiscoverFragment.class.getSimpleName();

    /**
     * Number of grid columns; WideCellSpanSizeLookup decides how many columns each item spans.
     */
    static int spanCount = 2;

    DiscoverAdapter adapter;
    private DiscoverProvider provider;
    /**
     * Queues provider runs and refresh runnables. startRefresh and the During branch of
     * scheduleRefresh clear all its pending callbacks first, so at most one provider run from
     * those paths is waiting.
     */
    private Handler handler;
    RecyclerView recyclerView;
    private StatefulView statefulView;
    private GOAudioManager audioManager;
    private PublisherAdView adView;

    public DiscoverFragment() {
        super();
        handler = new Handler();
    }

    /**
     * Every load result ends here, so refreshes keep repeating. During the During period the
     * provider itself is re-posted after clearing pending callbacks. Otherwise a
     * DiscoverRefreshRunnable is queued, which reloads through startRefresh.
     */
    final void scheduleRefresh() {
        if (provider.getState() == Constants.GOSchedulePeriod.During) {
            provider.setDiscoverListener(this);
            handler.removeCallbacksAndMessages(null);
            Log.i(LOG_TAG, "scheduling a refresh");
            handler.postDelayed(provider, REFRESH_INTERVAL);
        } else {
            handler.postDelayed(new DiscoverRefreshRunnable(this), REFRESH_INTERVAL);
        }
    }

    @Override
    public void discoverCellsLoadError() {
        statefulView.setVisibility(View.VISIBLE);
        statefulView.setState(StatefulView.STATE_ERROR);
        recyclerView.setVisibility(View.GONE);
        Log.e(LOG_TAG, "error when refreshing ");
        scheduleRefresh();
    }

    @Override
    public void discoverCellsLoaded(@NotNull ArrayList<Model> data, @Nullable Integer contentVersion) {
        // An empty list shows the empty state, not the error state. The adapter keeps its previous
        // models and only the grid is hidden.
        if (!data.isEmpty()) {
            // The period must be set before notifyDataSetChanged triggers rebinding, because both
            // holder creation and binding read it.
            adapter.setCurrentPeriod(provider.getState());
            adapter.setCellModels(data);
            adapter.notifyDataSetChanged();
            statefulView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // ItemAnimator.isRunning with a listener calls it when the running animations finish,
            // or at once if none are running, so AnimationFinishedScroller receives the content
            // version after the new items have settled.
            recyclerView.getItemAnimator().isRunning(new AnimationFinishedScroller(this, contentVersion));
        } else {
            statefulView.setVisibility(View.VISIBLE);
            statefulView.setState(StatefulView.STATE_EMPTY);
            recyclerView.setVisibility(View.GONE);
        }
        Log.i(LOG_TAG, "refresh done");
        scheduleRefresh();
    }

    @Override
    public boolean getAdIsActivated() {
        // Both text values must read as "true" (case ignored) through Boolean.valueOf; any other
        // value, or null, turns ads off.
        return Boolean.valueOf(GOTextManager.from(getContext()).getString(501400)) && Boolean.valueOf(GOTextManager.from(getContext()).getString(501401));
    }

    @Override
    @NonNull
    public String getAdUnit() {
        return GOTextManager.from(getContext()).getString(501510);
    }

    /**
     * Factory hook for subclasses. Each call creates a new provider, and onCreateView calls it
     * every time the view is created.
     */
    protected DiscoverProvider getProvider() {
        return new DiscoverProvider(getActivity());
    }

    @Override
    protected Intent getSyncingIntent() {
        if (adapter != null) {
            return adapter.getIntentForPlayingCell();
        } else {
            //This should happen only when the first launch of the DiscoverFragment instance, when it hasn't been created yet.
            return null;
        }
    }

    @Override
    public void onCLick(CellModel cellModel) {
        Bundle extras = new Bundle();
        extras.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", cellModel.type);
        extras.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", cellModel.getId());
        // The detail screen class is chosen from the cell's type, and the screen receives the type
        // and id as extras.
        replaceFragment(this, DetailViewConfiguration.getDetailClassForType(cellModel.type), extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            // Observes player state for the fragment's lifecycle; this is skipped when no context
            // is attached yet.
            new PlayerStateLiveData(getContext()).observe(this, new PlayerStateObserver(this));
        }
        this.audioManager = getAudioManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.discover, container, false);
        recyclerView = (RecyclerView) myView.findViewById(R.id.grid);
        statefulView = (StatefulView) myView.findViewById(R.id.stateful_view);
        provider = getProvider();
        adapter = new DiscoverAdapter(getContext());
        adapter.setPlayButtonListener(this);
        adapter.setCellListener(this);

        // Keeps the fragment instance, with its handler, provider and audio manager, across
        // configuration changes.
        setRetainInstance(true);
        // startRefresh posts the provider instead of running it, so the load happens after the
        // layout manager and adapter set below are in place.
        startRefresh();

        recyclerView.setLayoutManager(new DiscoverGridLayoutManager(getContext(), spanCount));
        // updateSpanSizeLookup casts the recycler's layout manager to GridLayoutManager, so the
        // manager must be set on the line above first.
        updateSpanSizeLookup();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        //!Important : this disables the animation when updating items
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(50710));
        statefulView.setErrorTitle(GOTextManager.from(getContext()).getString(112));
        statefulView.setImageResources("design_general_empty");
        statefulView.setVisibility(View.GONE);

        setRetainInstance(true);

        // The banner is added only when both checks pass. Otherwise adView stays null, and the
        // null checks in onPause, onResume and onDestroyView skip it.
        if (getAdIsActivated() && PartnerManager.getInstance().isLnePartner()) {

            ViewGroup adViewParent = (ViewGroup) myView;
            setupLneAd(adViewParent);
        }


        return myView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a queued provider run is removed here. A DiscoverRefreshRunnable queued outside the
        // During period stays pending, and the next startRefresh clears it.
        handler.removeCallbacks(provider);
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Each resume reloads at once and clears any refresh still waiting.
        startRefresh();
    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {
        super.onResultReceived(resultCode, resultData);

        // Shows the sync error, if any, in a dialog
        if (resultData.containsKey("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE") && resultData.containsKey("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(resultData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE"))
                    .setMessage(resultData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE")).setNeutralButton(GOTextManager.from(getContext()).getString(105), null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onShowData(boolean isFragmentActive, Bundle resultData) {
        super.onShowData(isFragmentActive, resultData);
        // The service returns the resolved tracks under this key; null or empty means there is
        // nothing to play.
        ArrayList<GOAudioTrackItem> audioTrackItems = resultData.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");

        if (isFragmentActive) {
            if (audioTrackItems != null && !audioTrackItems.isEmpty()) {

                GOAudioTrackItem firstTrackItem = audioTrackItems.get(0);

                Bundle args = new Bundle();
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", firstTrackItem.getExtraURL());
                args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", firstTrackItem.getAudioType());

                // Playback starts at index 0, and args describe that first track's URL and type.
                GOAudioManager.from(getContext()).playItems(audioTrackItems, 0, args);
                // Sets the playing cell's button to status 2, the same value used by onShowLoading
                // and onStartNew; an empty result sets 0 instead.
                adapter.setPlayingCellPlayerButtonState(2);

                if (getActivity() != null)
                    getActivity().invalidateOptionsMenu();
            } else {
                adapter.setPlayingCellPlayerButtonState(0);
            }
        }
    }

    @Override
    protected void onShowError(boolean isFragmentActive, Bundle resultData) {
        super.onShowError(isFragmentActive, resultData);

        if (isFragmentActive) {
            if (getActivity() != null) {
                // The order matters: the status must be set before unsetPlayingCell, because
                // setPlayingCellPlayerButtonState does nothing once the position is null.
                adapter.setPlayingCellPlayerButtonState(3);
                adapter.unsetPlayingCell();
            }
        }
    }

    @Override
    protected void onShowLoading(boolean isFragmentActive, Bundle resultData) {
        super.onShowLoading(isFragmentActive, resultData);
        adapter.setPlayingCellPlayerButtonState(2);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartNew(CellModel model) {

        // There are three paths: a live stream plays directly, a Spotify playlist opens the full
        // player modally, and anything else (a Deezer radio too) releases the current player and
        // reloads data.
        if (model.audioType == GOAudioConstants.AudioType.AudioTypeLive) {
            Bundle args = new Bundle();
            args.putString("com.allevan.android.goevent.args.AUDIO_URL", model.audioUrl);
            args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", model.audioType);

            GOAudioTrackItem trackItem = new GOAudioTrackItem(model.audioType, model.audioUrl);
            trackItem.setShareURL(model.audioUrl);

            // Uses the audio manager cached in onCreate.
            audioManager.playItem(trackItem, args);
        } else if (GOSpotify.isPlaylistUrl(model.audioUrl)) {
            Bundle args = new Bundle();
            args.putString("com.allevan.android.goevent.args.AUDIO_URL", model.audioUrl);
            args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSpotify);
            Intent i = FeatureHelper.createModalFragmentActivity(getActivity(), GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
            i.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            startActivity(i);
        } else {
            audioManager.release(getActivity());
            reloadData();
        }

        // Whichever branch ran, the recorded cell is set to status 2; the adapter set
        // playingCellPosition before calling this method.
        adapter.setPlayingCellPlayerButtonState(2);
        getActivity().invalidateOptionsMenu();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the fragment from provider results. startRefresh, which onResume calls, and the
        // During branch of scheduleRefresh set the listener again.
        provider.unsetDiscoverListener();
    }

    @Override
    public void onToggleCurrent() {
        // Repeat click on the playing cell; the adapter has already shown the waiting state.
        audioManager.togglePlayStop();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void refreshAfterOTA() {
        super.refreshAfterOTA();
        // Installs a fresh span lookup, then reloads at once.
        updateSpanSizeLookup();
        startRefresh();
    }

    @Override
    public void refreshAfterAdIsReceived() {

    }

    @Override
    public String getMetricsViewName() {
        return "/schedule/discover";
    }

    @Override
    public int getAdRow() {
        return 0;
    }

    /**
     * Protected so that subclasses can change which flag decides wide plain cells.
     */
    protected boolean useWideCell() {
        return GOConfigManager.from(getContext()).getBoolean("discover_use_wide_images");
    }

    protected boolean useWideHeadlinerCell() {
        return GOConfigManager.from(getContext()).getBoolean("discover_use_wide_headliner_images");
    }

    /**
     * Sets the listener before posting and clears every pending callback, so only this provider
     * run stays queued. post runs it on a later turn of the handler's loop, not inline.
     */
    void startRefresh() {
        provider.setDiscoverListener(this);
        handler.removeCallbacksAndMessages(null);
        Log.i(LOG_TAG, "refreshing now");
        handler.post(provider);
    }

    private void updateSpanSizeLookup() {
        ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanSizeLookup(new WideCellSpanSizeLookup(this));
    }

    /**
     * Builds a banner inside the layout's ad_wrapper frame, full width and centered, using the
     * banner size and the unit from getAdUnit. A non-empty publisher-provided id text is added to
     * the request. The ad listener is given the wrapper frame.
     */
    private void setupLneAd(ViewGroup adViewParent) {
        FrameLayout adWrapperFrame = (FrameLayout) adViewParent.findViewById(R.id.ad_wrapper);
        adView =  new PublisherAdView(getActivity());
        Drawable stateListFG = GOColorManager.from(getContext()).getStateListColorDrawable("application_general_background");
        adView.setBackground(stateListFG);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        adView.setLayoutParams(params);

        adView.setAdSizes(AdSize.BANNER);

        adView.setAdUnitId(getAdUnit());

        adWrapperFrame.addView(adView);

        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        String customID = GOTextManager.from(getContext()).getString(501303);
        if (!TextUtils.isEmpty(customID)) {
            builder.setPublisherProvidedId(customID);
        }

        adView.loadAd(builder.build());

        adView.setAdListener(new AdBannerListener(this, adWrapperFrame));
    }
}
