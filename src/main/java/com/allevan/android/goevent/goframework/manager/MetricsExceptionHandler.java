package com.allevan.android.goevent.goframework.manager;

/**
 * Sends an uncaught exception as a fatal exception metric, then hands it to the previous handler.
 */
final class MetricsExceptionHandler implements Thread.UncaughtExceptionHandler {
    final GOMetricsManager metricsManager;
    final Thread.UncaughtExceptionHandler previousHandler;

    MetricsExceptionHandler(GOMetricsManager metricsManager, Thread.UncaughtExceptionHandler previousHandler) {
        this.metricsManager = metricsManager;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        metricsManager.sendException(thread.getName() + ": " + throwable, true);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
