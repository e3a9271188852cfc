/*
 * Builds argument bundles with featureArgs and checks GCBundleUtils.areBundlesEqual against five
 * cases: identical contents, a different top-level int, a different nested string, an extra key,
 * and null. Only the first pair may compare equal.
 */
package com.allevan.android.goevent.gcframework.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The left menu only closes (instead of reopening the feature) when the selected feature's
 * arguments equal the current fragment's: same keys, equal values, nested bundles included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GCBundleUtilsTest {

    @Test
    public void onlyTheSameFeatureArgumentsAreEqual() {
        // Two separately built bundles, each holding its own int array, must still compare equal,
        // so contents are compared rather than object identity.
        assertTrue(GCBundleUtils.areBundlesEqual(featureArgs(100005, "a"), featureArgs(100005, "a")));
        assertFalse(GCBundleUtils.areBundlesEqual(featureArgs(100005, "a"), featureArgs(100006, "a")));
        assertFalse(GCBundleUtils.areBundlesEqual(featureArgs(100005, "a"), featureArgs(100005, "b")));

        Bundle withExtraKey = featureArgs(100005, "a");
        // A key with a null value still counts as a key, so the extra entry alone makes the
        // bundles differ.
        withExtraKey.putString("other", null);
        assertFalse(GCBundleUtils.areBundlesEqual(featureArgs(100005, "a"), withExtraKey));
        assertFalse(GCBundleUtils.areBundlesEqual(featureArgs(100005, "a"), null));
    }

    /**
     * Each call builds fresh bundles with a nested bundle and an int array, so every level of the
     * comparison is exercised.
     */
    private static Bundle featureArgs(int textId, String nestedValue) {
        Bundle nested = new Bundle();
        nested.putString("value", nestedValue);
        nested.putIntArray("ids", new int[]{1, 2});
        Bundle args = new Bundle();
        args.putInt("text_id", textId);
        args.putBoolean("com.allevan.android.goevent.OPEN_FROM_LEFTMENU", true);
        args.putBundle("nested", nested);
        return args;
    }
}
