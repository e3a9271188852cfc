package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ListView;

import androidx.annotation.DimenRes;

import com.allevan.android.goevent.goframework.util.GOFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's colours by name, read from data/colors.json ("name": "#RRGGBB" or "#AARRGGBB"; a
 * downloaded package wins over the bundled assets), and the drawables and colour lists built from
 * them. An unknown name gives 0 (transparent).
 * The pressed colour of a name is the colour "&lt;name&gt;_pressed" when there is one, else the
 * colour itself made lighter or darker.
 */
public class GOColorManager implements GOManager {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] DISABLED = {-android.R.attr.state_enabled};
    private static final int[] DEFAULT = {};

    /** Brightness change of an automatic pressed colour. */
    private static final float PRESSED_OFFSET = 0.2f;
    /** Background brightness under which the app counts as dark. */
    private static final float DARK_THRESHOLD = 0.5f;
    /** Corner radius that turns a button into a pill (clamped by the drawing). */
    private static final float PILL_RADIUS = 10000f;

    private static GOColorManager instance;

    private final Context appContext;
    private HashMap<String, Integer> colors;

    private GOColorManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext != null ? applicationContext : context;
    }

    public static GOColorManager from(Context context) {
        if (instance == null) {
            instance = new GOColorManager(context);
        }
        return instance;
    }

    /**
     * Drops the loaded colours; the next call reads the file again.
     */
    @Override
    public synchronized void flush(Context context) {
        colors = null;
    }

    public int getColor(String key) {
        Integer color = getColors().get(key);
        return color != null ? color : Color.TRANSPARENT;
    }

    public ColorStateList getColorStateList(String key) {
        return ColorStateList.valueOf(getColor(key));
    }

    public ColorStateList getColorStateList(String normalKey, String pressedKey) {
        return new ColorStateList(new int[][]{PRESSED, DEFAULT},
                new int[]{getColor(pressedKey), getColor(normalKey)});
    }

    public ColorStateList getColorStateListWithPressedColor(String key) {
        return new ColorStateList(new int[][]{PRESSED, DEFAULT},
                new int[]{getPressedColor(key), getColor(key)});
    }

    public ColorStateList getButtonTextColorStateList() {
        return getColorStateListWithPressedColor("button_text");
    }

    public Drawable getStateListColorDrawable(String normalKey) {
        return getStateListColorDrawable(getColor(normalKey), getPressedColor(normalKey));
    }

    public Drawable getStateListColorDrawable(String normalKey, String pressedKey) {
        return getStateListColorDrawable(getColor(normalKey), getColor(pressedKey));
    }

    /**
     * The button background ("button_background", its pressed colour) with square corners;
     * withDisabledState adds "button_background_disabled" for a disabled button.
     */
    public Drawable getButtonBackgroundRectDrawable(boolean withDisabledState) {
        return buildButtonDrawable(withDisabledState, 0f);
    }

    /**
     * The button background with the corner radius of the dimension radiusRes.
     */
    public Drawable getButtonBackgroundRoundedRectDrawable(@DimenRes int radiusRes) {
        return buildButtonDrawable(true, appContext.getResources().getDimension(radiusRes));
    }

    /**
     * The button background in a style: 1 with round ends, any other with square corners.
     */
    public Drawable getButtonBackgroundDrawable(int style) {
        return buildButtonDrawable(true, style == 1 ? PILL_RADIUS : 0f);
    }

    /**
     * A background of four named colours (normal, pressed, selected, disabled), with a 1dp stroke
     * of strokeColor unless it is transparent, and the corner radius of the dimension radiusRes.
     */
    public Drawable getButtonBackgroundDrawable(String normalKey, String pressedKey, String selectedKey, String disabledKey, int strokeColor, @DimenRes int radiusRes) {
        return buildStateDrawable(getColor(normalKey), getColor(pressedKey), getColor(selectedKey), getColor(disabledKey),
                strokeColor, appContext.getResources().getDimension(radiusRes));
    }

    /**
     * Same as getButtonBackgroundDrawable(String, String, String, String, int, int) with round ends.
     */
    public Drawable getButtonRoundedBackgroundDrawable(String normalKey, String pressedKey, String selectedKey, String disabledKey, int strokeColor) {
        return buildStateDrawable(getColor(normalKey), getColor(pressedKey), getColor(selectedKey), getColor(disabledKey),
                strokeColor, PILL_RADIUS);
    }

    /**
     * An outlined button: a "button_background" stroke around a transparent inside, filled with
     * the pressed colour of "button_background" while pressed; withDisabledState draws a disabled
     * button's stroke in "button_background_disabled".
     */
    public Drawable getStrokedButtonBackgroundDrawableAutoPressed(boolean withDisabledState) {
        int stroke = getColor("button_background");
        StateListDrawable drawable = new StateListDrawable();
        if (withDisabledState) {
            drawable.addState(DISABLED, buildShape(Color.TRANSPARENT, getColor("button_background_disabled"), 0f));
        }
        drawable.addState(PRESSED, buildShape(getPressedColor("button_background"), stroke, 0f));
        drawable.addState(DEFAULT, buildShape(Color.TRANSPARENT, stroke, 0f));
        return drawable;
    }

    /**
     * The colour made darker by offset when its brightness is above threshold, else lighter.
     */
    public int getAlternateColorWithBrightnessOffset(String key, float offset, float threshold) {
        return alternateColor(getColor(key), offset, threshold);
    }

    /**
     * Whether "application_general_background" is dark, so that content on it must be light.
     */
    public boolean isBackgroundDark() {
        return brightness(getColor("application_general_background")) < DARK_THRESHOLD;
    }

    /**
     * Replaces the list's default divider with a 1px line of "list_cell_separator".
     */
    public void removeDefaultListSeparatorColor(ListView listView) {
        listView.setDivider(new ColorDrawable(getColor("list_cell_separator")));
        listView.setDividerHeight(1);
    }

    private int getPressedColor(String key) {
        Integer pressed = getColors().get(key + "_pressed");
        return pressed != null ? pressed : alternateColor(getColor(key), PRESSED_OFFSET, DARK_THRESHOLD);
    }

    private Drawable getStateListColorDrawable(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, new ColorDrawable(pressed));
        drawable.addState(DEFAULT, new ColorDrawable(normal));
        return drawable;
    }

    private Drawable buildButtonDrawable(boolean withDisabledState, float radius) {
        int normal = getColor("button_background");
        int pressed = getPressedColor("button_background");
        StateListDrawable drawable = new StateListDrawable();
        if (withDisabledState) {
            drawable.addState(DISABLED, buildShape(getColor("button_background_disabled"), Color.TRANSPARENT, radius));
        }
        drawable.addState(PRESSED, buildShape(pressed, Color.TRANSPARENT, radius));
        drawable.addState(DEFAULT, buildShape(normal, Color.TRANSPARENT, radius));
        return drawable;
    }

    private Drawable buildStateDrawable(int normal, int pressed, int selected, int disabled, int strokeColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(DISABLED, buildShape(disabled, strokeColor, radius));
        drawable.addState(PRESSED, buildShape(pressed, strokeColor, radius));
        drawable.addState(SELECTED, buildShape(selected, strokeColor, radius));
        drawable.addState(DEFAULT, buildShape(normal, strokeColor, radius));
        return drawable;
    }

    private GradientDrawable buildShape(int fill, int stroke, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(radius);
        if (stroke != Color.TRANSPARENT) {
            int width = Math.max(1, Math.round(appContext.getResources().getDisplayMetrics().density));
            shape.setStroke(width, stroke);
        }
        return shape;
    }

    private static int alternateColor(int color, float offset, float threshold) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float value = brightness(color) > threshold ? hsv[2] - offset : hsv[2] + offset;
        hsv[2] = Math.max(0f, Math.min(1f, value));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Perceived brightness from 0 (black) to 1 (white).
     */
    private static float brightness(int color) {
        return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f;
    }

    private synchronized HashMap<String, Integer> getColors() {
        if (colors == null) {
            colors = new HashMap<>();
            try {
                JSONObject json = new JSONObject(GOFileUtils.readDataFile(appContext, "colors.json"));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    colors.put(key, Color.parseColor(json.getString(key)));
                }
            } catch (IOException | JSONException e) {
                // no colour file: every name gives transparent
            }
        }
        return colors;
    }
}
