package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deezer links (https://www.deezer.com/[lang/]playlist/ID, album/ID, artist/ID[/top_track],
 * artist/ID/radio, radio/ID or radio-ID, and the same paths under deezer://www.deezer.com/) and
 * the Deezer API paths and answers that go with them.
 */
public class DeezerUtils {

	private static final Pattern DEEZER_URL = Pattern.compile("^(https?|deezer)://(www\\.)?deezer\\.com/.*", Pattern.CASE_INSENSITIVE);
	private static final Pattern PLAYLIST = Pattern.compile("/playlist/(\\d+)/?([?#].*)?$");
	private static final Pattern ALBUM = Pattern.compile("/album/(\\d+)/?([?#].*)?$");
	private static final Pattern TOP_ARTIST = Pattern.compile("/artist/(\\d+)(/top_track)?/?([?#].*)?$");
	private static final Pattern RADIO_ARTIST = Pattern.compile("/artist/(\\d+)/radio/?([?#].*)?$");
	private static final Pattern RADIO = Pattern.compile("/radio[/-](\\d+)/?([?#].*)?$");

	private static final String ME_PATH = "user/me";

	public static boolean isDeezerUrl(final String url) {
		return url != null && DEEZER_URL.matcher(url).matches();
	}

	public static boolean isPlaylistUrl(final String url) {
		return find(PLAYLIST, url) != null;
	}

	public static boolean isAlbumUrl(final String url) {
		return find(ALBUM, url) != null;
	}

	public static boolean isTopArtistUrl(final String url) {
		return find(TOP_ARTIST, url) != null;
	}

	public static boolean isRadioUrl(final String url) {
		return find(RADIO, url) != null;
	}

	public static boolean isRadioArtistUrl(final String url) {
		return find(RADIO_ARTIST, url) != null;
	}

	public static long getPlaylistId(final String url) {
		return Long.parseLong(find(PLAYLIST, url));
	}

	public static long getRadioId(final String url) {
		return Long.parseLong(find(RADIO, url));
	}

	public static String getDeezerMeUrl() {
		return ME_PATH;
	}

	/** The API path whose answer holds the tracks of the link; IllegalArgumentException for other links. */
	public static String getDeezerRequestFromUrl(final String url) {
		String id;
		if ((id = find(PLAYLIST, url)) != null) {
			return "playlist/" + id;
		} else if ((id = find(ALBUM, url)) != null) {
			return "album/" + id;
		} else if ((id = find(TOP_ARTIST, url)) != null) {
			return "artist/" + id + "/top";
		} else if ((id = find(RADIO_ARTIST, url)) != null) {
			return "artist/" + id + "/radio";
		} else if ((id = find(RADIO, url)) != null) {
			return "radio/" + id + "/tracks";
		}
		throw new IllegalArgumentException("Unsupported deezer url: " + url);
	}

	/** The API path of the object (playlist, album, artist or radio) whose picture is the link's cover. */
	public static String getDeezerCoverRequestFromUrl(final String url) {
		String id;
		if ((id = find(PLAYLIST, url)) != null) {
			return "playlist/" + id;
		} else if ((id = find(ALBUM, url)) != null) {
			return "album/" + id;
		} else if ((id = find(TOP_ARTIST, url)) != null || (id = find(RADIO_ARTIST, url)) != null) {
			return "artist/" + id;
		} else if ((id = find(RADIO, url)) != null) {
			return "radio/" + id;
		}
		throw new IllegalArgumentException("Unsupported deezer url: " + url);
	}

	/** The large picture of the answer to getDeezerCoverRequestFromUrl (an album's cover), "" if none. */
	public static String computeJSONForAlbumArt(final String url, final JSONObject json) {
		return json.optString(isAlbumUrl(url) ? "cover_big" : "picture_big", "");
	}

	/**
	 * Adds one item per track of the answer (tracks.data of a playlist or album, or data of a
	 * track list); an album's tracks take the album's title and cover.
	 */
	public static void computePlaylistJSONTracks(final Context context, final String url, final JSONObject json,
			final boolean isAlbum, final ArrayList<GOAudioTrackItem> playlist) throws JSONException {
		final JSONArray data = json.has("tracks") ? json.getJSONObject("tracks").getJSONArray("data") : json.getJSONArray("data");
		final GODeezer deezer = GODeezer.from(context);
		final boolean isDeezerLoggedIn = deezer != null && deezer.isSessionValid();

		for (int i = 0; i < data.length(); i++) {
			final JSONObject track = data.getJSONObject(i);
			final GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeDeezerPlaylist, url);
			item.setTrackId(track.optLong("id"));
			item.setTrackName(track.optString("title"));
			item.setShareURL(track.optString("link"));

			final JSONObject artist = track.optJSONObject("artist");
			if (artist != null) {
				item.setArtistName(artist.optString("name"));
				final String picture = artist.optString("picture");
				if (!TextUtils.isEmpty(picture)) {
					item.setArtistThumbnailURL(picture);
					item.setArtistImageURL(String.format(Locale.US, "%s?size=big", picture));
				}
			}

			final JSONObject album = isAlbum ? json : track.optJSONObject("album");
			if (album != null) {
				item.setAlbumId(album.optLong("id"));
				item.setAlbumName(album.optString("title"));
				final String cover = album.optString("cover");
				if (!TextUtils.isEmpty(cover)) {
					item.setAlbumThumbnailURL(cover);
					item.setAlbumImageURL(String.format(Locale.US, "%s?size=big", cover));
				}
			}

			// As for tracks handed in (DeezerService): a 30 s preview, the full length for a
			// logged-in user.
			final String preview = track.optString("preview");
			if (!TextUtils.isEmpty(preview)) {
				item.setTrackUrl(preview);
				item.setTrackDuration(30000);
			}
			if (isDeezerLoggedIn) {
				item.setTrackDuration(track.optLong("duration") * 1000);
			}
			playlist.add(item);
		}
	}

	/**
	 * The user of the answer to getDeezerMeUrl: status (0 free, 1 premium, 2 premium+), id,
	 * lastname, firstname, email and old (age in years from the birthday, 0 if unknown).
	 */
	public static Bundle computeJSONMe(final JSONObject json) throws JSONException {
		final Bundle values = new Bundle();
		values.putInt("status", json.getInt("status"));
		values.putString("id", json.getString("id"));
		values.putString("lastname", json.optString("lastname"));
		values.putString("firstname", json.optString("firstname"));
		values.putString("email", json.optString("email"));
		values.putInt("old", age(json.optString("birthday")));
		return values;
	}

	private static int age(final String birthday) {
		final Matcher matcher = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})$").matcher(birthday);
		if (!matcher.matches() || Integer.parseInt(matcher.group(1)) == 0) {
			return 0;
		}
		final Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(matcher.group(1));
		final int month = now.get(Calendar.MONTH) + 1;
		if (month < Integer.parseInt(matcher.group(2))
				|| (month == Integer.parseInt(matcher.group(2)) && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(matcher.group(3)))) {
			age--;
		}
		return age;
	}

	/** The id the pattern finds in a Deezer link, or null. */
	private static String find(final Pattern pattern, final String url) {
		if (!isDeezerUrl(url)) {
			return null;
		}
		final Matcher matcher = pattern.matcher(url);
		return matcher.find() ? matcher.group(1) : null;
	}
}
