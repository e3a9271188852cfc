package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * A manager registered by the application. flush reloads what it caches, for example after a
 * content update.
 */
public interface GOManager {

    void flush(Context context);
}
