package com.allevan.android.goevent.goframework.share;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One choice of a GOIntentChooser: an installed app that takes the shared intent, or an entry
 * added by the app itself with its own intent.
 */
public class GOActivityResolveInfo {

    /**
     * Builds the intent to start when the choice is picked, from the shared intent.
     */
    public interface LaunchStrategy {
        Intent getTarget(Intent sharedIntent);
    }

    public CharSequence name;
    public CharSequence subtitle;
    public Drawable icon;
    /** Name the metrics report for this choice (the package name by default). */
    public String metricsName;
    public LaunchStrategy launchStrategy;

    /**
     * Sends the shared intent to one activity of an installed app.
     */
    static class ComponentLaunchStrategy implements LaunchStrategy {

        private final ComponentName component;

        ComponentLaunchStrategy(ComponentName component) {
            this.component = component;
        }

        @Override
        public Intent getTarget(Intent sharedIntent) {
            return new Intent(sharedIntent).setComponent(component);
        }
    }

    /**
     * Starts a fixed intent, whatever is shared.
     */
    static class FixedIntentLaunchStrategy implements LaunchStrategy {

        private final Intent intent;

        FixedIntentLaunchStrategy(Intent intent) {
            this.intent = intent;
        }

        @Override
        public Intent getTarget(Intent sharedIntent) {
            return intent;
        }
    }

    /**
     * An entry of the app's own, started with its own intent.
     */
    public static class Builder {

        private final GOActivityResolveInfo info = new GOActivityResolveInfo();

        public Builder setName(CharSequence name) {
            info.name = name;
            return this;
        }

        public Builder setSubtitle(CharSequence subtitle) {
            info.subtitle = subtitle;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            info.icon = icon;
            return this;
        }

        public Builder setForceMetricsName(String metricsName) {
            info.metricsName = metricsName;
            return this;
        }

        public Builder setIntent(Intent intent) {
            info.launchStrategy = new FixedIntentLaunchStrategy(intent);
            return this;
        }

        public GOActivityResolveInfo create() {
            return info;
        }
    }
}
