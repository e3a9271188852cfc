// Stand-in for the Kontakt.io beacon SDK (not served from Maven Central; scanning needs a
// Bluetooth device): an event the scanner reports.
package com.kontakt.sdk.android.ble.discovery;

public interface BluetoothDeviceEvent {

    EventType getEventType();
}
