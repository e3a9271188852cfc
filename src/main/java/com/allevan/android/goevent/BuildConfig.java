package com.allevan.android.goevent;

/**
 * Build constants (the Android Gradle plugin would generate this class; the Maven build keeps it
 * as source).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.allevan.android.goevent";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    /** Languages of the app's texts; the user's choice is an index into this list. */
    public static final String[] LANGUAGE_CODE = {"en", "fr"};
}
