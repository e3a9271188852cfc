package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Turns web content into a page for a WebView, off the main thread: an address (http, https,
 * file) is read first; an HTML fragment (or a read page that is not a whole document) is put into
 * a page in the app's background and text colours.
 */
public final class GCHtmlUtils {

    public interface OnPrepareWebContentListener {
        /**
         * Called on the main thread with the page, or null when the address could not be read.
         */
        void onWebContentPrepared(String content);
    }

    private static final Pattern ADDRESS = Pattern.compile("^(https?|file)://.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern WHOLE_DOCUMENT = Pattern.compile("<html[\\s>]", Pattern.CASE_INSENSITIVE);

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>body{margin:16px;background-color:%1$s;color:%2$s;font-family:sans-serif;}"
            + "a{color:%2$s;}img{max-width:100%%;}</style></head><body>%3$s</body></html>";

    private GCHtmlUtils() {
    }

    public static void startPreparingWebContent(Context context, String content, OnPrepareWebContentListener listener) {
        GOColorManager colorManager = GOColorManager.from(context);
        String background = cssColor(colorManager.getColor("application_general_background"));
        String text = cssColor(colorManager.getColor("text"));
        Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String page = prepare(content, background, text);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWebContentPrepared(page);
                    }
                });
            }
        }, "GCHtmlUtils").start();
    }

    static String prepare(String content, String background, String text) {
        String html = content != null ? content : "";
        if (ADDRESS.matcher(html.trim()).matches()) {
            try {
                html = read(html.trim());
            } catch (IOException e) {
                return null;
            }
        }
        if (WHOLE_DOCUMENT.matcher(html).find()) {
            return html;
        }
        return String.format(Locale.US, PAGE, background, text, html);
    }

    private static String read(String address) throws IOException {
        return GOFileUtils.readText(new URL(GCSyncService.localUrl(address)).openStream());
    }

    private static String cssColor(int color) {
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }
}
