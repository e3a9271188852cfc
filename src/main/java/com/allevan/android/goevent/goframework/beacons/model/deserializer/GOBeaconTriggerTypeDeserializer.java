package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.allevan.android.goevent.goframework.beacons.model.action.GOAbstractBeaconAction;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a trigger (id, mode onEnter/onExit, range_time in minutes, actions) field by field, its
 * actions by their type and its numbers leniently. A Gson of its own does it: going back through
 * the provider's Gson, where this deserializer stands for GOBeaconTrigger, would never end.
 */
public class GOBeaconTriggerTypeDeserializer implements JsonDeserializer<GOBeaconTrigger> {

    private static final Gson TRIGGER_GSON = new GsonBuilder()
            .registerTypeAdapter(GOAbstractBeaconAction.class, new GOBeaconActionTypeDeserializer())
            .registerTypeAdapter(Integer.class, new GOIntegerDeserializer())
            .create();

    @Override
    public GOBeaconTrigger deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return TRIGGER_GSON.fromJson(json, GOBeaconTrigger.class);
    }
}
