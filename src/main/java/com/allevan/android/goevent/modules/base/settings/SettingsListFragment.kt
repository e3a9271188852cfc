/*
 * Builds the app's settings screen from the settings XML, backed by a SecureSharedPreferences
 * store whose keys are kept encrypted. Right after inflation every key and dependency in the tree
 * is encrypted, and findPreference is overridden to encrypt its argument, so callers keep using
 * cleartext resource keys. onCreatePreferences runs a fixed series of setup steps. Together they
 * localize titles through GOTextManager, fill list entries, load current values, and drop rows or
 * whole categories that don't apply. While resumed, the fragment listens to the main store and the
 * messaging store. onSharedPreferenceChanged decrypts the changed key, copies the new value into
 * the key the rest of the app reads, and sends a metrics event.
 */
package com.allevan.android.goevent.modules.base.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import com.google.firebase.iid.FirebaseInstanceId
import com.allevan.android.goevent.BuildConfig
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify
import com.allevan.android.goevent.goframework.facebook.GOFacebook
import com.allevan.android.goevent.goframework.firebase.messaging.GOMessagingRegistrationService
import com.allevan.android.goevent.goframework.firebase.messaging.MessagingRegistrationHelper
import com.allevan.android.goevent.goframework.manager.GOAlertManager
import com.allevan.android.goevent.goframework.manager.GOColocatorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUserSession
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import java.util.Locale

/**
 * A [PreferenceFragmentCompat] that contains the settings
 */
class SettingsListFragment : PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener,
        GOFacebook.FacebookUserListener,
        GOMetricsNameProvider {

    // Managers
    lateinit var textManager: GOTextManager

    /**
     * Null when the fragment has no context at creation. Most uses go through ?. and quietly do
     * nothing then, but findPreference dereferences it with !!.
     */
    private var securePreferences: SecureSharedPreferences? = null
    /**
     * Fallback used for the sound and vibration switches when the store holds no value yet.
     */
    private var defaultOn = true

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This is the same store installed as the preference data store below, so switch and list
        // writes made by the preference library land here and reach onSharedPreferenceChanged.
        securePreferences = context?.let { SecureSharedPreferences("goevent", it) }
        textManager = GOTextManager.from(context)
        // Set before inflating so the preferences created by setPreferencesFromResource read and
        // write this store instead of the default SharedPreferences.
        preferenceManager.preferenceDataStore = securePreferences

        setPreferencesFromResource(R.xml.settings, rootKey)

        // Encrypt all preference keys
        encryptPreferenceKeys(preferenceScreen)
        // The call above encrypted only the root screen's key; this walks every descendant. It
        // must run before any setup step, because findPreference encrypts its argument and would
        // no longer match cleartext keys.
        encryptGroupKeys(preferenceScreen)

        // Order matters: the Deezer, Facebook and Spotify steps may each remove an account row,
        // and only the Spotify step then checks whether the account category is empty.
        setupLanguagePreference()
        setupSoundPreference()
        setupAccountCategory()
        setupFavoritesReminder()
        setupDeezerPreference()
        setupFacebookPreference()
        setupSpotifyPreference()
        setupNotificationPreferences()
        setupMetricsCategory()
        setupMetricsPreference()
        setupColocatorPreference()
        setupPrivacyPolicyPreference()
        setupLnePreferences()
        setupJourneyShowsPreference()
        setupAboutPreferences()
    }

    /**
     * Pairs with the registerUserListener call in setupFacebookPreference, so disconnection
     * callbacks stop once the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        GOFacebook.from(context).unregisterUserListener(this)
    }

    /**
     * The home/up button closes the hosting activity; any other item returns false so other
     * handlers still get it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item?.itemId == android.R.id.home) {
            activity?.finish()

            return true
        }

        return false
    }

    /**
     * Mirrors onResume so neither store delivers change callbacks while the screen is paused.
     */
    override fun onPause() {
        super.onPause()

        securePreferences?.unregisterOnSharedPreferenceChangeListener(this)

        context?.let {
            SecureSharedPreferences(GOUtils.getMessagingPrefs(),
                    it).unregisterOnSharedPreferenceChangeListener(this)
        }
    }

    /**
     * Refreshes the notification switch first, since the registration state may have changed while
     * the screen was paused.
     */
    override fun onResume() {
        super.onResume()

        updateNotificationState()

        securePreferences?.registerOnSharedPreferenceChangeListener(this)

        context?.let {
            SecureSharedPreferences(GOUtils.getMessagingPrefs(),
                    it).registerOnSharedPreferenceChangeListener(this)
        }
    }

    /**
     * Keys arrive encrypted because the data store writes them that way; with no store the raw key
     * is used. Each branch compares against a cleartext resource key, and unmatched keys are
     * ignored.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String) {
        val keyCleartext = securePreferences?.decryptKey(key) ?: key

        // Written to the messaging store by the registration flow; only the switch display is
        // refreshed.
        if (keyCleartext == GOUtils.getMessagingRegistrationStateKey()) {
            updateNotificationState()
        } else if (keyCleartext == context?.getString(R.string.pref_language)) {
            // The shared database is closed before the task is cleared and relaunched in the new
            // language.
            val db = GOSQLiteProvider.getInstance(context)
            db.database.close()

            // Restart the app in the new language
            val newLang = Integer.parseInt(securePreferences?.getString(keyCleartext, "0"))

            // The stored value is the entry index as text, from setupLanguagePreference; picking
            // the second language stores "1", so setPreferredLanguage receives 1.
            val localeManager = context?.let { GOLocaleManager.from(it) }
            localeManager?.setPreferredLanguage(newLang)

            val pref = findPreference(keyCleartext) as ListPreference
            pref.title = localeManager?.locale?.let { getLocaleDisplayName(it) }

            // NEW_TASK together with CLEAR_TASK wipes the whole back stack, so every screen is
            // rebuilt under the new locale; the extra marks the launch as a language change.
            val restartIntent = Intent(context, MainMobileActivity::class.java)
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            restartIntent.putExtra("com.allevan.android.goevent.LANGUAGE_CHANGED", true)
            startActivity(restartIntent)
            activity?.finish()
        } else if (keyCleartext == context?.getString(R.string.pref_notification)) {
            // The switch defaults to on, but with no store the value falls to false, which takes
            // the unregister path.
            val isEnabled = securePreferences?.getBoolean(keyCleartext, true) ?: false
            if (isEnabled) {
                // With an empty token no service call is made in either direction, but the
                // mirrored flag and the metrics event below are still written.
                val token = FirebaseInstanceId.getInstance().token
                if (!TextUtils.isEmpty(token)) {
                    val context = context
                    // Yields a null intent when the context or token is missing.
                    val notificationRegisterIntent = if (context == null || token == null) {
                        null
                    } else GOMessagingRegistrationService.newRegisterIntent(context, token)
                    this@SettingsListFragment.context?.startService(notificationRegisterIntent)
                }
            } else {
                val token = FirebaseInstanceId.getInstance().token
                if (!TextUtils.isEmpty(token)) {
                    activity?.let {
                        it.startService(GOMessagingRegistrationService.newUnregisterIntent(it))
                    }
                }
            }

            // Copies the switch value into the notification key the rest of the app reads.
            securePreferences?.
                    edit()?.
                    putBoolean(GOUtils.getNotification(), isEnabled)?.
                    apply()

            // Label is "on" or "off" depending on the new switch value; the same pattern follows
            // for sound, vibration, general sound and colocator.
            GOMetricsManager.from(context).sendEvent("user_settings_notif",
                    "change",
                    if (!isEnabled) "off" else "on",
                    null)
        } else if (keyCleartext == context?.getString(R.string.pref_notification_sound)) {
            val isEnabled = securePreferences?.getBoolean(keyCleartext, true) ?: true

            securePreferences?.
                    edit()?.
                    putBoolean(GOUtils.getNotificationSound(), isEnabled)?.
                    apply()

            GOMetricsManager.from(context).sendEvent("user_settings_notif_sound",
                    "change",
                    if (!isEnabled) "off" else "on",
                    null)
        } else if (keyCleartext == context?.getString(R.string.pref_notification_vibration)) {
            val isEnabled = securePreferences?.getBoolean(keyCleartext, true) ?: true

            securePreferences?.
                    edit()?.
                    putBoolean(GOUtils.getNotificationVibration(), isEnabled)?.
                    apply()

            GOMetricsManager.from(context).sendEvent("user_settings_notif_vibrate",
                    "change",
                    if (!isEnabled) "off" else "on", null)
        } else if (keyCleartext == context?.getString(R.string.pref_sound)) {
            val isEnabled = securePreferences?.getBoolean(keyCleartext, true) ?: true

            securePreferences?.
                    edit()?.
                    putBoolean(GOUtils.getSound(), isEnabled)?.
                    apply()

            GOMetricsManager.from(context).sendEvent("user_settings_sound",
                    "change",
                    if (!isEnabled) "off" else "on", null)
        } else if (keyCleartext == context?.getString(R.string.pref_metrics)) {
            // Passed on as is, so a missing store hands setActive a null value.
            val metricsOn = securePreferences?.getBoolean(keyCleartext, true)

            GOMetricsManager.from(context).setActive(metricsOn)
        } else if (keyCleartext == context?.getString(R.string.pref_colocator)) {
            // The disable flag is the opposite of the switch value
            val isEnabled = securePreferences?.getBoolean(keyCleartext, false) ?: false

            // Stored inverted: switching on writes false to the disable flag, switching off writes
            // true.
            securePreferences?.
                    edit()?.
                    putBoolean(GOUtils.getColocatorDisable(), !isEnabled)?.
                    apply()

            GOMetricsManager.from(context).sendEvent("user_settings_colocator",
                    "change",
                    if (!isEnabled) "off" else "on", null)

            // Runs after the flag is queued so the manager is asked to start or stop the colocator
            // with the new choice.
            GOColocatorManager.from(context).startStopIfNeeded(activity)
        } else if (keyCleartext == context?.getString(R.string.pref_favorites_reminder)) {
            // The stored value is an index into the reminder choices; "4" is used when nothing is
            // stored.
            val alertTimeBeforeIndex = Integer.parseInt(
                    securePreferences?.getString(keyCleartext, "4"))
            GOAlertManager.from(context).setAlertTimeBeforeIndex(alertTimeBeforeIndex)
            // The summary is rebuilt from the manager after the index is applied, so it shows the
            // resulting time and not the raw index.
            updateAlertSummary(findPreference(getString(R.string.pref_favorites_reminder)) as ListPreference)
        }
    }

    override fun onUserConnected(context: Context) {}

    override fun onUserNotConnected(context: Context) {}

    /**
     * Only disconnection changes the screen: the Facebook row is removed, and the account category
     * too if that leaves it empty.
     */
    override fun onUserDisconnected(context: Context) {
        accountCategory.removePreference(facebookPreference)
        removeCategoryIfEmpty(accountCategory)
    }

    // region Private and internal

    /**
     * Update the alert reminder summary
     * @param listPreference The preference to be updated
     */
    private fun updateAlertSummary(listPreference: ListPreference) {
        // An alertTimeBefore of -1 selects a fixed text; any other value is turned into a readable
        // duration and formatted into a template, with Locale.US fixing the format rules.
        val alertMgr = GOAlertManager.from(context)
        listPreference.summary = if (alertMgr.alertTimeBefore == -1L) {
            textManager.getString(51804)
        } else {
            val stringAlertTimeBefore =
                    GOAlertManager.getStringAlertTimeBefore(context, alertMgr.alertTimeBefore)
            String.format(Locale.US, textManager.getString(104919), stringAlertTimeBefore)
        }
    }

    /**
     * Is the settings about screen enabled for this client configuration ?
     * @return true if about category is enabled.
     */
    private val isAboutSectionEnabled: Boolean
        get() = (textManager.getString(982730)?.toBoolean() ?: false)

    /**
     * The category preference for the account
     */
    internal val accountCategory: PreferenceCategory
        get() = findPreference(getString(R.string.pref_cat_account)) as PreferenceCategory

    /**
     * The facebook preference
     */
    val facebookPreference: Preference
        get() = findPreference<Preference>(getString(R.string.pref_facebook))

    /**
     * The category for the metrics
     */
    internal val metricsCategory: PreferenceCategory
        get() = findPreference(getString(
                R.string.pref_cat_metrics)) as PreferenceCategory

    /**
     * Read from the PartnerManager singleton on every access and not cached.
     */
    internal val isLnePartner: Boolean
        get() = PartnerManager.getInstance().isLnePartner()

    /**
     * Setup the preferences of the about section
     */
    private fun setupAboutPreferences() {
        // Safe cast, so a missing or differently typed category leaves category null and the ?.
        // calls below do nothing.
        val category = findPreference(getString(R.string.pref_cat_about)) as? PreferenceCategory
        category?.title = textManager.getString(982731)

        val sharePreference = findPreference<Preference>(getString(R.string.pref_share))
        // The text manager returns another text id as a string. If it isn't numeric, the row keeps
        // its XML title and gets no click listener.
        val appNameKey = textManager.getString(982734).toIntOrNull()
        if (appNameKey != null) {
            sharePreference.title = textManager.getString(appNameKey, 5, context)
            sharePreference.onPreferenceClickListener = AboutAppShareClickListener(this, sharePreference)
        }

        val creditsPreference = findPreference<Preference>(getString(R.string.pref_credits))
        val appCreditsKey = textManager.getString(982735).toIntOrNull()
        if (appCreditsKey != null) {
            creditsPreference.title = textManager.getString(appCreditsKey, 5, context)
            creditsPreference.onPreferenceClickListener = AboutPreferenceClickListener(this, creditsPreference)
        }

        // Rows are configured first and only removed here when the about flag isn't the text
        // "true". The category is dropped if that empties it.
        if (!isAboutSectionEnabled) {
            category?.removePreference(sharePreference)
            category?.removePreference(creditsPreference)
            removeCategoryIfEmpty(category)
        }
    }

    /**
     * Setup the account category title
     */
    private fun setupAccountCategory() {
        // Title comes from the text manager, like every other label on this screen.
        accountCategory.title = textManager.getString(104901)
    }

    /**
     * Setup the close detection preference
     */
    private fun setupColocatorPreference() {
        // The colocator row lives in the metrics category and is removed from there when the
        // manager reports it unavailable.
        val colocatorPreference = findPreference(getString(R.string.pref_colocator)) as MultilineSwitchPreference
        val colocatorManager = GOColocatorManager.from(context)

        if (colocatorManager.isAvailable) {
            colocatorPreference.title = textManager.getString(106701)
            colocatorPreference.summary = textManager.getString(106702)

            // The switch shows the inverse of the stored disable flag: no flag stored, or no store
            // at all, shows it checked.
            securePreferences?.let {
                colocatorPreference.isChecked = !it.getBoolean(GOUtils.getColocatorDisable(), false)
            } ?: run {
                colocatorPreference.isChecked = true
            }
        } else {
            metricsCategory.removePreference(colocatorPreference)
        }
    }

    /**
     * Setup the metrics category title
     */
    private fun setupMetricsCategory() {
        // The metrics category is never pruned for emptiness, unlike the account, favorites and
        // about categories.
        metricsCategory.title = textManager.getString(104913)
    }

    /**
     * Setup the sound preference and summary
     */
    private fun setupSoundPreference() {
        /*
         * General Sound
         */
        val soundCategory = findPreference(getString(R.string.pref_cat_sound)) as PreferenceCategory
        // Titles and summary come from text ids, not from the XML.
        soundCategory.title = textManager.getString(104906)

        val soundPreference: MultilineSwitchPreference = findPreference(getString(R.string.pref_sound)) as MultilineSwitchPreference
        soundPreference.title = textManager.getString(104903)
        soundPreference.summary = textManager.getString(104907)
        // Reads the mirrored key written by onSharedPreferenceChanged, not the preference's own
        // key.
        soundPreference.isChecked = securePreferences?.getBoolean(GOUtils.getSound(), defaultOn) ?: defaultOn
    }

    /**
     * Setup the Deezer preference
     */
    private fun setupDeezerPreference() {
        // The Deezer row stays only with a non-null, valid session; its click listener handles
        // disconnecting.
        val preference = findPreference<Preference>(getString(R.string.pref_deezer))

        if (GOUserSession.from(context).gcDeezer != null && GOUserSession.from(context).gcDeezer.isSessionValid) {
            preference.icon = GOImageManager.from(context).getDesignDrawable("design_icon_deezer")
            // Title is a template filled with the service's display text; the Facebook and Spotify
            // rows use the same template.
            preference.title = String.format(Locale.US, textManager.getString(104902), textManager.getString(136))
            preference.onPreferenceClickListener = DeezerDisconnectClickListener(this, preference)
        } else {
            accountCategory.removePreference(preference)
        }
    }

    /**
     * Setup the Facebook preference
     */
    private fun setupFacebookPreference() {
        // Registered on every setup; onDestroy unregisters it, and onUserDisconnected removes the
        // row later if needed.
        GOFacebook.from(context).registerUserListener(context, this)

        if (GOFacebook.from(context).isConnected) {
            facebookPreference?.icon = GOImageManager.from(context).getDesignDrawable("design_icon_facebook")
            facebookPreference?.title = String.format(Locale.US, textManager.getString(104902), textManager.getString(132))
            facebookPreference?.onPreferenceClickListener = FacebookDisconnectListener(this)
        } else {
            accountCategory.removePreference(facebookPreference)
        }
    }

    /**
     * Setup the Spotify preference
     */
    private fun setupSpotifyPreference() {
        val preference = findPreference<Preference>(getString(R.string.pref_spotify))
        // Shown when the token is still valid or can be refreshed; otherwise the row is removed.
        if (GOSpotify.isTokenValid(context) || GOSpotify.canRefreshToken(context)) {
            preference.icon = GOImageManager.from(context).getDesignDrawable("design_icon_spotify")
            preference.title = String.format(Locale.US, textManager.getString(104902), textManager.getString(137))
            preference.onPreferenceClickListener = SpotifyLogoutClickListener(this, preference)
        } else {
            accountCategory.removePreference(preference)
        }
        // This is the last of the three account steps, so the empty-category check here covers all
        // three rows.
        removeCategoryIfEmpty(accountCategory)
    }

    /**
     * Setup the metrics preference
     */
    private fun setupMetricsPreference() {
        val metricsPreference = findPreference(getString(R.string.pref_metrics)) as MultilineSwitchPreference
        metricsPreference.title = textManager.getString(104914)
        metricsPreference.summary = textManager.getString(104915)
        // The checked state comes from the metrics manager rather than from the store.
        metricsPreference.isChecked = GOMetricsManager.from(context).isMetricsEnabled
    }

    /**
     * Setup the favorites reminder category
     */
    private fun setupFavoritesReminder() {
        /*
         * Favorites Notifications
         */
        val favoritesCategory: PreferenceCategory = findPreference(getString(R.string.pref_cat_favorites)) as PreferenceCategory
        favoritesCategory.title = textManager.getString(104918)

        val favoritesReminderPreference = findPreference(getString(R.string.pref_favorites_reminder)) as ListPreference
        favoritesReminderPreference.title = textManager.getString(51802)
        // The dialog reuses the row's localized title.
        favoritesReminderPreference.dialogTitle = favoritesReminderPreference.title
        updateAlertSummary(favoritesReminderPreference)

        // Entries are display strings and entry values are their positions as text; three choices
        // give values "0", "1" and "2", so the stored value is always an index.
        val entries = GOAlertManager.getStringAlertTimeBeforeStrings(context)
        val entryIndices = ArrayList<CharSequence>(entries.size)
        for (i in entries.indices) {
            entryIndices.add(i.toString())
        }

        favoritesReminderPreference.entries = entries
        favoritesReminderPreference.entryValues = entryIndices.toTypedArray()
        val alertMgr = GOAlertManager.from(context)
        // Any write this causes happens before onResume registers the change listener, so it
        // doesn't trigger a metrics event or alert update.
        favoritesReminderPreference.setValueIndex(alertMgr.alertTimeChoiceIndex)

        removeCategoryIfEmpty(favoritesCategory)
    }

    /**
     * Both rows are always titled and wired, then taken out of the metrics category when the app
     * isn't running for this partner.
     */
    private fun setupLnePreferences() {
        val preferences = findPreference<Preference>(getString(R.string.pref_lne_cookies))
        preferences.title = textManager.getString(501603)
        preferences.onPreferenceClickListener = ExternalLinkClickListener(this)

        val termsPreference = findPreference<Preference>(getString(R.string.pref_lne_terms))
        termsPreference.title = textManager.getString(501605)
        termsPreference.onPreferenceClickListener = ExternalLinkAltClickListener(this)

        if (!isLnePartner) {
            metricsCategory.removePreference(preferences)
            metricsCategory.removePreference(termsPreference)
        }
    }

    /**
     * Setup the preference to allow nativation to the Privacy Policy
     */
    private fun setupPrivacyPolicyPreference() {
        val privacyPolicyPreference: Preference = findPreference(getString(R.string.pref_privacy_policy)) as Preference
        // The partner decides which text id titles the privacy row; the click listener is set
        // either way.
        val privacyKey = if (isLnePartner) 501601 else 104916
        privacyPolicyPreference.title = textManager.getString(privacyKey)
        privacyPolicyPreference.onPreferenceClickListener = OpenUrlClickListener(this)
    }

    /**
     * Setup the preference of the user Language
     */
    private fun setupLanguagePreference() {
        val languageCategory = findPreference<Preference>(getString(R.string.pref_cat_language))
        languageCategory.title = textManager.getString(104900)

        val languageListPreference = (findPreference(getString(R.string.pref_language)) as ListPreference)
        val languageIndex = context?.let { GOLocaleManager.from(it).language }
        val languages = BuildConfig.LANGUAGE_CODE

        // Built from BuildConfig.LANGUAGE_CODE: each entry is the language's name in its own
        // locale, capitalized, and each value is its index. For example, codes "en" and "fr" give
        // values "0" and "1".
        val entries = arrayOfNulls<CharSequence>(languages.size)
        val entryIndices = arrayOfNulls<CharSequence>(languages.size)

        for (i in languages.indices) {
            entries[i] = getLocaleDisplayName(Locale(languages[i]))
            entryIndices[i] = i.toString()
        }

        languageListPreference.entries = entries
        languageListPreference.entryValues = entryIndices
        // Selects the locale manager's current language index, stored as text to match the entry
        // values.
        languageListPreference.value = languageIndex.toString()
        languageListPreference.dialogTitle = textManager.getString(104900)
        languageListPreference.title = context?.let { GOLocaleManager.from(it).locale }?.let { getLocaleDisplayName(it) }

        // The summary and enabled state are set only when more than one language exists; otherwise
        // the XML defaults remain.
        val langSize = context?.let { GOLocaleManager.from(it)?.langSize }
        if (langSize != null) {
            if (langSize > 1) {
                languageListPreference.summary = textManager.getString(104912)
                languageListPreference.isEnabled = true
            }
        }
    }

    /**
     * Setup the preferences for the notifications
     */
    private fun setupNotificationPreferences() {
        /*
         * Notification General
         */
        val notifCategory = findPreference(getString(R.string.pref_cat_notif)) as PreferenceCategory
        notifCategory.title = textManager.getString(104904)

        // The notification rows are set up only while this app-id literal is non-empty; otherwise
        // the whole notification category is removed.
        if (!TextUtils.isEmpty("YOUR_NOTIFICATIONS_APP_ID")) {
            // The main switch's checked state and summary are not set here;
            // updateNotificationState sets them in onResume.
            val notificationPreference: MultilineSwitchPreference = findPreference(getString(R.string.pref_notification)) as MultilineSwitchPreference
            notificationPreference.title = textManager.getString(104904)

            val notificationSoundPreference: MultilineSwitchPreference = findPreference(getString(R.string.pref_notification_sound)) as MultilineSwitchPreference
            notificationSoundPreference.title = textManager.getString(104903)
            notificationSoundPreference.isChecked = securePreferences?.getBoolean(GOUtils.getNotificationSound(),
                    defaultOn) ?: defaultOn

            val notificationVibrationPreference: MultilineSwitchPreference = findPreference(getString(R.string.pref_notification_vibration)) as MultilineSwitchPreference
            notificationVibrationPreference.title = textManager.getString(104905)
            notificationVibrationPreference.isChecked = securePreferences?.getBoolean(GOUtils.getNotificationVibration(),
                    defaultOn) ?: defaultOn
        } else {
            preferenceScreen.removePreference(notifCategory)
        }
    }

    //endregion Private and Internal

    //region Tools

    override fun <T : Preference> findPreference(key: CharSequence): T {
        // Encrypts the cleartext key to match the renamed tree. The !! means it throws when the
        // store is null or no preference has that key, so callers must pass keys present in the
        // XML.
        return super.findPreference<T>(securePreferences?.encryptKey(key.toString())!!)!!
    }

    /**
     * Encrypt the key and the dependency of the given preference
     * @param preferenceScreen Preference whose key is encrypted
     */
    private fun encryptPreferenceKeys(preferenceScreen: Preference) {
        // The dependency is renamed too, so a dependent preference still finds its parent under
        // the parent's encrypted key.
        val dependency = preferenceScreen.dependency
        if (dependency != null) {
            preferenceScreen.dependency = securePreferences?.encryptKey(dependency)
        }

        // Replaces the key in place on the existing Preference object.
        preferenceScreen.key = securePreferences?.encryptKey(preferenceScreen.key)
    }

    /**
     * Encrypt all preference group keys in the given preference screen
     *
     * @param preferenceGroup PreferenceGroup that contain other preferences
     */
    private fun encryptGroupKeys(preferenceGroup: PreferenceGroup) {
        // Depth-first: each child's key is encrypted before the walk descends into it, so nested
        // categories are covered at any depth.
        val cnt = preferenceGroup.preferenceCount
        for (i in 0 until cnt) {
            val preference = preferenceGroup.getPreference(i)
            encryptPreferenceKeys(preference)
            if (preference is PreferenceGroup) {
                encryptGroupKeys(preference)
            }
        }
    }

    /**
     * Get a properly formatted locale name
     *
     * @param locale Locale to be parsed
     *
     * @return Returns the name of the locale capitalized
     */
    private fun getLocaleDisplayName(locale: Locale): String =
            locale.getDisplayName(locale).capitalize()

    /**
     * Does nothing for a null category or one that still has rows, because a null count doesn't
     * equal 0.
     */
    internal fun removeCategoryIfEmpty(category: PreferenceCategory?) {
        if (category?.preferenceCount == 0) {
            preferenceScreen.removePreference(category)
        }
    }

    /**
     * Screen name reported through GOMetricsNameProvider.
     */
    override fun getMetricsViewName(): String = "/settings"

    /**
     * The row appears only when the store holds a non-empty set under the journey key; an empty
     * set, no set or no store removes it.
     */
    private fun setupJourneyShowsPreference() {
        val showsRemovedPreference =
                findPreference<Preference>(getString(R.string.pref_fan_journey_shows_removed))
        val showsRemoved =
                securePreferences?.getStringSet(GOUtils.getJourneyShowsRemovedKey(), HashSet())
        if (showsRemoved.isNullOrEmpty()) {
            metricsCategory.removePreference(showsRemovedPreference)
        } else {
            showsRemovedPreference.title = textManager.getString(600015)
            showsRemovedPreference.onPreferenceClickListener =
                    FanJourneyClearClickListener(this, showsRemovedPreference)
        }
    }

    /**
     * Reads the registration state from the messaging store rather than the main store. The
     * default -1 is used when nothing is stored.
     */
    private fun updateNotificationState() {
        if (!TextUtils.isEmpty("YOUR_NOTIFICATIONS_APP_ID")) {
            val notificationPreference: MultilineSwitchPreference =
                    findPreference(getString(R.string.pref_notification)) as MultilineSwitchPreference

            val preferences = context?.let { SecureSharedPreferences(GOUtils.getMessagingPrefs(), it) }
            val registrationState = preferences?.getInt(GOUtils.getMessagingRegistrationStateKey(), -1)

            // A state that matches none of the four branches leaves the switch unchanged.
            when (registrationState) {
                MessagingRegistrationHelper.STATE_REGISTERED -> {
                    notificationPreference.isEnabled = true
                    notificationPreference.isChecked = true
                    notificationPreference.summary = textManager.getString(104908)
                }
                MessagingRegistrationHelper.STATE_UNREGISTERED -> {
                    notificationPreference.isEnabled = true
                    notificationPreference.isChecked = false
                    notificationPreference.summary = textManager.getString(104909)
                }
                // During registering or unregistering the switch is disabled so it can't be
                // toggled mid-operation, while its checked state already shows the target outcome.
                MessagingRegistrationHelper.STATE_REGISTERING -> {
                    notificationPreference.isEnabled = false
                    notificationPreference.isChecked = true
                    notificationPreference.summary = textManager.getString(104910)
                }
                MessagingRegistrationHelper.STATE_UNREGISTERING -> {
                    notificationPreference.isEnabled = false
                    notificationPreference.isChecked = false
                    notificationPreference.summary = textManager.getString(104911)
                }
            }
        }
    }

    //endregion Tools
}
