/*
 * Turns listen.tidal.com links into Tidal API request URLs. getType classes a link as ALBUM or
 * ARTIST by regex and returns null otherwise, so it never produces GENERAL. resolveUrl then takes
 * the link's last run of digits as the id and adds the country code of the device locale.
 * getTrackUrl builds a single track request that carries the constant token.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal

import android.content.Context
import android.os.Build

class TidalUtils {
    enum class TidalUrl {
        GENERAL {
            override fun pattern(): Regex = ".*/listen.tidal.com/.*".toRegex()
            override fun urlPath(): String = ""
        },
        ALBUM {
            // matches needs the whole string to fit, so a link with a trailing slash or a query
            // string after the id is not classed as an album; the artist pattern works the same
            // way.
            override fun pattern(): Regex = ".*/listen.tidal.com/album/[0-9]*$".toRegex()
            override fun urlPath(): String = "album"
        },
        ARTIST {
            override fun pattern(): Regex = ".*/listen.tidal.com/artist/[0-9]*$".toRegex()
            override fun urlPath(): String = "songs"
        };

        abstract fun pattern(): Regex
        abstract fun urlPath(): String
    }

    private fun lastNumber(s: String) = "[0-9]+".toRegex().findAll(s).last().value

    fun getTrackUrl(id: Int): String {
        return "${TIDAL_BASE_HOST}tracks/$id/urlprepaywall?assetpresentation=FULL&audioquality=HI_RES&token=$TIDAL_TOKEN"
    }

    fun getType(url: String): TidalUrl? = when {
        TidalUrl.ALBUM.pattern().matches(url) -> TidalUrl.ALBUM
        TidalUrl.ARTIST.pattern().matches(url) -> TidalUrl.ARTIST
        else -> null
    }

    fun resolveUrl(context: Context, url: String, type: TidalUrl): String {
        val countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0].country
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale.country
        }
        val id = lastNumber(url)
        val rootUrl = when (type) {
            TidalUrl.ALBUM -> "albums/$id/tracks/"
            TidalUrl.ARTIST -> "artists/$id/toptracks"
            else -> ""
        }
        val queryProperties = "?countryCode=${countryCode}"
        return "$TIDAL_BASE_HOST$rootUrl$queryProperties"
    }

    companion object {
        const val TIDAL_BASE_HOST = "https://api.tidal.com/v1/"
        const val TIDAL_TOKEN = "YOUR_TIDAL_TOKEN"
    }
}
