// Stand-in for the CoLocator SDK (not served from Maven Central; it reports to the CoLocator
// service, which cannot be reached here): keeps what it is given and logs.
package net.pelvevik.androidcolocator;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CoLocator {

    private static final String TAG = "CoLocator";
    private static CoLocator instance;

    private final String endpoint;
    private final Map<String, String> aliases = new HashMap<>();

    private CoLocator(String endpoint) {
        this.endpoint = endpoint;
    }

    public static synchronized void init(Application application, String endpoint, String appKey) {
        instance = new CoLocator(endpoint);
        Log.i(TAG, "started (stand-in, no service): " + endpoint);
    }

    /** Null before init and after destroy. */
    public static synchronized CoLocator instance() {
        return instance;
    }

    public void setAlias(String key, String value) {
        aliases.put(key, value);
        Log.i(TAG, "alias " + key + " = " + value);
    }

    public void destroy() {
        synchronized (CoLocator.class) {
            if (instance == this) {
                instance = null;
            }
        }
        Log.i(TAG, "stopped: " + endpoint);
    }
}
