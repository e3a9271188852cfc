// Stand-in for the Kontakt.io beacon SDK (not served from Maven Central; scanning needs a
// Bluetooth device): what a proximity manager offers.
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;

public interface ProximityManagerContract {

    void initializeScan(ScanContext scanContext, OnServiceReadyListener listener);

    void attachListener(ProximityManager.ProximityListener listener);

    void detachListener(ProximityManager.ProximityListener listener);

    boolean isConnected();

    void disconnect();
}
