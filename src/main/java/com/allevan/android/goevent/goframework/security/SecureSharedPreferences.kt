/*
 * Wraps a SharedPreferences file so that keys and values are stored in encrypted form, and exposes
 * it both as SharedPreferences and as a PreferenceDataStore. Every typed value is written as an
 * encrypted string under an encrypted key, with string sets stored as sets of encrypted strings.
 * The getters decrypt that text and parse it back. Each getter first calls
 * migrateUnencryptedValue, which rewrites an entry still kept under its plain key into encrypted
 * form, so plain data is converted on first read. Writes go through the inner Editor, which wraps
 * the platform editor and takes effect on apply or commit.
 */
package com.allevan.android.goevent.goframework.security

import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils

import androidx.preference.PreferenceDataStore

class SecureSharedPreferences(private val prefFileName: String, context: Context) : PreferenceDataStore(), SharedPreferences {

    private val sharedPreferences: SharedPreferences = openPreferences(context)
    private val encrypter: Encrypter = Encrypter(context)

    private fun openPreferences(context: Context): SharedPreferences {
        // An empty prefFileName selects the app's default preferences file instead of a named
        // private one.
        return if (TextUtils.isEmpty(prefFileName)) {
            PreferenceManager.getDefaultSharedPreferences(context)
        } else {
            context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
        }
    }

    override fun contains(key: String): Boolean {
        // The lookup only finds the entry if encryptText maps the same key to the same text on
        // every call, since the stored key is its encrypted form.
        val encryptedKey = encrypter.encryptText(key)
        return sharedPreferences.contains(encryptedKey)
    }

    /**
     * Builds a new map keyed by decrypted keys with every value as decrypted text, so typed values
     * come back as strings such as "true" or "12".
     */
    override fun getAll(): Map<String, *> {
        val rawEntries  = sharedPreferences.all

        val decrypted  = HashMap<String, String>(rawEntries.size)

        var key: String
        var value: Any?
        for (mutableEntry in rawEntries.entries) {
            key = mutableEntry.key
            value = mutableEntry.value


            try {
                val decryptedKey = encrypter.decryptText(key)
                // A stored string set fails the String cast and goes to the catch; an entry whose
                // key or value decrypts to null is left out.
                val encryptedValue = encrypter.decryptText(value as String)

                if (encryptedValue != null && decryptedKey != null) {
                    decrypted[decryptedKey] = encryptedValue
                }
            } catch (e: Exception) {
                // On any failure the raw stored key is kept and the value is turned into text with
                // toString.
                decrypted[key] = value.toString()
            }

        }

        return decrypted
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        // The plain-key entry is rewritten first so that the encrypted lookup below can find it;
        // apply updates the in-memory map at once, so the read sees the new entry.
        migrateUnencryptedValue(key, defValue)

        val encryptedValue = sharedPreferences.getString(encrypter.encryptText(key), null)
        if (encryptedValue != null) {
            try {
                val decryptedValue = encrypter.decryptText(encryptedValue)
                // toBoolean never throws: any text other than "true", ignoring case, gives false,
                // and a null decryption gives defValue.
                return decryptedValue?.toBoolean() ?: defValue
            } catch (nfe: NumberFormatException) {
                throw ClassCastException(nfe.message)
            }
        }

        return defValue
    }

    override fun getFloat(key: String, defValue: Float): Float {
        migrateUnencryptedValue(key, defValue)

        val encryptedValue = sharedPreferences.getString(encrypter.encryptText(key), null)
        if (encryptedValue != null) {
            try {
                val decryptedValue = encrypter.decryptText(encryptedValue)
                return decryptedValue?.toFloat() ?: defValue
            } catch (nfe: NumberFormatException) {
                // Text that does not parse is reported as ClassCastException, which is the
                // exception SharedPreferences getters throw for a value of the wrong type.
                throw ClassCastException(nfe.message)
            }
        }

        return defValue
    }

    override fun getInt(key: String, defValue: Int): Int {
        migrateUnencryptedValue(key, defValue)

        val encryptedValue = sharedPreferences.getString(encrypter.encryptText(key), null)
        if (encryptedValue != null) {
            try {
                val decryptedValue = encrypter.decryptText(encryptedValue)
                // For example, a stored "12" returns 12, while "12.5" raises NumberFormatException
                // and so a ClassCastException.
                return decryptedValue?.toInt() ?: defValue
            } catch (nfe: NumberFormatException) {
                throw ClassCastException(nfe.message)
            }
        }

        return defValue
    }

    override fun getLong(key: String, defValue: Long): Long {
        migrateUnencryptedValue(key, defValue)

        val encryptedValue = sharedPreferences.getString(encrypter.encryptText(key), null)
        if (encryptedValue != null) {
            try {
                val decryptedValue = encrypter.decryptText(encryptedValue)
                return decryptedValue?.toLong() ?: defValue
            } catch (nfe: NumberFormatException) {
                throw ClassCastException(nfe.message)
            }
        }

        return defValue
    }

    override fun getString(key: String, defValue: String?): String? {
        migrateUnencryptedValue(key, defValue)

        val decodedKey = encrypter.encryptText(key)
        val encryptedValue = sharedPreferences.getString(decodedKey, null)
        // Decryption runs even when nothing is stored; its result is used only if an entry was
        // found.
        val decryptedValue = encrypter.decryptText(encryptedValue)



        return if (encryptedValue != null) decryptedValue else defValue
    }

    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? {
        migrateUnencryptedValue(key, defValues)

        val encryptedKey = encrypter.encryptText(key)
        val encryptedSet = sharedPreferences.getStringSet(encryptedKey, null)
        // defValues is returned only when no set is stored; a stored empty set gives an empty set,
        // and elements that decrypt to null are skipped.
        var decryptedSet = defValues

        if (encryptedSet != null) {
            val set = HashSet<String>(encryptedSet.size)
            decryptedSet = set
            for (encryptedValue in encryptedSet) {
                val decryptedValue = encrypter.decryptText(encryptedValue)
                decryptedValue?.let { set.add(it) }
            }
        }

        return decryptedSet
    }

    override fun putBoolean(key: String, value: Boolean) {
        // Each put builds its own Editor and applies it right away, so the write is not batched
        // with other changes.
        edit().putBoolean(key, value).apply()
    }

    override fun putFloat(key: String, value: Float) {
        edit().putFloat(key, value).apply()
    }

    override fun putInt(key: String, value: Int) {
        edit().putInt(key, value).apply()
    }

    override fun putLong(key: String, value: Long) {
        edit().putLong(key, value).apply()
    }

    override fun putString(key: String, value: String?) {
        edit().putString(key, value).apply()
    }

    override fun putStringSet(key: String, values: Set<String>?) {
        edit().putStringSet(key, values).apply()
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // Listeners see changes to the underlying file, so the keys they receive are the encrypted
        // forms.
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    override fun edit(): SharedPreferences.Editor {
        // Each call creates a new Editor with its own platform editor, and its changes are stored
        // only after apply or commit on that same instance.
        return Editor()
    }

    fun encryptKey(key: String): String? {
        return encrypter.encryptText(key)
    }

    fun decryptKey(key: String): String? {
        return encrypter.decryptText(key)
    }

    private fun isUnencryptedKey(key: String): Boolean {
        // True only when the key is stored exactly as given and is not itself encrypted text,
        // meaning an entry left in plain form.
        return sharedPreferences.contains(key) && !encrypter.isEncrypted(key)
    }

    // Moves a value stored under a plain key to its encrypted form.
    private fun migrateUnencryptedValue(key: String, defaultValue: Any?) {
        // Returns at once when the key is absent or already encrypted, so once an entry has been
        // migrated, later reads skip this work.
        if (!isUnencryptedKey(key))
            return

        // The type of defaultValue decides how the plain value is read. With a null default or an
        // unlisted type, the plain value is taken as it is stored.
        var existingValue: Any?
        existingValue = when (defaultValue) {
            is Boolean -> {
                // If the stored plain value has a different type from the default, the platform
                // getter throws ClassCastException.
                sharedPreferences.getBoolean(key, defaultValue)
            }
            is String -> {
                sharedPreferences.getString(key, defaultValue)
            }
            is Float -> {
                sharedPreferences.getFloat(key, defaultValue)
            }
            is Long -> {
                sharedPreferences.getLong(key, defaultValue)
            }
            is Int -> {
                sharedPreferences.getInt(key, defaultValue)
            }
            is MutableSet<*> -> {
                sharedPreferences.getStringSet(key, defaultValue as MutableSet<String>?)
            }
            else -> sharedPreferences.all[key]
        }

        val editor = edit() as Editor
        // The plain entry is removed and the encrypted one is written on the same editor, so both
        // changes land in one apply; e.g. a plain "count" = 3 read through getInt becomes
        // encrypted "3" under the encrypted key.
        editor.removeUnencrypted(key)
        when (existingValue) {
            is Boolean -> editor.putBoolean(key, existingValue)
            is String -> editor.putString(key, existingValue)
            is Float -> editor.putFloat(key, existingValue)
            is Long -> editor.putLong(key, existingValue)
            is Int -> editor.putInt(key, existingValue)
            is MutableSet<*> -> editor.putStringSet(key, existingValue as MutableSet<String>)
        }

        editor.apply()

    }

    /**
     * Inner so that it shares the outer file and encrypter; every put stores encrypted text under
     * the encrypted key whatever the value type, and the outer getters parse that text back.
     */
    inner class Editor : SharedPreferences.Editor {

        private val delegate: SharedPreferences.Editor? = sharedPreferences.edit()

        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
            val encryptedKey = encryptKey(key)
            // Booleans and numbers are turned into text and stored with putString, which is why
            // the outer getters read them with getString.
            val encryptedValue = encrypter.encryptText(java.lang.Boolean.toString(value))
            delegate?.putString(encryptedKey, encryptedValue)
            return this
        }

        override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
            val encryptedKey = encryptKey(key)
            val encryptedValue = encrypter.encryptText(java.lang.Float.toString(value))
            delegate?.putString(encryptedKey, encryptedValue)
            return this
        }

        override fun putInt(key: String, value: Int): SharedPreferences.Editor {
            val encryptedKey = encryptKey(key)
            val encryptedValue = encrypter.encryptText(Integer.toString(value))
            delegate?.putString(encryptedKey, encryptedValue)
            return this
        }

        override fun putLong(key: String, value: Long): SharedPreferences.Editor {
            val encryptedKey = encryptKey(key)
            val encryptedValue = encrypter.encryptText(java.lang.Long.toString(value))
            delegate?.putString(encryptedKey, encryptedValue)
            return this
        }

        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            val encryptedKey = encryptKey(key)
            val encryptedValue = encrypter.encryptText(value)
            delegate?.putString(encryptedKey, encryptedValue)
            return this
        }

        @TargetApi(11)
        override fun putStringSet(key: String, values: Set<String>): SharedPreferences.Editor {
            val encryptedSet = HashSet<String>(values.size)
            for (value in values) {
                val encryptedValue = encrypter.encryptText(value)
                // Each element is encrypted on its own, and an element whose encryption returns
                // null is left out of the stored set.
                encryptedValue?.let { encryptedSet.add(it) }
            }

            val encryptedKey = encryptKey(key)
            delegate?.putStringSet(encryptedKey, encryptedSet)

            return this
        }

        override fun remove(key: String): SharedPreferences.Editor {
            val encryptedKey = encryptKey(key)
            delegate?.remove(encryptedKey)
            return this
        }

        override fun clear(): SharedPreferences.Editor {
            // Clears the whole underlying file, including any entries not written through this
            // class.
            delegate?.clear()
            return this
        }

        override fun commit(): Boolean {
            // Reports false when there is no platform editor to commit.
            return delegate?.commit() ?: false
        }

        override fun apply() {
            delegate?.apply()
        }

        fun removeUnencrypted(key: String): SharedPreferences.Editor {
            // Removes the entry by its raw key, unlike remove; migration uses this to drop the
            // plain entry.
            delegate?.remove(key)
            return this
        }

        fun putUnencryptedString(key: String, value: String): SharedPreferences.Editor {
            val encryptedKey = encryptKey(key)
            // Only the key is encrypted and the value is stored as given, so getString will pass
            // it through decryptText when it is read back.
            delegate?.putString(encryptedKey, value)
            return this
        }

    }

}
