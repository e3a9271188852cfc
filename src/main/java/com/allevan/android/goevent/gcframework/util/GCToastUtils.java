/*
 * Builds a custom toast: inflates gc_toast as a TextView, sets its text, gives it a rounded
 * background coloured by style, and shows it for a short or long duration. Both public methods go
 * through the one private show method, which does all the work.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.allevan.android.goevent.R;

/**
 * Toasts in the app's two styles: "ERROR_DEFAULT" for failures, "DEFAULT_BACKGROUND" (or any other
 * style) for information.
 */
public final class GCToastUtils {

    /**
     * Only this exact string picks the error colour. Any other style, null included, gets the
     * default background, since equals is called on the constant.
     */
    private static final String STYLE_ERROR = "ERROR_DEFAULT";

    private GCToastUtils() {
    }

    public static void showShortToast(Context context, String text, String style) {
        show(context, text, style, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text, String style) {
        show(context, text, style, Toast.LENGTH_LONG);
    }

    /**
     * Toast.setView is deprecated for custom toast views, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    private static void show(Context context, String text, String style, int duration) {
        // The layout's root must be a TextView or this cast fails. It is inflated without a parent
        // because the toast, not a view group, holds it.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.gc_toast, null);
        view.setText(text);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(context.getResources().getDimension(R.dimen.gc_toast_corner_radius));
        background.setColor(ContextCompat.getColor(context, STYLE_ERROR.equals(style)
                ? R.color.gc_toast_error_background : R.color.gc_toast_default_background));
        GCViewUtils.setBackground(view, background);

        // The toast takes the application context, while the inflation and resources above use the
        // context passed in.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }
}
