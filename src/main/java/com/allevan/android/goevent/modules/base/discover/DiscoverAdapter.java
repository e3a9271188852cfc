/*
 * Feeds a RecyclerView grid with discover items of four kinds: day headers, a festival header
 * image, event cells (plain or headliner) and ad banners. Each model's getModelType picks both the
 * layout in typeToLayout and the bind branch in onBindViewHolder. prepareViewHolder styles a
 * holder once when it is created, and onBindViewHolder fills it per position using the period from
 * setCurrentPeriod. Audio state is shared through playingCellPosition: a play button click updates
 * it and calls the PlayButtonClickListener, and the owner pushes status back through
 * setPlayingCellPlayerButtonState, which rebinds that cell. setCellModels swaps the list without
 * notifying, so callers must notify the adapter afterwards.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.listener.AdClickListener;
import com.allevan.android.goevent.goframework.listener.HeaderClickListener;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverAdHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverCellHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverDailyHeaderHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverFestivalHeaderHolder;
import com.allevan.android.goevent.modules.base.discover.models.AdModel;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.DailyHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Delays ad metrics reports. Each ad bind clears all pending callbacks before posting, so only
     * the last ad bound within 600 ms has its AdMetricsRunnable run.
     */
    private @Nullable Handler handler;
    @Nullable CellClickListener cellListener;
    @Nullable PlayButtonClickListener playButtonListener;
    /**
     * Backing list, indexed by adapter position. Item count, ids, view types and both click
     * handlers read it directly, so a list replaced through setCellModels is shown only after the
     * next notify call.
     */
    @Nullable protected ArrayList<Model> models;
    /**
     * Schedule period set by the owner. During switches cells to subtitle and on-air rendering.
     * Any other value, including null before setCurrentPeriod is called, uses the colored tag
     * instead.
     */
    private Constants.GOSchedulePeriod period;
    /**
     * Adapter position of the cell whose audio is current, or null. It is set when a play button
     * starts a new item or when a bind finds a cell already playing, and cleared by
     * unsetPlayingCell. It is a position, not an id, so after setCellModels it refers to whatever
     * model now sits there.
     */
    @Nullable Integer playingCellPosition;

    /**
     * View type codes returned by Model.getModelType. The two header types share one layout and
     * the two cell types share another, see typeToLayout.
     */
    public static final int DAILY_HEADER_TYPE = 0;
    public static final int CELL_TYPE = 1;
    public static final int AD_TYPE = 8;
    public static final int HEADLINER_CELL_TYPE = 3;
    public static final int FESTIVAL_HEADER_TYPE = 2;

    public DiscoverAdapter(Context context) {
        super();
        this.context = context;
        // Ids come from each model's getInternalId, so RecyclerView can match views to unchanged
        // items across notifyDataSetChanged; two models with the same internal id would be treated
        // as one item.
        setHasStableIds(true);
        this.models = new ArrayList<>();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
    }

    /**
     * Gives you the intent corresponding to the cell media that this adapter currently knows is "playing" only if there already has been a cell which player button was in
     * the "playing" state.
     */
    @Nullable public Intent getIntentForPlayingCell() {
        if (playingCellPosition == null) {
            return null;
        }
        // The cast assumes the item at the recorded position is still a CellModel, which holds as
        // long as the list has not changed since the play click or bind that set the position.
        CellModel cell = (CellModel) models.get((int) playingCellPosition);
        return AudioUtils.getSyncingIntent(context, cell.audioType, cell.audioUrl);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public long getItemId(int position) {
        return models.get(position).getInternalId();
    }

    @Override
    public int getItemViewType(int position) {
        return models.get(position).getModelType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Model model = models.get(position);
        int type = model.getModelType();
        switch (type) {

            case DAILY_HEADER_TYPE: {
                ((DiscoverDailyHeaderHolder) holder).getText().setText(((DailyHeaderModel) model).text);
            } break;

            case FESTIVAL_HEADER_TYPE: {
                FestivalHeaderModel fhm = (FestivalHeaderModel) model;
                DiscoverFestivalHeaderHolder castedHolder = (DiscoverFestivalHeaderHolder) holder;
                // The header image and link are applied only when this config flag is true;
                // otherwise the bind sets nothing on the holder.
                if (GOConfigManager.from(context).getBoolean("discover_header_visible")) {
                    castedHolder.getImage().setImageDrawable(GOImageManager.from(context).getDesignDrawable(fhm.imageName));
                    String url = getHeaderLink();
                    // A click listener is installed only for a non-null, non-empty link; otherwise
                    // no new listener is set.
                    if (url != null && url.length() > 0) {
                        castedHolder.itemView.setOnClickListener(new HeaderClickListener(url));
                    }
                }
            } break;

            case HEADLINER_CELL_TYPE:
            case CELL_TYPE: {
                final CellModel cellModel = (CellModel) model;
                DiscoverCellHolder cellHolder = (DiscoverCellHolder) holder;
                // Wide images are chosen per type: plain cells follow discover_use_wide_images and
                // headliners follow discover_use_wide_headliner_images. For example, with only the
                // headliner flag true, a CELL_TYPE item takes the setDiscoverImage branch and a
                // HEADLINER_CELL_TYPE item the setDetailViewImage one.
                Boolean useWideCell = GOConfigManager.from(context).getBoolean("discover_use_wide_images") && type == CELL_TYPE;
                Boolean useWideHeadlinerCell = GOConfigManager.from(context).getBoolean("discover_use_wide_headliner_images") && type == HEADLINER_CELL_TYPE;
                if (useWideCell || useWideHeadlinerCell)   {
                    GOImageManager.from(context).setDetailViewImage(
                        cellHolder.getImage(), cellModel.type,
                        cellModel.getId(),
                        cellModel.photoSuffix
                    );
                } else {
                    GOImageManager.from(context).setDiscoverImage(
                            cellHolder.getImage(), cellModel.type,
                            cellModel.getId(), cellModel.photoSuffix
                    );
                }
                cellHolder.getTitle().setText(cellModel.title);
                // Both branches set every view they touch in both directions (visible or gone,
                // filter or null), because a holder may be reused for a cell in a different state.
                if (period == Constants.GOSchedulePeriod.During) {
                    cellHolder.getTag().setVisibility(View.GONE);
                    if (! TextUtils.isEmpty(cellModel.subtitle)) {
                        cellHolder.getSubtitle().setText(cellModel.subtitle);
                        cellHolder.getSubtitle().setVisibility(View.VISIBLE);
                    } else {
                        cellHolder.getSubtitle().setVisibility(View.GONE);
                    }
                    // onAir is compared with the numeric values of the period enum. During shows
                    // the on-air tag, Before tints the image with a color filter, and any other
                    // value clears both.
                    if (cellModel.onAir == Constants.GOSchedulePeriod.During.getValue()) {
                        cellHolder.getOnAirOverlay().setVisibility(View.VISIBLE);
                        cellHolder.getOnAirOverlay().setImageDrawable(
                            GOImageManager.from(context).getDesignDrawable("discover_featureditem_onairtag")
                        );
                    } else {
                        cellHolder.getOnAirOverlay().setVisibility(View.GONE);
                    }
                    if (cellModel.onAir == Constants.GOSchedulePeriod.Before.getValue()) {
                        cellHolder.getImage().setColorFilter(-2013265920, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        cellHolder.getImage().setColorFilter(null);
                    }
                } else {
                    cellHolder.getSubtitle().setVisibility(View.GONE);
                    cellHolder.getOnAirOverlay().setVisibility(View.GONE);
                    cellHolder.getImage().setColorFilter(null);
                    // A tagColor of 0 means no tag. INVISIBLE rather than GONE keeps the tag's
                    // space in the layout.
                    if (cellModel.tagColor != 0) {
                        cellHolder.getTag().setVisibility(View.VISIBLE);
                        cellHolder.getTag().setBackgroundColor(cellModel.tagColor);
                    } else {
                        cellHolder.getTag().setVisibility(View.INVISIBLE);
                    }
                }
                // The position is stored on the view and read back at click time, so the listener
                // looks the model up in the current list instead of using the captured cellModel.
                cellHolder.itemView.setTag(position);
                cellHolder.itemView.setOnClickListener(v -> {
                    if (cellListener != null) {
                        cellListener.onCLick((CellModel) models.get((Integer) v.getTag()));
                    }
                });
                if (cellModel.audioUrl != null && cellModel.audioType != null) {
                    cellHolder.getPlayerButton().setVisibility(View.VISIBLE);
                    cellHolder.getPlayerButton().setTag(position);
                    cellHolder.getPlayerButton().setOnClickListener(v -> {
                        if (playButtonListener != null) {
                            int lastPos = (int) v.getTag();
                            // Clicking the cell already recorded as playing shows the waiting
                            // state and toggles playback. Clicking another cell resets the old one
                            // to idle, records the new position and asks the listener to start it.
                            // For example, with 3 playing, a click on 5 sets cell 3 idle, sets
                            // playingCellPosition to 5 and passes model 5 to onStartNew.
                            if (playingCellPosition != null && playingCellPosition == lastPos) {
                                setCellPlayerButtonStatus(lastPos, GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING);
                                playButtonListener.onToggleCurrent();
                            } else {
                                if (playingCellPosition != null) {
                                    setCellPlayerButtonStatus(playingCellPosition, GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE);
                                }
                                playingCellPosition = lastPos;
                                playButtonListener.onStartNew((CellModel) models.get(lastPos));
                            }
                        }
                    });
                    //v Important !!! this has to be done before the switch below
                    syncPlayerButtonStatus(cellModel);
                    // A cell found playing claims playingCellPosition again, so rebinding after a
                    // list reload restores the tracked position. setPlaying receives whether the
                    // audio manager handles pause.
                    switch (cellModel.playerButtonStatus) {
                        case GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING:
                            cellHolder.getPlayerButton().setPlaying(GOAudioManager.from(context).isHandlingPause());
                            playingCellPosition = position;
                            break;
                        case GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING:
                            cellHolder.getPlayerButton().setLoading();
                            break;
                        default:
                            cellHolder.getPlayerButton().setStopped();
                    }
                } else {
                    cellHolder.getPlayerButton().setVisibility(View.GONE);
                }
            } break;

            case AD_TYPE: {
                AdModel adModel = (AdModel) model;
                DiscoverAdHolder adHolder = (DiscoverAdHolder) holder;
                adHolder.getBannerSpace().setImageDrawable(adModel.getAdBanner(context));
                String url = adModel.getAdLink();
                int banner = adModel.getAdId();
                if (!TextUtils.isEmpty(url)) {
                    holder.itemView.setOnClickListener(new AdClickListener(url));
                } else {
                    holder.itemView.setOnClickListener(null);
                }
                // Because every pending callback is cleared first, scrolling past several ads
                // within 600 ms reports only the last one bound.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new AdMetricsRunnable(this, banner), 600);
            } break;

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // The view is inflated without attaching it, because the RecyclerView attaches holder
        // views itself.
        return prepareViewHolder(LayoutInflater.from(parent.getContext()).inflate(typeToLayout(type), parent, false), type);
    }

    /**
     * Runs once per new holder. It applies colors, pressed-state foregrounds, the overlay bitmap
     * and accessibility text, which do not depend on the item, and leaves per-item data to
     * onBindViewHolder. An unknown type would return null, but typeToLayout has already thrown for
     * it during inflation.
     */
    protected RecyclerView.ViewHolder prepareViewHolder(View view, int type) {
        RecyclerView.ViewHolder result = null;
        switch (type) {
            case DAILY_HEADER_TYPE:
                DiscoverDailyHeaderHolder newHolder = new DiscoverDailyHeaderHolder(view);
                int colorText = GOColorManager.from(context).getColor("discover_sectionHeader_text");
                int colorBackground = GOColorManager.from(context).getColor("discover_sectionHeader_background");
                newHolder.getText().setTextColor(colorText);
                newHolder.getText().setBackgroundColor(colorBackground);
                result = newHolder;
                break;

            case FESTIVAL_HEADER_TYPE: {
                DiscoverFestivalHeaderHolder newFestivalHolder = new DiscoverFestivalHeaderHolder(view, context);
                Drawable stateListFG = GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed");
                newFestivalHolder.getForeground().setForeground(stateListFG);
                result = newFestivalHolder;
            } break;

            case HEADLINER_CELL_TYPE:
            case CELL_TYPE:
                DiscoverCellHolder newCellHolder = new DiscoverCellHolder(view);
                Drawable stateListFG = GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed");
                newCellHolder.getForeground().setForeground(stateListFG);
                newCellHolder.getPlayerButton().setContentDescription(GOTextManager.from(context).getString(101700));
                // The overlay choice follows only discover_use_wide_images, for both cell types,
                // unlike the per-type image choice at bind time.
                if (GOConfigManager.from(context).getBoolean("discover_use_wide_images")) {
                    newCellHolder.getOverlay().setImageBitmap(GOImageManager.from(context).getDesignBitmap("detail_header_overlay"));
                } else {
                    newCellHolder.getOverlay().setImageBitmap(GOImageManager.from(context).getDesignBitmap("discover_featuredinfo_background"));
                }
                newCellHolder.getTitle().setTextColor(GOColorManager.from(context).getColor("overlay_text"));
                newCellHolder.getSubtitle().setTextColor(GOColorManager.from(context).getColor("overlay_text"));
                // The subtitle starts hidden outside During. Binding also hides it then, and shows
                // it only during During when the subtitle text is non-empty.
                if (period != Constants.GOSchedulePeriod.During) {
                    newCellHolder.getSubtitle().setVisibility(View.GONE);
                }
                result = newCellHolder;
                break;

            case AD_TYPE:
                DiscoverAdHolder newAdHolder = new DiscoverAdHolder(view);

                Drawable stateListFGd = GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed");
                newAdHolder.getForeground().setForeground(stateListFGd);
                result = newAdHolder;
                break;
        }

        return result;
    }

    public void setCellListener(CellClickListener listener) {
        cellListener = listener;
    }

    public void setCellModels(@NonNull ArrayList<Model> data) {
        this.models = data;
    }

    public void setCurrentPeriod(Constants.GOSchedulePeriod period) {
        this.period = period;
    }

    public void setPlayButtonListener(PlayButtonClickListener listener) {
        playButtonListener = listener;
    }

    /**
     * Lets the owner push playback status from the audio service. It does nothing while no cell is
     * recorded as playing.
     */
    public void setPlayingCellPlayerButtonState(int state) {
        if (playingCellPosition != null) {
            setCellPlayerButtonStatus(playingCellPosition, state);
        }
    }

    /**
     * Any type outside the five constants throws, so each model type must be one of them.
     */
    protected int typeToLayout(int type) {
        switch (type) {
            case DAILY_HEADER_TYPE:
            case FESTIVAL_HEADER_TYPE:
                return R.layout.discover_header;
            case HEADLINER_CELL_TYPE:
            case CELL_TYPE:
                return R.layout.discover_cell;
            case AD_TYPE:
                return R.layout.banner_ad;
            default:
                throw new RuntimeException("unsupported type");
        }
    }

    /**
     * Forgets the playing cell without changing its button status. A later bind that finds the
     * current track on a cell through syncPlayerButtonStatus records a position again.
     */
    public void unsetPlayingCell() {
        playingCellPosition = null;
    }

    /**
     * Synchronizes the player button state of the cell with the GOAudioManager, which is the source of truth.
     */
    private void syncPlayerButtonStatus(@NonNull CellModel cellModel) {
        GOAudioManager audioManager = GOAudioManager.from(context);
        GOAudioTrackItem currentTrack = audioManager.getCurrentTrack();
        // Tracks are matched by comparing the track's extra URL with the cell's audioUrl. Cells
        // that do not match keep their stored status, and getExtraURL must return non-null for
        // this comparison.
        if (currentTrack != null && currentTrack.getExtraURL().equals(cellModel.audioUrl)) {
            cellModel.playerButtonStatus = audioManager.getPlayerStatus();
        }
    }

    final void setCellPlayerButtonStatus(int cellPosition, int state) {
        Model model = models.get(cellPosition);
        // Items that are not cells are ignored. For a cell, the stored status changes and
        // notifyItemChanged triggers a rebind that redraws the button. During that rebind,
        // syncPlayerButtonStatus may replace the status with the audio manager's own if the
        // current track matches this cell.
        if (model != null && model instanceof CellModel) {
            ((CellModel) model).playerButtonStatus = state;
            notifyItemChanged(cellPosition);
        }
    }

    private String getHeaderLink() {
        return GOConfigManager.from(context).getString("discover_header_link");
    }

    /**
     * Receives the model of a tapped cell, looked up by the position stored on the view.
     */
    public interface CellClickListener {
        void onCLick(CellModel model);
    }

    /**
     * onStartNew is called after the adapter has recorded the new playing position;
     * onToggleCurrent is called for a repeat click on that same cell.
     */
    public interface PlayButtonClickListener {
        void onStartNew(CellModel model);
        void onToggleCurrent();
    }

}
