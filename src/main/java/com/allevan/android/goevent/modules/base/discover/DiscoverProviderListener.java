package com.allevan.android.goevent.modules.base.discover;

import androidx.annotation.Nullable;

import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;

/**
 * Told by DiscoverProvider when a load ends. contentVersion is the index of the festival header in
 * data, if any.
 */
interface DiscoverProviderListener {

    void discoverCellsLoaded(ArrayList<Model> data, @Nullable Integer contentVersion);

    void discoverCellsLoadError();
}
