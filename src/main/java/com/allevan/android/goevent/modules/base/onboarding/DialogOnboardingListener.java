package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that shows onboarding steps as dialogs over itself (DialogFragment.show).
 */
public interface DialogOnboardingListener {

    Context getDialogOnboardingContext();

    AppCompatActivity getDialogOnboardingActivity();
}
