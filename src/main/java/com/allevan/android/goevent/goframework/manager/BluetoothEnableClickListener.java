package com.allevan.android.goevent.goframework.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Handles the positive button of the Bluetooth prompt. The Bluetooth state is checked again at
 * click time, not when the dialog opened.
 */
class BluetoothEnableClickListener implements DialogInterface.OnClickListener {
    final GOBeaconManager beaconManager;
    final FragmentActivity activity;
    BluetoothEnableClickListener(GOBeaconManager beaconManager, FragmentActivity activity) {
        this.beaconManager = beaconManager;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* Maybe the user enabled bluetooth since, let's do a final test before asking to enable it. */
        if (!beaconManager.isBluetoothEnable()) {
            /* if bluetooth sensor unavailable or blocked from settings. Ask to unlock it. */
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result goes to the activity's onActivityResult with request code 8003, not to
            // this listener. Any handler there has to check for 8003.
            activity.startActivityForResult(enableBtIntent, GOBeaconManager.REQUEST_CODE_ENABLE_BLUETOOTH);

        } else {
            /* If bluetooth is already enabled, let's continue monitoring */
            beaconManager.startMonitoring();
        }
    }
}
