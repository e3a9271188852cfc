/*
 * Accepts file names not starting with "__" or ".", so GOMapManager.listTileNames skips such
 * entries in local tiles folders.
 */
package com.allevan.android.goevent.goframework.manager.map;

import java.io.File;
import java.io.FilenameFilter;

class VisibleNameFilter implements FilenameFilter {
    final GOMapManager manager;

    VisibleNameFilter(GOMapManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return (!filename.startsWith("__") && !filename.startsWith("."));
    }
}
