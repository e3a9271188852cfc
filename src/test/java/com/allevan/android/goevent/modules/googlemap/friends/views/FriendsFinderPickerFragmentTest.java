package com.allevan.android.goevent.modules.googlemap.friends.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * With location and Facebook ready the picker lists the friends under its headers: the
 * "show my friends" header is shown only while the user shares a position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendsFinderPickerFragmentTest {

    @After
    public void forgetManagers() {
        ReflectionHelpers.setStaticField(FriendsFinderManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GOMapManager.class, "sInstance", null);
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        ReflectionHelpers.setStaticField(GOSQLiteProvider.class, "instance", null);
    }

    @Test
    public void hideFriendsHeaderFollowsSharing() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ReflectionHelpers.setField(FriendsFinderManager.from(context), "facebookStatus",
                FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION);

        Bundle args = new Bundle();
        args.putBoolean(FriendsFinderPickerFragment.ARGS_FRIENDS_VISIBLE, true);
        args.putSerializable(FriendsFinderPickerFragment.ARGS_FRIENDS_LIST, new ArrayList<>(Collections.singletonList(
                new Friend("1", "Anna", null, null, new LatLng(47.2110, -1.5590), new Date(), null))));
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, FriendsFinderPickerFragment.class, args)).setup().get();
        FriendsFinderPickerFragment picker = (FriendsFinderPickerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, picker.friendsList.getVisibility());
        assertEquals(1, picker.friendsList.getHeaderViewsCount());

        ((android.widget.CheckBox) ((View) picker.friendsList.getAdapter().getView(0, null, picker.friendsList))
                .findViewById(com.allevan.android.goevent.R.id.ff_picker_header_check)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, picker.friendsList.getHeaderViewsCount());
        assertEquals(1, picker.adapter.getCount());
    }
}
