package com.allevan.android.goevent.goframework.metrics;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the view metrics of the pages a container shows (e.g. the tabs of the right menu). A page
 * is registered while it exists; only registered pages send their view.
 */
public class GOMetricsComponent {

    private final Context context;

    private final List<GOMetricsNameProvider> providers = new ArrayList<>();

    public GOMetricsComponent(Context context) {
        this.context = context;
    }

    public void actAsMetricsNameProvider(GOMetricsNameProvider provider) {
        if (!providers.contains(provider)) {
            providers.add(provider);
        }
    }

    public void removeMetricsProvider(GOMetricsNameProvider provider) {
        providers.remove(provider);
    }

    public void sendViewMetric(GOMetricsNameProvider provider) {
        if (providers.contains(provider)) {
            String viewName = provider.getMetricsViewName();
            if (viewName != null && !"NO_ANALYTICS".equals(viewName)) {
                GOMetricsManager.from(context).sendView(viewName);
            }
        }
    }

    /**
     * Sends the view of every registered provider (a GOFragment's component holds the fragment
     * alone), except a provider named "NO_ANALYTICS".
     */
    public void sendViewMetric() {
        for (GOMetricsNameProvider provider : providers) {
            String viewName = provider.getMetricsViewName();
            if (viewName != null && !"NO_ANALYTICS".equals(viewName)) {
                GOMetricsManager.from(context).sendView(viewName);
            }
        }
    }
}
