package com.allevan.android.goevent.goframework.security

import android.content.Context
import android.util.Base64

import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.daead.DeterministicAeadConfig
import com.google.crypto.tink.daead.DeterministicAeadKeyTemplates
import com.google.crypto.tink.integration.android.AndroidKeysetManager

import java.security.GeneralSecurityException

/**
 * Deterministic AES-SIV encryption (Tink), as Base64 text without line breaks. The keyset is made
 * on first use and kept in its own preferences file, in clear: the Android Keystore is not used.
 */
class TinkEncryptionManager(context: Context) : EncryptionManager {

    private val deterministicAead: DeterministicAead = getDeterministicAead(context)

    override fun encryptText(text: String?): String? {
        // Text this manager encrypted stays as it is, so a key encrypted by the caller (the settings
        // screen's preference keys) is not encrypted twice by SecureSharedPreferences.
        if (text == null || isEncryptedText(text)) {
            return text
        }
        val cipherText = deterministicAead.encryptDeterministically(text.toByteArray(Charsets.UTF_8), ASSOCIATED_DATA)
        return Base64.encodeToString(cipherText, Base64.NO_WRAP)
    }

    override fun decryptText(text: String?): String? {
        if (text == null) {
            return null
        }
        // Text that is not Base64 throws IllegalArgumentException, other text GeneralSecurityException.
        val plainText = deterministicAead.decryptDeterministically(Base64.decode(text, Base64.NO_WRAP), ASSOCIATED_DATA)
        return String(plainText, Charsets.UTF_8)
    }

    override fun isEncryptedText(text: String): Boolean {
        return try {
            decryptText(text)
            true
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: GeneralSecurityException) {
            false
        }
    }

    companion object {
        private const val KEYSET_NAME = "goevent_keyset"
        private const val KEYSET_PREFS = "goevent_keyset_prefs"
        private val ASSOCIATED_DATA = ByteArray(0)

        private var sharedAead: DeterministicAead? = null

        /**
         * One keyset for the whole process, so that two stores opened at first launch do not each
         * make their own key.
         */
        @Synchronized
        private fun getDeterministicAead(context: Context): DeterministicAead {
            return sharedAead ?: run {
                DeterministicAeadConfig.register()
                val keysetHandle = AndroidKeysetManager.Builder()
                        .withSharedPref(context.applicationContext, KEYSET_NAME, KEYSET_PREFS)
                        .withKeyTemplate(DeterministicAeadKeyTemplates.AES256_SIV)
                        .build()
                        .keysetHandle
                val aead = keysetHandle.getPrimitive(DeterministicAead::class.java)
                sharedAead = aead
                aead
            }
        }
    }
}
