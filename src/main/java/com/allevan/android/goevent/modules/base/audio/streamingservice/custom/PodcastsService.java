/*
 * Playlist service that downloads a podcast feed over HTTP and turns it into track items. It runs
 * a blocking OkHttp call with the base class's client and fails on any non-2xx status. The
 * response stream then goes to PodcastsHandler, together with the playlist URL and a content
 * resolver.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.custom;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;

import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PodcastsService extends AbstractAudioPlaylistService {

    private final static String TAG = PodcastsService.class.getSimpleName();

    public PodcastsService() {
        super(TAG);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String playlistURL) throws Exception {
        Request request = new Request.Builder().url(playlistURL).build();
        OkHttpClient client = getHttpClient();
        // execute() blocks until the response arrives, so this method must run off the main
        // thread.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new RuntimeException(
                    "Http error " + response.code() + " " + response.message());
        }
        ResponseBody body = response.body();
        InputStream inputStream = body.byteStream();
        PodcastsHandler podcastsPlaylistHandler = new PodcastsHandler();
        ArrayList<GOAudioTrackItem> tracks;
        try {
            tracks = podcastsPlaylistHandler.parseAndGet(playlistURL,
                    inputStream, getContentResolver());
        } finally {
            // The body is closed in finally, so the connection is released even when parsing
            // throws.
            body.close();
        }
        return tracks;
    }
}
