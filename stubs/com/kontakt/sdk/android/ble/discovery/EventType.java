// Stand-in for the Kontakt.io beacon SDK (not served from Maven Central; scanning needs a
// Bluetooth device): the region events the app listens for.
package com.kontakt.sdk.android.ble.discovery;

public enum EventType {
    SPACE_ENTERED,
    SPACE_ABANDONED
}
