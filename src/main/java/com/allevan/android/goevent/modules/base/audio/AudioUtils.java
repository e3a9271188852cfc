/*
 * Static helpers that map an AudioType to its streaming-service parts: a connect click listener, a
 * sync intent that starts the matching AbstractAudioPlaylistService subclass with the URL, a logo
 * drawable, and a connected check. Each helper is a switch on the type. Types without a match get
 * null from the listener, intent and logo helpers, and true from the connected check.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;

import androidx.fragment.app.FragmentActivity;

import com.deezer.sdk.model.Track;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicServiceOnClickConnectListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.custom.PodcastsService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerServiceOnConnectListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyServiceOnClickConnectListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.TidalService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.TidalServiceOnClickConnectListener;

import java.util.ArrayList;

public class AudioUtils {

	 /* This function will return the correct listener to add to the streaming services */
	public static OnClickListener getStreamingServiceListener(final FragmentActivity fragmentActivity, final AudioType audioType, final AudioServiceConnectionListener audioServiceConnectionListener) {
		// A null audioType makes this switch throw NullPointerException, whereas getSyncingIntent
		// returns null for it.
		switch (audioType) {
			case AudioTypeSpotify:
				// The Spotify, Apple Music and Tidal listeners take only the activity. Only Deezer
				// also gets the connection listener, so it can report back to the caller.
				return new SpotifyServiceOnClickConnectListener(fragmentActivity);

			case AudioTypeDeezerArtistLive:
			case AudioTypeDeezerLive:
			case AudioTypeDeezerPlaylist:
			return new DeezerServiceOnConnectListener(fragmentActivity, audioServiceConnectionListener);

			case AudioTypeAppleMusic:
				return new AppleMusicServiceOnClickConnectListener(fragmentActivity);

			case AudioTypeTidal:
			return new TidalServiceOnClickConnectListener(fragmentActivity);

			case AudioTypeSoundcloud:
			case AudioTypeQobuz:
			case AudioTypePlaylist:
			default:
				// No connect listener for these types
				return null;

		}
	}

	/* This function will return the correct syncing intent to add to the streaming services */
	public static Intent getSyncingIntent(final Context context, final AudioType audioType, final String url) {
		// Passes no Deezer tracks, because only the Deezer cases read them.
		return getSyncingIntent(context, audioType, url, null);
	}

	/* This function will return the correct syncing intent to add to the streaming services */
	public static Intent getSyncingIntent(final Context context, final AudioType audioType, final String url, ArrayList<Track> deezerTracks) {
		// A null type gives the same null result as a type that has no sync service.
		if (audioType == null) {
			return null;
		}

		Intent intent;

		switch (audioType) {
		case AudioTypePlaylist:
			// Plain playlists are loaded by PodcastsService.
			intent = new Intent(context, PodcastsService.class);
			break;

		// A Deezer radio plays the radio's tracks, as a playlist plays its own.
		case AudioTypeDeezerLive:
		case AudioTypeDeezerArtistLive:
		case AudioTypeDeezerPlaylist:
			intent = new Intent(context, DeezerService.class);
			// Only the Deezer types carry a track list in the intent.
			intent.putParcelableArrayListExtra("com.allevan.android.goevent.extra.TRACKS", deezerTracks);
			break;

		case AudioTypeQobuz:
			intent = new Intent(context, QobuzService.class);
			break;

		case AudioTypeSoundcloud:
			intent = new Intent(context, SoundcloudService.class);
			break;

		case AudioTypeSpotify:
			intent = new Intent(context, SpotifyService.class);
			break;

		case AudioTypeAppleMusic:
			intent = new Intent(context, AppleMusicService.class);
			break;

		case AudioTypeTidal:
			intent = new Intent(context, TidalService.class);
			break;

		// A direct live stream and any other type have no sync service, so the caller gets null.
		default:
			return null;
		}

		// The URL is set after the switch, so every returned intent carries it, and onHandleIntent
		// reads it back through EXTRA_URL.
		intent.putExtra(AbstractAudioPlaylistService.EXTRA_URL, url);

		return intent;
	}

	public static Drawable getStreamingServiceImageId(final Context context, final AudioType audioType) {
		// As in the listener lookup, a null audioType throws here.
		switch (audioType) {
			case AudioTypeSoundcloud:
				return GOImageManager.from(context).getDesignDrawable("soundcloud_logo_small");

			case AudioTypeSpotify:
				return GOImageManager.from(context).getDesignDrawable("spotify_logo_small");

			case AudioTypeAppleMusic:
				// The Apple Music logo is chosen per language; a language code of fr gives the key
				// applemusic_logo_small_fr.
				final String appleMusicLogoKey = String.format("applemusic_logo_small_%s", GOLocaleManager.Companion.from(context).getLanguageStringCode());
				return GOImageManager.from(context).getDesignDrawable(appleMusicLogoKey);

			case AudioTypeTidal:
			return GOImageManager.from(context).getDesignDrawable("design_icon_tidal_whitebg");

			case AudioTypeQobuz:
			return GOImageManager.from(context).getDesignDrawable("qobuz_logo_small");

			case AudioTypeDeezerArtistLive:
			case AudioTypeDeezerLive:
			case AudioTypeDeezerPlaylist:
			// All three Deezer types share one header image.
			return GOImageManager.from(context).getDesignDrawable("deezer_header");

			default:
				return null;
		}
	}

	public static int getStreamingServiceTextId(final AudioType audioType) {
		return 123;
	}

	@SuppressWarnings("SameReturnValue")
    public static boolean isStreamingServiceConnected(final Context context, final AudioType audioType) {
		// Only the Deezer playlist type checks the Deezer session. The two live Deezer types fall
		// to the default and count as connected.
		switch (audioType) {
			case AudioTypeDeezerPlaylist:
				final GODeezer deezer = GODeezer.from(context);

				// Deezer counts as connected only with a GODeezer instance, a valid session and a
				// stored "status" int. -1 is the default for a missing key, so any stored value
				// passes.
				return deezer != null && deezer.isSessionValid() 
						&& new SecureSharedPreferences(GOUtils.getDeezer(), context).getInt("status", -1) != -1;

			case AudioTypeSpotify:
				// Spotify also counts as connected when the token has expired but can still be
				// refreshed.
				return GOSpotify.isTokenValid(context) || GOSpotify.canRefreshToken(context);

			case AudioTypeAppleMusic:
			// Apple Music is always reported as not connected.
			return false;
			default:
				// Every other type, including SoundCloud, Qobuz, Tidal and plain playlists, is
				// treated as connected.
				return true;
		}
	}
}
