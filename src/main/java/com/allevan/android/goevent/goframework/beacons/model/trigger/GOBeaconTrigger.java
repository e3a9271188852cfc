/*
 * One beacon trigger: an enter or exit mode, a cooldown in minutes, an id and a list of actions.
 * The caller asks shouldRespondOnEnterExit for an event mode. If the answer is yes, fire launches
 * every action and records the current time in seconds under the trigger id in the "beacons"
 * secure preferences, which the cooldown check reads back. tryToMakeValid must pass first, because
 * fire and the cooldown use actions and rangeTime without null checks.
 */
package com.allevan.android.goevent.goframework.beacons.model.trigger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.action.GOAbstractBeaconAction;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;

import java.util.ArrayList;

public class GOBeaconTrigger implements GOBeaconRegionProvider.ValidableModel {

    public enum TriggerMode {
        onEnter,
        onExit
    }

    @SerializedName("actions")
    private ArrayList<GOAbstractBeaconAction> actions;
    @SerializedName("mode")
    protected TriggerMode mode;
    @SerializedName("range_time")
    protected Integer rangeTime;
    @SerializedName("id")
    private String triggerId;

    public void fire(Context context) {
        SecureSharedPreferences securePreferences = new SecureSharedPreferences("beacons", context);
        // The time is taken before the actions run, so the stored value marks the start of firing.
        long timestamp = System.currentTimeMillis() / 1000;

        for (GOAbstractBeaconAction action : actions) {
            action.launch(context, triggerId);
        }

        SharedPreferences.Editor editor = securePreferences.edit();
        // The trigger id is the key, so triggers with the same id share one cooldown; apply saves
        // the value asynchronously.
        editor.putLong(triggerId, timestamp).apply();
    }

    public String getId() {
        return triggerId;
    }

    // True when the last firing is older than the range time (minutes), i.e. the trigger may fire again.
    protected boolean isAlreadyTriggeredInRangeTime(Context context) {
        // Reads 0 when the trigger has never fired, so the first check measures from the epoch and
        // passes for any realistic rangeTime.
        long triggeredAt = new SecureSharedPreferences("beacons", context).getLong(triggerId, 0L);
        // Example: rangeTime 30 gives 1800 seconds; after a firing at 1000, the trigger may fire
        // again from 2801 on, because the comparison is strict.
        long rangeInSeconds = (long) (rangeTime * 60);
        long now = System.currentTimeMillis() / 1000;

        return now - triggeredAt > rangeInSeconds;
    }

    public boolean shouldRespondOnEnterExit(TriggerMode byMode, Context context) {
        boolean should;
        Log.d(GOBeaconManager.LOG_TAG, triggerId + " should trigger?");
        should = false;
        // Mode is checked first, so the preference read is skipped for the wrong event type.
        if (byMode == this.mode) {
            Log.d(GOBeaconManager.LOG_TAG, "    trigger mode is ok! " + byMode);
            if (isAlreadyTriggeredInRangeTime(context)) {
                Log.d(GOBeaconManager.LOG_TAG, "    rangeTime is ok!");
                should = true;
            }
        }
        Log.d(GOBeaconManager.LOG_TAG, "    " + (should ? "yes!" : "no!"));
        return should;
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        // Actions are pruned even when these fields fail, and at least one valid action is also
        // required.
        boolean ok = this.triggerId != null && !this.triggerId.isEmpty() && this.mode != null && this.rangeTime != null;
        ArrayList<GOAbstractBeaconAction> validActions = new ArrayList<>();

        if (this.actions != null) {
            for (GOAbstractBeaconAction action : this.actions) {
                if (action.tryToMakeValid(context)) {
                    validActions.add(action);
                }
            }
        }
        // A null action list becomes empty, which then fails the check below.
        this.actions = validActions;
        if (ok && !this.actions.isEmpty()) {
            return true;
        }
        Log.e(GOBeaconTrigger.class.getSimpleName(), "Trigger is invalid; will be ignored");
        return false;
    }
}
