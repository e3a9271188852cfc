package com.allevan.android.goevent.modules.base.audio;

import android.os.Bundle;

/**
 * Told how connecting to a streaming service account ended.
 */
public interface AudioServiceConnectionListener {

    /**
     * @param values what the service answered about the user
     */
    void onComplete(Bundle values);

    void onError();
}
