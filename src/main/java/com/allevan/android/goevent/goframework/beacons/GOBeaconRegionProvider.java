/*
 * Parses a JSON list of beacon regions with one shared Gson instance and keeps only the regions
 * whose tryToMakeValid returns true. Validation cascades downward: each region validates its
 * triggers, each trigger validates its actions, and whatever fails is pruned. Callers later look
 * up a region by the manufacturer-specific object attached to it.
 */
package com.allevan.android.goevent.goframework.beacons;

import android.app.Fragment;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion;
import com.allevan.android.goevent.goframework.beacons.model.action.GOAbstractBeaconAction;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOBeaconActionTypeDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOBeaconTriggerTypeDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOIntegerDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.deserializer.GOUUIDDeserializer;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;

import java.util.ArrayList;
import java.util.UUID;

public class GOBeaconRegionProvider<T> extends Fragment {

    /**
     * Shared by all instances and configured once by the static initializer below, before any
     * constructor can run.
     */
    public static Gson gson;
    private ArrayList<GOBeaconRegion<T>> regions;

    static {
        // Registered adapters handle the declared trigger, action, UUID and Integer types, and
        // date strings are parsed with the given pattern.
        gson = new GsonBuilder()
                .registerTypeAdapter(GOBeaconTrigger.class, new GOBeaconTriggerTypeDeserializer())
                .registerTypeAdapter(GOAbstractBeaconAction.class, new GOBeaconActionTypeDeserializer())
                .registerTypeAdapter(UUID.class, new GOUUIDDeserializer())
                .registerTypeAdapter(Integer.class, new GOIntegerDeserializer())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
    }

    public GOBeaconRegionProvider(Context context, String data) {
        // The token's type comes from its superclass, a list of regions; Gson returns null for
        // null or empty input, which the check below covers.
        ArrayList<GOBeaconRegion<T>> regionsTmp = gson.fromJson(data, new RegionListTypeToken(this).getType());
        regions = new ArrayList<GOBeaconRegion<T>>();
        if (regionsTmp != null) {
            for (GOBeaconRegion<T> region : regionsTmp) {
                // Validation can rewrite the region by replacing its trigger list with only the
                // valid triggers, so it must run before the region is stored.
                if (region.tryToMakeValid(context)) {
                    regions.add(region);
                }
            }
        }
    }

    /**
     * Compares by reference, so r must be the same object given to attachManufacturerBeaconRegion;
     * returns null when no region matches.
     */
    public GOBeaconRegion<T> findGoBeaconRegion(T r) {
        for (GOBeaconRegion<T> goBeaconRegion : regions) {
            if (goBeaconRegion.getManufacturerBeaconRegion() == r) {
                return goBeaconRegion;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so a caller's changes affect later lookups.
     */
    public ArrayList<GOBeaconRegion<T>> getGoBeaconRegion() {
        return regions;
    }

    /**
     * Implemented by regions and triggers; false means the model cannot be used, and the call may
     * prune or fill in fields.
     */
    public interface ValidableModel {
        boolean tryToMakeValid(Context context);
    }

}
