package com.allevan.android.goevent.modules.base.whatson;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * The What's On popup of the menu bar: the shows on stage now (a WhatsOnFragment) above a footer
 * line. The list is read again each time the popup opens.
 */
public class WhatsOnPopup extends GCPopup {

    private final View fragmentContainer;
    private final TextView footer;

    public WhatsOnPopup(FragmentActivity activity) {
        super(activity);
        View content = LayoutInflater.from(activity).inflate(R.layout.whats_on_popup, null, false);
        fragmentContainer = content.findViewById(R.id.whats_on_container);
        // The fragment container needs an id of its own, unique in the activity.
        fragmentContainer.setId(View.generateViewId());
        footer = (TextView) content.findViewById(R.id.whats_on_footer);
        setContentView(content);
        refreshFooter();
    }

    /**
     * Sets the footer text again (after a language change).
     */
    public void refreshFooter() {
        footer.setText(GOTextManager.from(getContext()).getString(100102));
        footer.setTextColor(GOColorManager.from(getContext()).getColor("barcontainer_text"));
    }

    /**
     * Puts the fragment into the popup, replacing the one shown before.
     */
    public void setFragment(WhatsOnFragment fragment, FragmentActivity activity) {
        setPopupListener(fragment);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(fragmentContainer.getId(), fragment)
                .commitAllowingStateLoss();
    }
}
