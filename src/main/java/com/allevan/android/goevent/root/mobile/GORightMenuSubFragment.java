/*
 * Base class for fragments in the right menu. Subclasses supply dressStatefulView and
 * onLoaderDataChanged, which refresh calls in that order, and only while the fragment is attached
 * to an activity. addEmptyButton inflates a colored button into mEmptyOrOneLayout and styles it
 * through dressEmptyButton. updateEmptyOrOneView shows or hides that same layout depending on the
 * Facebook connection.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCSingleClickListener;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;

/**
 * The class representing a fragment in the right menu. This allows to encapsulate multiple fragments and give to
 * all of them the same methods (such as onPageChanged and refresh).
 */
public abstract class GORightMenuSubFragment extends Fragment {

    /**
     * Built once in the constructor with this fragment, so every subclass instance gets its own
     * listener without having to create it.
     */
    protected GCSingleClickListener mOnClickMusicrecommender;

    protected StatefulView      statefulView;
    /**
     * Not assigned in this class, so a subclass must set it before addEmptyButton or
     * updateEmptyOrOneView run, because both use it without a null check.
     */
    protected ViewGroup         mEmptyOrOneLayout;

    public GORightMenuSubFragment() {
        mOnClickMusicrecommender = new MusicRecommenderClickListener(this);
    }

    abstract protected void dressStatefulView(View view, Context context);

    abstract protected void onLoaderDataChanged();

    public void refreshAfterOTA()
    {
    }

    protected void onPageChanged() {
    }

    protected void addEmptyButton(String text, String pictoDesign, String color, View.OnClickListener listener)
    {
        // Inflated with attachToRoot false so the parent's layout params apply; the button is only
        // attached at the end, after it has been fully dressed.
        AutoColorTextView button = (AutoColorTextView) LayoutInflater.from(getActivity()).inflate(R.layout.rightmenu_empty_button,
                mEmptyOrOneLayout, false);
        // The color name is turned into a state list, so the text switches to a pressed variant
        // while it is touched.
        button.setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor(color));
        button.setOnClickListener(listener);
        button.setText(text);
        dressEmptyButton(button, pictoDesign);
        mEmptyOrOneLayout.addView(button);
    }

    protected void dressEmptyButton(AutoColorTextView button, String pictoDesign) {

        // The icon is built from the given design name, with its color taken from the
        // "rightMenu_favoritesZone_text" key.
        AutoColorDrawableAutoPressed drawableFavoritesZone = new AutoColorDrawableAutoPressed(getContext(),
                pictoDesign, "rightMenu_favoritesZone_text");

        GCViewUtils.setBackground(button, GOColorManager.from(getContext()).getStrokedButtonBackgroundDrawableAutoPressed(true));
        // One dimension is used for all four paddings and for the gap between icon and text.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.right_menu_drawable_padding);
        button.setPadding(padding, padding, padding, padding);
        button.setCompoundDrawablePadding(padding);
        // Only the left slot is filled; the top, right and bottom compound drawables are cleared.
        button.setCompoundDrawablesWithIntrinsicBounds(drawableFavoritesZone, null, null, null);
        button.setPressedColorFilter(AutoColorDrawable.getDefaultColorFilter(getContext()));
        button.setClickable(true);
    }

    protected void refresh()
    {
        // getActivity is null once the fragment is detached, and then nothing is redrawn or
        // reloaded.
        if (getActivity() != null) {
            dressStatefulView(getView(), getActivity());
            onLoaderDataChanged();
        }
    }

    protected void updateEmptyOrOneView() {
        // When the flag is off, the visibility is left as it is rather than being forced either
        // way.
        if (GOConfigManager.from(getActivity()).getBoolean("feature_fav_sync")) {
            if (GOFacebook.from(getContext()).isConnected()) {
                mEmptyOrOneLayout.setVisibility(View.GONE);
            } else {
                mEmptyOrOneLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
