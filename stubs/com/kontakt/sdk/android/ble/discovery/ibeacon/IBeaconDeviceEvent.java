// Stand-in for the Kontakt.io beacon SDK (not served from Maven Central; scanning needs a
// Bluetooth device): an event on one iBeacon region, plain data.
package com.kontakt.sdk.android.ble.discovery.ibeacon;

import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

public class IBeaconDeviceEvent implements BluetoothDeviceEvent {

    private final EventType eventType;
    private final IBeaconRegion region;

    public IBeaconDeviceEvent(EventType eventType, IBeaconRegion region) {
        this.eventType = eventType;
        this.region = region;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    public IBeaconRegion getRegion() {
        return region;
    }
}
