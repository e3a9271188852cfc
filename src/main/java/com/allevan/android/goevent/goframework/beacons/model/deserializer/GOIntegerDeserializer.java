package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an integer given as a number or as numeric text ("12"); anything else gives null, which
 * makes its model invalid.
 */
public class GOIntegerDeserializer implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return Integer.valueOf(json.getAsString().trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
