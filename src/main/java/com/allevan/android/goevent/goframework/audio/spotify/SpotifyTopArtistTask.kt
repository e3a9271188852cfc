/*
 * Top-artist request fixed to twenty items over the medium time range.
 */
package com.allevan.android.goevent.goframework.audio.spotify

import android.content.Context

import java.lang.ref.WeakReference

open class SpotifyTopArtistTask(override val context: WeakReference<Context>) :
    SpotifyTopTask(context, "artists", 20, "medium_term")
