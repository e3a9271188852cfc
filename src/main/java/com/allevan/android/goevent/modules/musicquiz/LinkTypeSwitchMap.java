/*
 * Table mapping GOLinkRecognizer.LinkType ordinals to case numbers for switch dispatch: DEEZER is
 * 1, SOUNDCLOUD is 2, and every other type stays 0.
 */
package com.allevan.android.goevent.modules.musicquiz;

import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;

class LinkTypeSwitchMap {

    static final int[] $SwitchMap$com$allevan$android$goevent$goframework$util$GOLinkRecognizer$LinkType = new int[GOLinkRecognizer.LinkType.values().length];

    static {
        // Each NoSuchFieldError is swallowed, so a missing constant leaves its slot at 0 instead
        // of failing class setup.
        try {
            $SwitchMap$com$allevan$android$goevent$goframework$util$GOLinkRecognizer$LinkType[GOLinkRecognizer.LinkType.DEEZER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$allevan$android$goevent$goframework$util$GOLinkRecognizer$LinkType[GOLinkRecognizer.LinkType.SOUNDCLOUD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
