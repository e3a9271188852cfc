package com.allevan.android.goevent.gcframework.util;

/**
 * Small arithmetic helpers.
 */
public final class GCMathUtils {

    private GCMathUtils() {
    }

    /**
     * amount kept within [low, high]: low when below it, high when above it.
     */
    public static int constrain(int amount, int low, int high) {
        return amount < low ? low : (amount > high ? high : amount);
    }
}
