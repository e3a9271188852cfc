// Stand-in for the Kontakt.io beacon SDK (not served from Maven Central; scanning needs a
// Bluetooth device): holds the listener interface that the scanner calls.
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;

public interface ProximityManager {

    interface ProximityListener {
        void onEvent(BluetoothDeviceEvent event);

        void onScanStart();

        void onScanStop();
    }
}
