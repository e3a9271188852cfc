/*
 * Holds one beacon region parsed from JSON, with its UUID, major, minor, active flag and triggers,
 * plus a manufacturer-specific region object attached later. tryToMakeValid rejects inactive or
 * incomplete regions, prunes triggers that fail their own check, and rejects regions left with no
 * triggers. getMajor and getMinor unbox, so they rely on that check having passed.
 */
package com.allevan.android.goevent.goframework.beacons.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;

import java.util.ArrayList;
import java.util.UUID;

public class GOBeaconRegion<T> implements GOBeaconRegionProvider.ValidableModel {

    @SerializedName("is_active")
    private Boolean isActive;
    /**
     * Set through attachManufacturerBeaconRegion; the provider matches lookups against this exact
     * object.
     */
    private T manufacturerBeaconRegion;

    @SerializedName("major")
    private Integer major;
    @SerializedName("minor")
    private Integer minor;
    @SerializedName("triggers")
    private ArrayList<GOBeaconTrigger> triggers;
    @SerializedName("uuid")
    private UUID uuid;

    public void attachManufacturerBeaconRegion(T r) {
        manufacturerBeaconRegion = r;
    }

    public String getIdentifier() {
        // Example: major 1 and minor 2 give "sampleevent/2019_<uuid>_1_2"; a null field would
        // print as "null".
        return "sampleevent/2019_" + uuid + "_" + major + "_" + minor;
    }

    public int getMajor() {
        return major;
    }

    public T getManufacturerBeaconRegion() {
        return manufacturerBeaconRegion;
    }

    public int getMinor() {
        return minor;
    }

    public ArrayList<GOBeaconTrigger> getTriggers() {
        return triggers;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        // A null isActive and a false isActive both reject the region.
        if (uuid == null || major == null || minor == null || isActive == null || !isActive) {
            Log.e(GOBeaconRegion.class.getSimpleName(), "Region is invalid; will be ignored");
            return false;
        }
        ArrayList<GOBeaconTrigger> validTriggers = new ArrayList<>();

        if (triggers != null) {
            for (GOBeaconTrigger trigger : triggers) {
                if (trigger.tryToMakeValid(context)) {
                    validTriggers.add(trigger);
                }
            }
        }
        // The pruned list replaces the parsed one even when the region is rejected below, and a
        // null list becomes empty.
        triggers = validTriggers;

        if (triggers.isEmpty()) {
            Log.e(GOBeaconRegion.class.getSimpleName(), "Region is invalid; will be ignored");
            return false;
        }
        return true;
    }
}
