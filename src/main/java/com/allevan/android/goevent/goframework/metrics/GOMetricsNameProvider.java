package com.allevan.android.goevent.goframework.metrics;

/**
 * A screen that has a view name for the metrics, e.g. "/settings".
 */
public interface GOMetricsNameProvider {

    String getMetricsViewName();
}
