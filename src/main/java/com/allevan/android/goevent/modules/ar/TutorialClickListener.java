/*
 * Click handler that shows the AR tutorial over the host activity's decor view. It passes the
 * fragment's current configuration orientation and the activity's layout inflater to the tutorial
 * manager.
 */
package com.allevan.android.goevent.modules.ar;

import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOTutorialManager;

class TutorialClickListener implements View.OnClickListener {
    final AugmentedRealityFragment fragment;

    TutorialClickListener(AugmentedRealityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Orientation is read at click time, so the tutorial matches the screen's rotation when
        // the user taps.
        GOTutorialManager
                .from(fragment.getActivity())
                .displayTutorial(
                        fragment.getActivity().getLayoutInflater(),
                        GOTutorialManager.Type.AR,
                        fragment.getActivity().getWindow().getDecorView(),
                        fragment.getResources().getConfiguration().orientation,
                        true
                );
    }
}
