package com.allevan.android.goevent.gcframework.util;

import android.app.IntentService;
import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Base of the services that fetch data in the background. A caller may put a ResultReceiver in
 * the intent under STATUS_RECEIVER; the service then sends STATUS_RUNNING when it starts,
 * STATUS_FINISHED when done, or STATUS_ERROR with ERROR_* strings in the bundle.
 */
public abstract class GCSyncService extends IntentService {

    public static final String STATUS_RECEIVER = "com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER";

    public static final String ERROR_TITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE";
    public static final String ERROR_SUBTITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE";
    public static final String ERROR_DESCRIPTION = "com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION";
    public static final String ERROR_ID = "com.allevan.android.goevent.util.GCSyncService.ERROR_ID";

    public static final int STATUS_RUNNING = 0xBEEF;
    public static final int STATUS_FINISHED = 0xCAFE;
    public static final int STATUS_ERROR = 0xDEAD;

    /**
     * Java system property naming a stand-in for the app's servers, e.g. "http://127.0.0.1:8080".
     * When it is set, a request for https://HOST/PATH?QUERY goes to SERVER/HOST/PATH?QUERY
     * instead (see localUrl); unset, requests go where the app sends them.
     */
    public static final String SERVER_PROPERTY = "goevent.server";

    private static final long HTTP_CACHE_SIZE = 10L * 1024 * 1024;
    private static final long HTTP_TIMEOUT_SECONDS = 30;

    private static OkHttpClient httpClient;

    public GCSyncService(String name) {
        super(name);
    }

    protected OkHttpClient getHttpClient() {
        return getHttpClient(this);
    }

    /**
     * One client for the whole app, so that its connections and its disk cache (in the app's cache
     * dir) are shared. Its requests go through localUrl.
     */
    public static synchronized OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .cache(new Cache(new File(context.getApplicationContext().getCacheDir(), "http"), HTTP_CACHE_SIZE))
                    .connectTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        return chain.proceed(request.newBuilder().url(localUrl(request.url().toString())).build());
                    })
                    .build();
        }
        return httpClient;
    }

    /**
     * Where a request for url is sent: on the server named by SERVER_PROPERTY when it is set
     * (http and https addresses not already on it), else url itself.
     */
    public static String localUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null || url.startsWith(server)
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return server + "/" + url.substring(url.indexOf("://") + 3);
    }
}
