// Stand-in for the Kontakt.io beacon SDK (not served from Maven Central; scanning needs a
// Bluetooth device): an iBeacon region, matched by identity.
package com.kontakt.sdk.android.common.profile;

public interface IBeaconRegion {
}
