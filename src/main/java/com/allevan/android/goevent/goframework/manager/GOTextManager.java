package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * The app's texts by id, in the current language (GOLocaleManager), read from
 * data/texts_&lt;lang&gt;.json: a downloaded package (GOFileUtils.getResourcesPath) wins over the
 * bundled assets. An id the language lacks is taken from English; an unknown id gives "".
 * A value is a string, or an object: plural forms ("one", "other") or the fields of a rich content
 * ("4" body, "5" title).
 */
public class GOTextManager implements GOManager {

    private static final String FALLBACK_LANGUAGE = "en";

    private static GOTextManager instance;

    private final Context appContext;
    private String loadedLanguage;
    private JSONObject texts;
    private JSONObject fallbackTexts;

    private GOTextManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext != null ? applicationContext : context;
    }

    public static GOTextManager from(Context context) {
        if (instance == null) {
            instance = new GOTextManager(context);
        }
        return instance;
    }

    /**
     * Drops the loaded texts; the next call reads the files again (e.g. after a content update).
     */
    @Override
    public synchronized void flush(Context context) {
        loadedLanguage = null;
        texts = null;
        fallbackTexts = null;
    }

    public String getString(int id) {
        Object value = getValue(id);
        return value instanceof String ? (String) value : "";
    }

    /**
     * One field of a rich content entry: 4 the HTML body, 5 the title.
     */
    public String getString(int id, int field, Context context) {
        Object value = getValue(id);
        return value instanceof JSONObject ? ((JSONObject) value).optString(String.valueOf(field), "") : "";
    }

    /**
     * The plural form of the text for quantity, formatted with formatArgs.
     */
    public String getStringQuantity(int id, int quantity, Object... formatArgs) {
        Object value = getValue(id);
        String text;
        if (value instanceof JSONObject) {
            JSONObject forms = (JSONObject) value;
            text = forms.optString(isOne(quantity) ? "one" : "other", forms.optString("other", ""));
        } else {
            text = value instanceof String ? (String) value : "";
        }
        return String.format(GOLocaleManager.Companion.from(appContext).getLocale(), text, formatArgs);
    }

    /**
     * The text formatted with args in Locale.US (ASCII digits, dot decimals).
     */
    public String getUSString(int id, Object... args) {
        return String.format(Locale.US, getString(id), args);
    }

    /**
     * French takes the singular for 0 and 1, English for 1 only.
     */
    private boolean isOne(int quantity) {
        if ("fr".equals(loadedLanguage)) {
            return quantity == 0 || quantity == 1;
        }
        return quantity == 1;
    }

    private synchronized Object getValue(int id) {
        String language = GOLocaleManager.Companion.from(appContext).getLanguageStringCode();
        if (!language.equals(loadedLanguage)) {
            texts = read(language);
            fallbackTexts = FALLBACK_LANGUAGE.equals(language) ? texts : read(FALLBACK_LANGUAGE);
            loadedLanguage = language;
        }
        String key = String.valueOf(id);
        Object value = texts.opt(key);
        return value != null ? value : fallbackTexts.opt(key);
    }

    private JSONObject read(String language) {
        try {
            return new JSONObject(GOFileUtils.readDataFile(appContext, "texts_" + language + ".json"));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }
}
