/*
 * Same restriction as ListRestrictedTagFormatter, which is already a DateTagFormatter; this class
 * only gives it another name.
 */
package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;

/**
 * ListRestrictedTagFormatter for show lists with a date bar.
 */
public class DateRestrictedTagFormatter extends ListRestrictedTagFormatter {

    public DateRestrictedTagFormatter(Context context, OnTagFormatterListener listener, int[] restrictedIds, int objectType, int textId) {
        super(context, listener, restrictedIds, objectType, textId);
    }
}
