// Stand-in for the Kontakt.io beacon SDK (not served from Maven Central; scanning needs a
// Bluetooth device): plain data.
package com.kontakt.sdk.android.ble.configuration.scan;

import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class IBeaconScanContext {

    private final Collection<IBeaconRegion> regions;
    private final List<EventType> eventTypes;

    private IBeaconScanContext(Builder builder) {
        this.regions = builder.regions;
        this.eventTypes = builder.eventTypes;
    }

    public Collection<IBeaconRegion> getIBeaconRegions() {
        return regions;
    }

    public static final class Builder {

        private Collection<IBeaconRegion> regions = new ArrayList<>();
        private List<EventType> eventTypes = new ArrayList<>();

        public Builder setIBeaconRegions(Collection<IBeaconRegion> regions) {
            this.regions = regions;
            return this;
        }

        public Builder setEventTypes(List<EventType> eventTypes) {
            this.eventTypes = eventTypes;
            return this;
        }

        public IBeaconScanContext build() {
            return new IBeaconScanContext(this);
        }
    }
}
