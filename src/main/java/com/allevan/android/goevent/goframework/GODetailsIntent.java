package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;

/**
 * The detail page of a schedule object (DetailViewConfiguration) shown alone, for screens that are
 * no fragment of the main screen (search).
 */
public final class GODetailsIntent {

    private GODetailsIntent() {
    }

    /**
     * The page of the object of type (GOUtils.BaseType) and id; null for a type without a page.
     */
    public static Intent createIntent(Context context, int type, int id) {
        final Class<? extends GOFragment> detailClass = DetailViewConfiguration.getDetailClassForType(type);
        if (detailClass == null) {
            return null;
        }
        final Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", id);
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);
        return FeatureHelper.createModalFragmentActivity(context, detailClass, args);
    }
}
