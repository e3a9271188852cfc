package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.content.SharedPreferences
import com.allevan.android.goevent.BuildConfig
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import java.util.Locale

/**
 * The language of the app's content: an index into BuildConfig.LANGUAGE_CODE, chosen by the user
 * or, until then, the OS language when the app has it (else the first language).
 */
class GOLocaleManager private constructor(context: Context) : GOManager {

    private val preferences: SharedPreferences = SecureSharedPreferences(GOUtils.SHARED_PREFS, context)

    /** Index of the current language in BuildConfig.LANGUAGE_CODE. */
    var language: Int = readLanguage()
        private set

    /** Code of the current language, e.g. "en". */
    val languageStringCode: String
        get() = BuildConfig.LANGUAGE_CODE[language]

    val locale: Locale
        get() = Locale(languageStringCode)

    /** Number of languages the app has. */
    val langSize: Int
        get() = BuildConfig.LANGUAGE_CODE.size

    fun setPreferredLanguage(index: Int) {
        language = index
        preferences.edit().putInt(GOUtils.getLanguage(), language).apply()
    }

    fun setPreferredLanguageToOSLocale() {
        setPreferredLanguage(osLanguageIndex())
    }

    override fun flush(context: Context) {
        language = readLanguage()
    }

    private fun readLanguage(): Int {
        val stored = preferences.getInt(GOUtils.getLanguage(), -1)
        return if (stored in 0 until langSize) stored else osLanguageIndex()
    }

    companion object {
        private var instance: GOLocaleManager? = null

        fun from(context: Context): GOLocaleManager {
            return instance ?: GOLocaleManager(context.applicationContext ?: context).also { instance = it }
        }

        /** The OS locale, whatever language the app shows. */
        fun getDefaultLocale(): Locale = Locale.getDefault()

        private fun osLanguageIndex(): Int {
            val index = BuildConfig.LANGUAGE_CODE.indexOf(getDefaultLocale().language)
            return if (index >= 0) index else 0
        }
    }
}
