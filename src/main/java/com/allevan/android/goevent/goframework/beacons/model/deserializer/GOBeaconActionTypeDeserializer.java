package com.allevan.android.goevent.goframework.beacons.model.deserializer;

import android.content.Context;
import android.util.Log;

import com.allevan.android.goevent.goframework.beacons.model.action.GOAbstractBeaconAction;
import com.allevan.android.goevent.goframework.beacons.model.action.GOBeaconActionNotify;
import com.allevan.android.goevent.goframework.beacons.model.action.GOBeaconActionOpenURL;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an action as the class its "type" names: "notify" (a notification) or "open_url" (a
 * notification leading to a URL). Any other type gives an action that validation drops.
 */
public class GOBeaconActionTypeDeserializer implements JsonDeserializer<GOAbstractBeaconAction> {

    public static final String TYPE_NOTIFY = "notify";
    public static final String TYPE_OPEN_URL = "open_url";

    @Override
    public GOAbstractBeaconAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonElement type = json.isJsonObject() ? json.getAsJsonObject().get("type") : null;
        String typeName = type != null && type.isJsonPrimitive() ? type.getAsString() : null;
        if (TYPE_NOTIFY.equals(typeName)) {
            return context.deserialize(json, GOBeaconActionNotify.class);
        }
        if (TYPE_OPEN_URL.equals(typeName)) {
            return context.deserialize(json, GOBeaconActionOpenURL.class);
        }
        return new UnknownAction(typeName);
    }

    /**
     * An action of a type this app does not know: never valid, so its trigger keeps only its other
     * actions.
     */
    private static class UnknownAction extends GOAbstractBeaconAction {

        private final String typeName;

        UnknownAction(String typeName) {
            this.typeName = typeName;
        }

        @Override
        public void launch(Context context, String fromTriggerId) {
        }

        @Override
        public boolean tryToMakeValid(Context context) {
            Log.e(GOAbstractBeaconAction.class.getSimpleName(), "Unknown action type " + typeName + "; will be ignored");
            return false;
        }
    }
}
