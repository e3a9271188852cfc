/*
 * Thin front over a TinkEncryptionManager that encrypts and decrypts text and detects encrypted
 * text. The open methods let subclasses swap the scheme. The two-argument overloads send the call
 * to another Encrypter instead of this one.
 */
package com.allevan.android.goevent.goframework.security

import android.content.Context

open class Encrypter(context: Context) {

    private var encryptionManager: EncryptionManager = TinkEncryptionManager(context)

    open fun encryptText(text: String?): String? {
        return encryptionManager.encryptText(text)
    }

    open fun decryptText(text: String?): String? {
        return encryptionManager.decryptText(text)
    }

    fun isEncrypted(key: String): Boolean {
        return encryptionManager.isEncryptedText(key)
    }

    /**
     * Ignores this instance's manager and uses the given Encrypter's own encryptText.
     */
    fun encryptText(text: String?, nonStandardEncryption: Encrypter): String? {
        return nonStandardEncryption.encryptText(text)
    }

    fun decryptText(text: String?, nonStandardEncryption: Encrypter): String? {
        return nonStandardEncryption.decryptText(text)
    }

}
