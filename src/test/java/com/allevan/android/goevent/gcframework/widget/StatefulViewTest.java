package com.allevan.android.goevent.gcframework.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A screen waiting for data shows loading (669), then empty (667), error (668) or its content
 * (666: the stateful view hides).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatefulViewTest {

    @Test
    public void eachStateShowsItsOwnParts() {
        StatefulView view = new StatefulView(RuntimeEnvironment.getApplication());
        view.setLoadingText("Loading…");
        view.setEmptyTitle("No photos yet");
        view.setErrorTitle("Something went wrong");
        view.setErrorSubtitle("Check your internet connection");
        view.setImageResources("design_general_empty");
        StatefulView.ProgressLabel progress = view.getProgressLabel();
        StatefulView.EmptyErrorView emptyError = view.getEmptyErrorView();

        view.setState(669);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, progress.view.getVisibility());
        assertEquals("Loading…", progress.getTextView().getText().toString());
        assertEquals(View.GONE, emptyError.view.getVisibility());

        view.setState(667);
        assertEquals(View.GONE, progress.view.getVisibility());
        assertEquals(View.VISIBLE, emptyError.view.getVisibility());
        assertEquals(View.VISIBLE, emptyError.imageView.getVisibility());
        assertEquals("No photos yet", emptyError.getTitleView().getText().toString());
        assertEquals(View.GONE, emptyError.getSubtitleView().getVisibility());

        view.setState(668);
        assertEquals("Something went wrong", emptyError.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, emptyError.getSubtitleView().getVisibility());

        view.setState(666);
        assertEquals(View.GONE, view.getVisibility());
    }
}
