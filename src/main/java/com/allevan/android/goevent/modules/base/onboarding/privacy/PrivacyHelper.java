package com.allevan.android.goevent.modules.base.onboarding.privacy;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * The privacy notice that the onboarding asks the user to accept. It is part of LNE builds, which
 * carry the partner's privacy policy (texts 501601, 501602).
 */
public final class PrivacyHelper {

    private PrivacyHelper() {
    }

    public static boolean isActivated() {
        return PartnerManager.getInstance().isLnePartner();
    }

    public static boolean hasAccepted(Context context) {
        return new SecureSharedPreferences("goevent", context).getBoolean(GOUtils.getPrivacyAcceptedKey(), false);
    }

    public static void accept(Context context) {
        new SecureSharedPreferences("goevent", context).edit().putBoolean(GOUtils.getPrivacyAcceptedKey(), true).apply();
    }
}
