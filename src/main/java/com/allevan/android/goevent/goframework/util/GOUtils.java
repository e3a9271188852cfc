/*
 * Maps numeric content type ids to singular and plural names and back, and supplies fixed names
 * and key strings. Two SparseArrays, filled once in static initializers from the BaseType, Name
 * and PluralName constants, back the four lookup methods. Forward lookups return null for an
 * unmapped id; reverse lookups scan the stored names and fall back to BaseType.EVENT. The
 * remaining static getters each return a constant key string; most end in a common suffix, and
 * getTutorialKey builds one key per tutorial type.
 */
package com.allevan.android.goevent.goframework.util;

import android.util.SparseArray;

import com.allevan.android.goevent.goframework.manager.GOTutorialManager;

public class GOUtils {
    /**
     * These four constants carry no suffix, unlike most of the getters below.
     */
    public static final String SHARED_PREFS = "goevent";

    public static final String NOTIFICATION_PREFS = "notifications";
    public static final String BEACON_PREFS = "beacons";
    public static final String JOURNEY = "journey";

    /**
     * Singular names keyed by BaseType id; eight entries, with UNDEFINED and the unused id 5 left
     * unmapped.
     */
    private static SparseArray<String> typeNames;

    static {
        // SparseArray keeps its keys sorted, so the order of these puts does not matter: keyAt and
        // valueAt walk the ids ascending, EVENT (0) first and AD (8) last.
        typeNames = new SparseArray<>();
        typeNames.put(GOUtils.BaseType.EVENT, GOUtils.Name.EVENT);
        typeNames.put(GOUtils.BaseType.SHOW, GOUtils.Name.SHOW);
        typeNames.put(GOUtils.BaseType.ARTIST, GOUtils.Name.ARTIST);
        typeNames.put(GOUtils.BaseType.PERFORMANCE, GOUtils.Name.PERFORMANCE);
        typeNames.put(GOUtils.BaseType.VENUE, GOUtils.Name.VENUE);
        typeNames.put(GOUtils.BaseType.DATE, GOUtils.Name.DATE);
        typeNames.put(GOUtils.BaseType.HTML, GOUtils.Name.HTML);
        typeNames.put(GOUtils.BaseType.AD, GOUtils.Name.AD);
    }

    /**
     * Same keys as typeNames, mapped to the plural names; both tables must gain or lose a type
     * together, or one direction of lookup will miss it.
     */
    private static SparseArray<String> pluralTypeNames;

    static {
        pluralTypeNames = new SparseArray<>();
        pluralTypeNames.put(GOUtils.BaseType.EVENT, GOUtils.PluralName.EVENT);
        pluralTypeNames.put(GOUtils.BaseType.SHOW, GOUtils.PluralName.SHOW);
        pluralTypeNames.put(GOUtils.BaseType.ARTIST, GOUtils.PluralName.ARTIST);
        pluralTypeNames.put(GOUtils.BaseType.PERFORMANCE, GOUtils.PluralName.PERFORMANCE);
        pluralTypeNames.put(GOUtils.BaseType.VENUE, GOUtils.PluralName.VENUE);
        pluralTypeNames.put(GOUtils.BaseType.DATE, GOUtils.PluralName.DATE);
        pluralTypeNames.put(GOUtils.BaseType.HTML, GOUtils.PluralName.HTML);
        pluralTypeNames.put(GOUtils.BaseType.AD, GOUtils.PluralName.AD);
    }

    /**
     * SparseArray.get returns null for a missing key, so UNDEFINED (-1) or 5 yields null, while
     * getNameForType(4) gives "venue".
     */
    public static String getNameForType(int typeId) {
        return typeNames.get(typeId);
    }

    /**
     * Null for unmapped ids as above; getPluralNameForType(6) gives "dates".
     */
    public static String getPluralNameForType(int typeId) {
        return pluralTypeNames.get(typeId);
    }

    /**
     * Linear scan over the eight entries; the stored names are distinct, so the first match is the
     * only one, e.g. "artist" returns 2.
     */
    public static int getTypeForName(String typeName) {
        int count = typeNames.size();

        for (int i = 0; i < count; i++) {
            // equals is called on the stored constant, so a null typeName simply fails to match
            // instead of throwing.
            if (typeNames.valueAt(i).equals(typeName)) {
                return typeNames.keyAt(i);
            }
        }

        // Any unmatched name, including null or a plural such as "venues", returns EVENT (0),
        // which callers cannot tell apart from a real "event"; UNDEFINED is never returned.
        return GOUtils.BaseType.EVENT;
    }

    /**
     * Mirror of getTypeForName over the plural table: "ads" returns 8, while the singular "ad"
     * falls through to EVENT.
     */
    public static int getTypeForPluralName(String typeName) {
        int count = pluralTypeNames.size();

        for (int i = 0; i < count; i++) {
            if (pluralTypeNames.valueAt(i).equals(typeName)) {
                return pluralTypeNames.keyAt(i);
            }
        }

        return GOUtils.BaseType.EVENT;
    }

    public interface Name {
        String EVENT = "event";
        String SHOW = "show";
        String ARTIST = "artist";
        String PERFORMANCE = "performance";
        String VENUE = "venue";
        String HTML = "html";
        String AD = "ad";
        String DATE = "date";
    }

    public interface PluralName {
        String EVENT = "events";
        String SHOW = "shows";
        String ARTIST = "artists";
        String PERFORMANCE = "performances";
        String VENUE = "venues";
        String HTML = "htmls";
        String AD = "ads";
        String DATE = "dates";
    }

    /**
     * Ids leave a gap at 5; as interface fields they are implicitly static and final, and
     * getBaseType lets implementing types report one of these values.
     */
    public interface BaseType {
        int UNDEFINED = -1;
        int EVENT = 0;
        int SHOW = 1;
        int ARTIST = 2;
        int PERFORMANCE = 3;
        int VENUE = 4;
        int DATE = 6;
        int HTML = 7;
        int AD = 8;

        int getBaseType();
    }

    /**
     * Builds one key per tutorial type from its toString(), so two types whose toString() values
     * are equal would share a key.
     */
    public static String getTutorialKey(GOTutorialManager.Type t) {
        return "tutorial_displayed_" + t.toString() + "_onemusicfest-2019";
    }

    public static String getNotificationPermissionKey() {
        return "notification_permission_onemusicfest-2019";
    }

    /**
     * A separate key from getNotificationPermissionKey, so the two values are kept apart; the
     * camera, location and Bluetooth getters below follow the same pairing.
     */
    public static String getNotifcationIsSetKey() {
        return "notification_is_set_onemusicfest-2019";
    }

    public static String getCameraPermissionKey() {
        return "photo_permission_onemusicfest-2019";
    }

    public static String getCameraIsSetKey() {
        return "photo_permission_is_set_onemusicfest-2019";
    }

    public static String getLocationPermissionKey() {
        return "location_permission_onemusicfest-2019";
    }

    public static String getLocationIsSetKey() {
        return "location_permission_is_set_onemusicfest-2019";
    }

    public static String getColocatorDisable() {
        return "colocatorDisable_onemusicfest-2019";
    }

    public static String getBluetoothActivatedKey() {
        return "bluetooth_activated_onemusicfest-2019";
    }

    public static String getBluetoothIsSetKey() {
        return "bluetooth_is_set_onemusicfest-2019";
    }

    public static String getFbPlacesOnMapKey() {
        return "fb_places_first_time_onemusicfest-2019";
    }

    public static String getShareFavoritesKey() {
        return "share_favorites_onemusicfest-2019";
    }

    public static String getDeezer() {
        return "deezer_onemusicfest-2019";
    }

    public static String getTeaserKey() {
        return "teaser_displayed_onemusicfest-2019";
    }

    public static String getConsent() {
        return "consent_onemusicfest-2019";
    }

    public static String getNotification() {
        return "notification_onemusicfest-2019";
    }

    /**
     * Returns a suffixed string, while the five messaging getters after it return bare strings.
     */
    public static String getMessagingPrefs() {
        return "gcm_onemusicfest-2019";
    }

    /**
     * Unlike most keys here, these five carry no suffix, so their strings stay the same whatever
     * suffix the other keys use.
     */
    public static String getMessagingRegistrationIdKey() {
        return "registration_id";
    }

    public static String getMessagingRegistrationLangKey() {
        return "registration_lang";
    }

    public static String getMessagingRegistrationStateKey() {
        return "state";
    }

    public static String getMessagingRegisteringBackoffKey() {
        return "registering_backoff";
    }

    public static String getMessagingUnregisteringBackoffKey() {
        return "unregistering_backoff";
    }

    public static String getPushTargetKey() {
        return "pushTarget_onemusicfest-2019";
    }

    public static String getDeezerVipLoungeFormCompleted() {
        return "deezerVipLoungeFormCompleted_onemusicfest-2019";
    }

    /**
     * Six Spotify keys follow: user and client tokens have separate access and expiration keys,
     * and only the user side has a refresh key.
     */
    public static String getSpotifyAccessToken() {
        return "spotifyAccessToken_onemusicfest-2019";
    }

    public static String getSpotifyRefreshToken() {
        return "spotifyRefreshToken_onemusicfest-2019";
    }

    public static String getSpotifyTokenExpiration() {
        return "spotifyTokenExpiration_onemusicfest-2019";
    }

    public static String getSpotifyClientAccessToken() {
        return "spotifyClientAccessToken_onemusicfest-2019";
    }

    public static String getSpotifyClientTokenExpiration() {
        return "spotifyClientTokenExpiration_onemusicfest-2019";
    }

    public static String getSpotifyIsPremium() {
        return "spotifyIsPremium_onemusicfest-2019";
    }

    public static String getGcUser() {
        return "gc_user_onemusicfest-2019";
    }

    /**
     * Also unsuffixed, unlike getGcUser just above.
     */
    public static String getGcUserIdKey() {
        return "gc_user_id";
    }

    public static String getDeviceId() {
        return "device_id_onemusicfest-2019";
    }

    public static String getFavoriteKey() {
        return "favorites_onemusicfest-2019";
    }

    public static String getRatingsKey() {
        return "rating_onemusicfest-2019";
    }

    public static String getFacebookPrefId() {
        return "facebook_onemusicfest-2019";
    }

    public static String getMetricsKey() {
        return "metrics_onemusicfest-2019";
    }

    public static String getNewBasicMetrics() {
        return "new_basic_metrics_onemusicfest-2019";
    }

    public static String getNewPushMetrics() {
        return "new_push_metrics_onemusicfest-2019";
    }

    public static String getMetricsFacebookIdKey() {
        return "metrics_facebook_id_onemusicfest-2019";
    }

    public static String getMetricsFacebookIdentityTimeKey() {
        return "metrics_facebook_identity_time_onemusicfest-2019";
    }

    /**
     * Besides the messaging group and getGcUserIdKey, this is the only getter whose string lacks
     * the suffix.
     */
    public static String getLocationNeverAskAgain() {
        return "location_never_ask_again";
    }

    public static String getRootStateKey() {
        return "root_state_onemusicfest-2019";
    }

    /**
     * The suffix keeps this key distinct from the bare "state" returned by
     * getMessagingRegistrationStateKey.
     */
    public static String getStartingStateKey() {
        return "state_onemusicfest-2019";
    }

    public static String getPrivacyAcceptedKey() {
        return "privacy_accepted_onemusicfest-2019";
    }

    public static String getTermOfUseKey() {
        return "termsofuse_onemusicfest-2019";
    }

    public static String getLanguage() {
        return "language_onemusicfest-2019";
    }

    public static String getJourneyEventsKey() {
        return "journey_events_onemusicfest-2019";
    }

    public static String getJourneyShowsIds() {
        return "journey_shows_onemusicfest-2019";
    }

    public static String getJourneyShowsRemovedKey() {
        return "journey_shows_removed_onemusicfest-2019";
    }

    public static String getJourneyIsRunningKey() {
        return "journey_is_running_onemusicfest-2019";
    }

    public static String getJourneyIsEnabledKey() {
        return "journey_is_enabled_onemusicfest-2019";
    }

    public static String getOnboardingIsFinishedKey() {
        return "onboarding_is_finished_onemusicfest-2019";
    }

    /**
     * The returned string spells friends in full; look up stored data by this value rather than by
     * the method name.
     */
    public static String getFiendsFavoritePrefsKey() {
        return "friends_favorites_prefs_key_onemusicfest-2019";
    }

    public static String getNotificationSound() {
        return "notification_sound_onemusicfest-2019";
    }

    public static String getNotificationVibration() {
        return "notification_vibration_onemusicfest-2019";
    }

    public static String getAlertTimeKey() {
        return "alert_time_before_onemusicfest-2019";
    }

    public static String getApplicationVersionKey() {
        return "application_version_onemusicfest-2019";
    }

    public static String getAudioQuizBestScore() {
        return "audio_quiz_best_score_onemusicfest-2019";
    }

    public static String getMusicRecommenderHasBeenUsed() {
        return "music_recommender_has_been_used_onemusicfest-2019";
    }

    public static String getMusicRecommenderHasResults() {
        return "music_recommender_has_results_onemusicfest-2019";
    }

    public static String getSound() {
        return "sound_onemusicfest-2019";
    }

    public static String getFanjourneySubscribeKey() {
        return "fanjourney_subscribe_onemusicfest-2019";
    }

    public static String getMapSearchResultIdKey() {
        return "map_search_result_id_onemusicfest-2019";
    }

    public static String getMapSearchResultTypeKey() {
        return "map_search_result_type_onemusicfest-2019";
    }

    public static String getMapPersonalMarkersKey() {
        return "map_personal_markers_onemusicfest-2019";
    }

    /**
     * The string holds no battery part; the key is last_alert_date plus the suffix.
     */
    public static String getBatteryLastAlertDate() {
        return "last_alert_date_onemusicfest-2019";
    }

    public static String getFriendsFinderOnboardingStageKey() {
        return "friends_finder_onboarding_stage_onemusicfest-2019";
    }

    /**
     * As with getFiendsFavoritePrefsKey, the string itself reads max_friends_on_map.
     */
    public static String getFriendsFinderMaxFiendsOnMapKey() {
        return "friends_finder_max_friends_on_map_onemusicfest-2019";
    }

    public static String getFriendsFinderSharingActivated() {
        return "friends_finder_sharing_activated_onemusicfest-2019";
    }

    /**
     * The string reads favorite_reminder_animation_performed, not first_favorite.
     */
    public static String getFirstFavoriteAnimationPerformed() {
        return "favorite_reminder_animation_performed_onemusicfest-2019";
    }

    public static String getDeezerPopupShown() {
        return "deezer_popup_shown_onemusicfest-2019";
    }
}
