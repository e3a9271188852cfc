/*
 * Millisecond durations, each built from the one before: a minute is 60,000 and an hour 3,600,000.
 */
package com.allevan.android.goevent.goframework.util;

/**
 * Durations in milliseconds.
 */
public final class Time {

    public static final long GD_SECOND = 1000L;
    public static final long GD_MINUTE = 60L * GD_SECOND;
    public static final long GD_HOUR = 60L * GD_MINUTE;

    private Time() {
    }
}
