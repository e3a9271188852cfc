// Stand-in for the Kontakt.io beacon SDK (not served from Maven Central; scanning needs a
// Bluetooth device): the service is ready at once and finds nothing, but a test can hand region events to the
// attached listeners through fireRegionEvent.
package com.kontakt.sdk.android.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerContract;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class KontaktProximityManager implements ProximityManagerContract {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ProximityManager.ProximityListener> listeners = new ArrayList<>();
    private ScanContext scanContext;
    private boolean connected;

    public KontaktProximityManager(Context context) {
    }

    /** The service counts as bound at once; the listener hears it later on the main thread. */
    @Override
    public void initializeScan(ScanContext scanContext, final OnServiceReadyListener listener) {
        this.scanContext = scanContext;
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onServiceReady();
                }
            }
        });
    }

    @Override
    public void attachListener(ProximityManager.ProximityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void detachListener(ProximityManager.ProximityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
    }

    // Stand-in only, for tests.

    /** The regions of the scan context given to initializeScan. */
    public Collection<IBeaconRegion> getMonitoredRegions() {
        if (scanContext == null || scanContext.getIBeaconScanContext() == null) {
            return Collections.emptyList();
        }
        return scanContext.getIBeaconScanContext().getIBeaconRegions();
    }

    /** Hands an event on a region to every attached listener, as a scan would. */
    public void fireRegionEvent(EventType eventType, IBeaconRegion region) {
        IBeaconDeviceEvent event = new IBeaconDeviceEvent(eventType, region);
        for (ProximityManager.ProximityListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(event);
        }
    }
}
