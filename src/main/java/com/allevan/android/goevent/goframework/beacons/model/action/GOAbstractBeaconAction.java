package com.allevan.android.goevent.goframework.beacons.model.action;

import android.content.Context;

import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;

/**
 * What a trigger does when it fires. The concrete type comes from the action's "type" in the
 * beacon JSON (GOBeaconActionTypeDeserializer); tryToMakeValid drops an action that cannot run.
 */
public abstract class GOAbstractBeaconAction implements GOBeaconRegionProvider.ValidableModel {

    /**
     * @param fromTriggerId id of the trigger that fires
     */
    public abstract void launch(Context context, String fromTriggerId);
}
