package com.allevan.android.goevent.gcframework.util;

import java.text.Normalizer;

/**
 * String helpers.
 */
public final class GCStringUtils {

    private GCStringUtils() {
    }

    /**
     * The upper-case letter without its accent, e.g. 'é' gives 'E', 'ç' gives 'C'.
     */
    public static char toUpperCaseSansAccent(char c) {
        String decomposed = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
        return Character.toUpperCase(decomposed.charAt(0));
    }
}
