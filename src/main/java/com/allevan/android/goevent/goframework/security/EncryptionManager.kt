package com.allevan.android.goevent.goframework.security

/**
 * Encrypts and decrypts preference keys and values as text. The same input must always give the
 * same output, because encrypted keys are looked up again. A null text gives null.
 */
interface EncryptionManager {

    fun encryptText(text: String?): String?

    /**
     * Throws when the text is not something this manager encrypted.
     */
    fun decryptText(text: String?): String?

    fun isEncryptedText(text: String): Boolean
}
