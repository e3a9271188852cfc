/*
 * When the user pulls to refresh, shows the fragment's refresh indicator if its layout exists,
 * then asks the fragment to reload its data.
 */
package com.allevan.android.goevent.goframework;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final GOSwipeRefreshFragment fragment;
    final View view;

    SwipeRefreshListener(GOSwipeRefreshFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onRefresh() {
        // The null check lets reloadData still run when the fragment has no swipeRefreshLayout
        // set.
        if (fragment.swipeRefreshLayout != null) fragment.swipeRefreshLayout.setRefreshing(true);
        fragment.reloadData();
    }

}
