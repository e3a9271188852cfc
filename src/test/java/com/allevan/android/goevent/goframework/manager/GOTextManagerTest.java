package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Texts come from the bundled data/texts_&lt;lang&gt;.json in the chosen language, with the plural
 * form of that language; an id the language lacks is taken from English.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOTextManagerTest {

    @After
    public void backToEnglish() {
        GOLocaleManager.Companion.from(RuntimeEnvironment.getApplication()).setPreferredLanguage(0);
    }

    @Test
    public void pluralFormFollowsTheLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        GOTextManager texts = GOTextManager.from(context);

        GOLocaleManager.Companion.from(context).setPreferredLanguage(0);
        assertEquals("1 favorite", texts.getStringQuantity(100500, 1, 1));
        assertEquals("0 favorites", texts.getStringQuantity(100500, 0, 0));

        GOLocaleManager.Companion.from(context).setPreferredLanguage(1);
        assertEquals("0 favori", texts.getStringQuantity(100500, 0, 0));
        assertEquals("2 favoris", texts.getStringQuantity(100500, 2, 2));
    }

    @Test
    public void missingFrenchTextFallsBackToEnglish() {
        Context context = RuntimeEnvironment.getApplication();
        GOTextManager texts = GOTextManager.from(context);
        GOLocaleManager.Companion.from(context).setPreferredLanguage(1);

        assertEquals("Fermer", texts.getString(105));
        assertEquals("Delete", texts.getString(102));
        assertEquals("", texts.getString(1));
    }
}
