package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;

import java.util.Arrays;

/**
 * Bundle helpers.
 */
public final class GCBundleUtils {

    private GCBundleUtils() {
    }

    /**
     * True when both bundles hold the same keys with equal values: nested bundles are compared the
     * same way, arrays by content. Two null bundles are equal; null and a bundle are not.
     */
    @SuppressWarnings("deprecation")
    public static boolean areBundlesEqual(Bundle first, Bundle second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (!first.keySet().equals(second.keySet())) {
            return false;
        }
        for (String key : first.keySet()) {
            Object a = first.get(key);
            Object b = second.get(key);
            boolean equal = (a instanceof Bundle && b instanceof Bundle)
                    ? areBundlesEqual((Bundle) a, (Bundle) b)
                    : Arrays.deepEquals(new Object[]{a}, new Object[]{b});
            if (!equal) {
                return false;
            }
        }
        return true;
    }
}
