/*
 * Keeps the views of a venue detail screen in step with four variables: the venue, a click
 * listener, a list of shows and a flag for the locate button. The constructor finds the views by
 * id, makes description links tappable, wires the locate click and marks everything dirty. Each
 * setter stores its value, sets one dirty bit under the object's lock and requests a rebind.
 * executeBindings later takes and clears the bits in one step and refreshes only the views whose
 * inputs changed. Bit 0x10, for colours and fixed texts, is set only by invalidateAll.
 */
package com.allevan.android.goevent.databinding;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.Show;
import com.allevan.android.goevent.goframework.model.Venue;
import com.allevan.android.goevent.goframework.util.GoLinkHelper;
import com.allevan.android.goevent.modules.base.adapters.BaseListAdapter;
import com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Binding of layout venue_details_view, in the form data binding generates for it: a field per
 * view with an id, a getter and setter per variable, and executeBindings writing the layout's
 * expressions into the views:
 * <ul>
 * <li>header_image_view: the venue's detail image (GOImageManager.setDetailViewImage, type 4)</li>
 * <li>title_text_view, subtitle_text_view: model.title, model.subtitle</li>
 * <li>locate_button: shown when showLocateButton; click: listener.startMapFragment(
 * VenueClickListener.getLocateIntent(context, model))</li>
 * <li>tags_recycler: the venue's tags shown on pages; links_recycler: GoLinkHelper.createLinkItems
 * of model.links; shows_recycler: showList (the lists' BaseListAdapter.setItems)</li>
 * </ul>
 */
public class VenueDetailsViewBinding extends ViewDataBinding {

    public final ImageView headerImageView;
    public final TextView titleTextView;
    public final TextView subtitleTextView;
    public final Button locateButton;
    public final TextView descriptionTextView;
    public final RecyclerView tagsRecycler;
    public final RecyclerView linksRecycler;
    public final RecyclerView showsRecycler;

    /**
     * These are read both by executeBindings and by the locate click handler, so a setter's new
     * value is seen at the next rebind or click.
     */
    private Venue mModel;
    private VenueClickListener mListener;
    private List<Show> mShowList;
    private Boolean mShowLocateButton;

    // Dirty flags: model, listener, showList, showLocateButton, all (colours and texts).
    private long mDirtyFlags = 0;

    protected VenueDetailsViewBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.headerImageView = root.findViewById(R.id.header_image_view);
        this.titleTextView = root.findViewById(R.id.title_text_view);
        this.subtitleTextView = root.findViewById(R.id.subtitle_text_view);
        this.locateButton = root.findViewById(R.id.locate_button);
        this.descriptionTextView = root.findViewById(R.id.description_text_view);
        this.tagsRecycler = root.findViewById(R.id.tags_recycler);
        this.linksRecycler = root.findViewById(R.id.links_recycler);
        this.showsRecycler = root.findViewById(R.id.shows_recycler);
        // The description's links (GOUrlHelper.transformedHtmlLinksToControllable) open when tapped.
        this.descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after construction is still used;
                // with no listener the click does nothing. mModel may still be null if setModel
                // was never called.
                final VenueClickListener listener = mListener;
                if (listener != null) {
                    listener.startMapFragment(VenueClickListener.Companion.getLocateIntent(view.getContext(), mModel));
                }
            }
        });
        // A first full invalidate makes the first pass fill every view, including the colours and
        // button text of bit 0x10, which no setter ever sets.
        invalidateAll();
    }

    /**
     * Passes a null binding component to the constructor.
     */
    public static VenueDetailsViewBinding bind(View view) {
        return new VenueDetailsViewBinding(null, view);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1f covers all five bits, 0x1 through 0x10.
            mDirtyFlags = 0x1fL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setModel(Venue model) {
        this.mModel = model;
        synchronized (this) {
            // Bits combine with OR, so several setter calls before a rebind are handled together
            // in one pass.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    public Venue getModel() {
        return mModel;
    }

    public void setListener(VenueClickListener listener) {
        this.mListener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    public VenueClickListener getListener() {
        return mListener;
    }

    public void setShowList(List<Show> showList) {
        this.mShowList = showList;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        requestRebind();
    }

    public List<Show> getShowList() {
        return mShowList;
    }

    public void setShowLocateButton(Boolean showLocateButton) {
        this.mShowLocateButton = showLocateButton;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        requestRebind();
    }

    public Boolean getShowLocateButton() {
        return mShowLocateButton;
    }

    @Override
    protected void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a setter running during this pass sets a
            // fresh bit and causes another pass, instead of having its change wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final Context context = getRoot().getContext();
        final Venue model = mModel;

        // Runs only after invalidateAll, since no setter sets 0x10.
        if ((dirtyFlags & 0x10L) != 0) {
            final GOColorManager colorManager = GOColorManager.from(context);
            getRoot().setBackgroundColor(colorManager.getColor("application_general_background"));
            titleTextView.setTextColor(colorManager.getColor("list_cell_title"));
            subtitleTextView.setTextColor(colorManager.getColor("list_cell_text"));
            descriptionTextView.setTextColor(colorManager.getColor("text"));
            locateButton.setTextColor(colorManager.getButtonTextColorStateList());
            GCViewUtils.setBackground(locateButton, colorManager.getButtonBackgroundRectDrawable(true));
            locateButton.setText(GOTextManager.from(context).getString(100600));
        }
        // The mask 0x11 matches a model change or a full invalidate; e.g. after invalidateAll,
        // 0x1f & 0x11 = 0x11. A null model clears both texts, asks for the image with id 0 and a
        // null suffix, and passes null items to the tag and link lists.
        if ((dirtyFlags & 0x11L) != 0) {
            GOImageManager.from(context).setDetailViewImage(headerImageView, 4,
                    model != null ? model.getId() : 0, model != null ? model.getPhotoSuffix() : null);
            titleTextView.setText(model != null ? model.getTitle() : null);
            subtitleTextView.setText(model != null ? model.getSubtitle() : null);
            setItems(tagsRecycler, model != null ? getPageTags(context, model.getTags()) : null);
            setItems(linksRecycler, model != null ? GoLinkHelper.createLinkItems(context, model.getLinks()) : null);
        }
        // Runs on a show list change or a full invalidate; a null list is passed on to the adapter
        // unchanged.
        if ((dirtyFlags & 0x14L) != 0) {
            setItems(showsRecycler, mShowList);
        }
        // A null flag counts as false, because Boolean.TRUE.equals(null) is false, so the button
        // is GONE until the flag is set to true.
        if ((dirtyFlags & 0x18L) != 0) {
            locateButton.setVisibility(Boolean.TRUE.equals(mShowLocateButton) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The layout's app:items: the rows of the list's adapter.
     */
    @SuppressWarnings("unchecked")
    private static void setItems(RecyclerView recyclerView, List<?> items) {
        // If the list has no adapter yet, or one that is not a BaseListAdapter, the items are
        // dropped without error. Adapters must be attached before the bound values change, or the
        // lists stay empty until the next rebind.
        if (recyclerView.getAdapter() instanceof BaseListAdapter) {
            ((BaseListAdapter<Object>) recyclerView.getAdapter()).setItems((List<Object>) items);
        }
    }

    /**
     * The venue tags of ",1,2," shown on pages.
     */
    private static List<GOTagManager.Tag> getPageTags(Context context, String tags) {
        // A null or empty tag string gives an empty list, not null.
        if (TextUtils.isEmpty(tags)) {
            return Collections.emptyList();
        }
        final List<GOTagManager.Tag> list = new ArrayList<>();
        // For ",1,2," split returns "", "1" and "2", because Java drops trailing empty strings.
        // The empty leading piece is skipped by the check below. A piece that is not a number
        // makes parseInt throw NumberFormatException.
        for (String id : tags.split(",")) {
            if (!id.trim().isEmpty()) {
                final GOTagManager.Tag tag = GOTagManager.from(context).getTag(4, Integer.parseInt(id.trim()));
                // Ids that GOTagManager does not know, and tags whose visiblePage is false, are
                // left out. The order of the string is kept.
                if (tag != null && tag.visiblePage) {
                    list.add(tag);
                }
            }
        }
        return list;
    }
}
