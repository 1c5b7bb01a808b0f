/*
 * Maps integer content-type codes to singular and plural string names and back, and supplies the
 * fixed strings used as storage keys. Two lookup tables are filled once in static blocks when the
 * class loads. getNameForType and getPluralNameForType read those tables directly, while
 * getTypeForName scans the singular table in key order. The type codes, singular names and plural
 * names live in three nested interfaces whose fields are implicitly public static final. Each key
 * getter takes no input and returns the same literal on every call, so callers get one stable name
 * per stored value.
 */
package com.allevan.android.goevent.goframework.util;

import android.util.SparseArray;

public class GOUtils {

    /**
     * Singular name for each type code. SparseArray keeps its keys sorted, and getTypeForName
     * relies on that order when two codes share a name. The field is declared above its static
     * block so it is already assigned when the block runs, because Java runs static initializers
     * in textual order.
     */
    private static SparseArray<String> NAMES = new SparseArray<>();
    /**
     * Unlike the getters further down, these are compile-time constants, so other classes inline
     * their values when compiled and must be recompiled if one changes.
     */
    public static final String SHARED_PREFS = "goevent";
    public static final String BEACON_PREFS = "beacons";
    public static final String NOTIFICATION_PREFS = "notifications";
    public static final String JOURNEY = "journey";
    static {
        // Only eight codes get an entry. LIVENATION_AD, OPT_INS, UNDEFINED and the unassigned code
        // 5 have none, so lookups for them return null.
        NAMES.put(BaseType.EVENT, Name.EVENT);
        NAMES.put(BaseType.SHOW, Name.SHOW);
        NAMES.put(BaseType.ARTIST, Name.ARTIST);
        NAMES.put(BaseType.PERFORMANCE, Name.PERFORMANCE);
        NAMES.put(BaseType.VENUE, Name.VENUE);
        // Dates are resolved as venues
        NAMES.put(BaseType.DATE, Name.VENUE);
        NAMES.put(BaseType.HTML, Name.HTML);
        NAMES.put(BaseType.AD, Name.AD);
    }

    /**
     * Plural counterpart of NAMES with the same keys. DATE maps to the venue plural here as well,
     * so PluralName.DATE is never returned from this table.
     */
    private static SparseArray<String> PLURAL_NAMES = new SparseArray<>();
    static {
        PLURAL_NAMES.put(BaseType.EVENT, PluralName.EVENT);
        PLURAL_NAMES.put(BaseType.SHOW, PluralName.SHOW);
        PLURAL_NAMES.put(BaseType.ARTIST, PluralName.ARTIST);
        PLURAL_NAMES.put(BaseType.PERFORMANCE, PluralName.PERFORMANCE);
        PLURAL_NAMES.put(BaseType.VENUE, PluralName.VENUE);
        PLURAL_NAMES.put(BaseType.DATE, PluralName.VENUE);
        PLURAL_NAMES.put(BaseType.HTML, PluralName.HTML);
        PLURAL_NAMES.put(BaseType.AD, PluralName.AD);
    }

    /**
     * Returns the singular name, or null for a code without an entry. For example, BaseType.DATE
     * gives "venue" and BaseType.OPT_INS gives null.
     */
    public static String getNameForType(int type) {
        return NAMES.get(type);
    }

    /**
     * Same lookup on the plural table, again null for codes without an entry.
     */
    public static String getPluralNameForType(int type) {
        return PLURAL_NAMES.get(type);
    }

    /**
     * Linear reverse lookup that walks entries by index in ascending key order and returns the
     * first key whose name matches, defaulting to EVENT. VENUE (4) is visited before DATE (6) and
     * both hold "venue", so that name yields VENUE. "date" matches nothing, and neither does any
     * unknown string or null, so all of these yield EVENT. A caller therefore cannot tell a miss
     * from a real event name.
     */
    public static int getTypeForName(String name) {
        int size = NAMES.size();
        for (int i = 0; i < size; i++) {
            // The comparison starts from the stored value, so a null argument simply compares
            // false instead of throwing.
            if (NAMES.valueAt(i).equals(name)) {
                return NAMES.keyAt(i);
            }
        }
        return BaseType.EVENT;
    }

    /**
     * Numeric codes for content types, with 5 left unassigned. Implementers report their own code
     * through getBaseType(). These values are the keys of both lookup tables, so renumbering a
     * constant changes which name it resolves to.
     */
    public interface BaseType {
        public int EVENT = 0;
        public int SHOW = 1;
        public int ARTIST  = 2;
        public int PERFORMANCE = 3;
        public int VENUE = 4;
        public int DATE = 6;
        public int HTML = 7;
        public int AD = 8;
        public int LIVENATION_AD = 9;
        public int OPT_INS = 10;
        public int UNDEFINED = -1;

        public int getBaseType();
    }

    /**
     * Singular names used as table values. DATE is declared but never stored in NAMES, because the
     * DATE code maps to VENUE there.
     */
    public interface Name {
        public String EVENT = "event";
        public String SHOW = "show";
        public String ARTIST  = "artist";
        public String PERFORMANCE = "performance";
        public String VENUE = "venue";
        public String DATE = "date";
        public String HTML = "html";
        public String AD = "allevanAd";
    }

    /**
     * Plural names aligned one-to-one with Name. As in the singular table, PluralName.DATE is
     * declared but not placed in PLURAL_NAMES.
     */
    public interface PluralName {
        public String EVENT = "events";
        public String SHOW = "shows";
        public String ARTIST  = "artists";
        public String PERFORMANCE = "performances";
        public String VENUE = "venues";
        public String DATE = "dates";
        public String HTML = "htmls";
        public String AD = "ads";
    }

    // Shared preferences keys
    public static String getStartingStateKey() {
        // Each getter returns a fixed literal. Renaming one means a value already saved under the
        // old string is no longer found through that getter.
        return "state_stagecoach-2020";
    }
    public static String getTermOfUseKey() {
        return "termsofuse_stagecoach-2020";
    }
    public static String getLanguage() {
        return "language_stagecoach-2020";
    }
    public static String getDeviceId() {
        return "device_id_stagecoach-2020";
    }
    public static String getRootStateKey() {
        return "root_state_stagecoach-2020";
    }
    public static String getRatingsKey() {
        return "rating_stagecoach-2020";
    }
    public static String getAlertTimeKey() {
        return "alert_time_before_stagecoach-2020";
    }
    public static String getSound() {
        return "sound_stagecoach-2020";
    }
    public static String getNotification() {
        return "notification_stagecoach-2020";
    }
    public static String getAdvertisingIdKey() {
        return "advertising_id_stagecoach-2020";
    }
    public static String getGcUser() {
        return "gc_user_stagecoach-2020";
    }
    /**
     * Unlike most neighbouring keys, this string lacks the suffix the others end with, so it stays
     * unchanged if that suffix is ever changed across the file.
     */
    public static String getGcUserIdKey() {
        return "gc_user_id";
    }
    public static String getFiendsFavoritePrefsKey() {
        return "friends_favorites_prefs_key_stagecoach-2020";
    }

    /**
     * This getter returns a group name, not a value key. The five getters after it return short
     * generic keys without the common suffix, such as "state", so they are only distinct within
     * the group they are stored in.
     */
    public static String getMessagingPrefs() {
        return "gcm_stagecoach-2020";
    }

    public static String getMessagingRegistrationIdKey() {
        return "registration_id";
    }

    public static String getMessagingRegistrationLangKey() {
        return "registration_lang";
    }

    public static String getMessagingRegisteringBackoffKey() {
        return "registering_backoff";
    }

    public static String getMessagingUnregisteringBackoffKey() {
        return "unregistering_backoff";
    }

    public static String getMessagingRegistrationStateKey() {
        return "state";
    }

    public static String getColocatorDisable() {
        return "colocatorDisable_stagecoach-2020";
    }

    /**
     * Another key without the common suffix, like the never-ask-again and account-info keys
     * further down.
     */
    public static String getOptInsKey() { return "opt_ins_notifications"; }

    public static String getFavoriteKey() {
        return "favorites_stagecoach-2020";
    }

    public static String getShareFavoritesKey() { return "share_favorites_stagecoach-2020"; }

    public static String getTeaserKey() {
        return "teaser_displayed_stagecoach-2020";
    }

    public static String getMetricsKey() {
        return "metrics_stagecoach-2020";
    }

    public static String getNewPushMetrics() {
        return "new_push_metrics_stagecoach-2020";
    }

    public static String getNewBasicMetrics() {
        return "new_basic_metrics_stagecoach-2020";
    }

    public static String getMetricsFacebookIdKey() {
        return "metrics_facebook_id_stagecoach-2020";
    }

    public static String getMetricsFacebookIdentityTimeKey() {
        return "metrics_facebook_identity_time_stagecoach-2020";
    }

    public static String getFanjourneySubscribeKey() {
        return "fanjourney_subscribe_stagecoach-2020";
    }

    public static String getCameraPermissionKey() {
        return "photo_permission_stagecoach-2020";
    }

    public static String getOrderingLandingShown() {
        return "ordering_landing_shown_stagecoach-2020";
    }
    public static String getOrderingHistory() {
        return "ordering_history_stagecoach-2020";
    }
    public static String getOrderingCurrentBasket() {
        return "ordering_current_basket_stagecoach-2020";
    }

    public static String getFacebookPrefId() {
        return "facebook_stagecoach-2020";
    }
    public static String getFbPlacesOnMapKey() {
        return "fb_places_first_time_stagecoach-2020";
    }

    public static String getDeezer() {
        return "deezer_stagecoach-2020";
    }

    public static String getDeezerVipLoungeFormCompleted() {
        return "deezerVipLoungeFormCompleted_stagecoach-2020";
    }

    /**
     * The permission keys here and the matching is-set keys below are separate entries, so a
     * caller that records a permission and its set flag must write both.
     */
    public static String getLocationPermissionKey() { return "location_permission_stagecoach-2020"; }

    public static String getNotificationPermissionKey() { return "notification_permission_stagecoach-2020"; }

    public static String getCameraIsSetKey() { return "photo_permission_is_set_stagecoach-2020"; }
    public static String getLocationIsSetKey() { return "location_permission_is_set_stagecoach-2020"; }
    public static String getNotifcationIsSetKey() { return "notification_is_set_stagecoach-2020"; }
    public static String getBluetoothIsSetKey() { return "bluetooth_is_set_stagecoach-2020"; }

    /**
     * The type and id of a map search result are stored under two keys. A reader needs both to
     * rebuild one result.
     */
    public static String getMapSearchResultTypeKey() { return "map_search_result_type_stagecoach-2020"; }
    public static String getMapSearchResultIdKey() { return "map_search_result_id_stagecoach-2020"; }
    public static String getMapPersonalMarkersKey() { return "map_personal_markers_stagecoach-2020"; }
    public static String getFirstFavoriteAnimationPerformed() { return "favorite_reminder_animation_performed_stagecoach-2020"; }

    public static String getLocationNeverAskAgain() { return "location_never_ask_again"; }

    public static String getApplicationVersionKey() { return "application_version_stagecoach-2020"; }

    public static String getConsent() { return "consent_stagecoach-2020"; }

    public static String getPushTargetKey() { return "push_target_stagecoach-2020"; }

    public static String getAudioQuizBestScore() { return "audio_quiz_best_score_stagecoach-2020"; }

    public static String getOnboardingIsFinishedKey() { return "onboarding_is_finished_stagecoach-2020"; }

    public static String getPrivacyAcceptedKey() { return "privacy_accepted_stagecoach-2020"; }

    public static String getMusicRecommenderHasBeenUsed() { return "music_recommender_has_been_used_stagecoach-2020"; }

    public static String getShowclixKey() {
        return "showclix_stagecoach-2020";
    }

    public static String getShowclixAccountInfoKey() {
        return "showclix_account_info";
    }

    /**
     * The journey keys all share one prefix and the common suffix, which keeps them grouped when
     * stored values are listed by name.
     */
    public static String getJourneyShowsRemovedKey() { return "journey_shows_removed_stagecoach-2020"; }

    public static String getJourneyShowsIds() { return "journey_shows_stagecoach-2020"; }

    public static String getJourneyEventsKey() { return "journey_events_stagecoach-2020"; }

    public static String getJourneyIsEnabledKey() { return "journey_is_enabled_stagecoach-2020"; }

    public static String getJourneyIsRunningKey() { return "journey_is_running_stagecoach-2020"; }

    public static String getDeezerPopupShown() {
        return "deezer_popup_shown_stagecoach-2020";
    }

    public static String getNotificationSound() {
        return "notification_sound_stagecoach-2020";
    }

    public static String getNotificationVibration() {
        return "notification_vibration_stagecoach-2020";
    }

    public static String getBluetoothActivatedKey() {
        return "bluetooth_activated_stagecoach-2020";
    }

    /**
     * Access token, refresh token and expiration are separate keys. Nothing here ties them
     * together, so an update has to write each one.
     */
    public static String getSpotifyAccessToken() {
        return "spotifyAccessToken_stagecoach-2020";
    }

    public static String getSpotifyRefreshToken() {
        return "spotifyRefreshToken_stagecoach-2020";
    }

    public static String getSpotifyTokenExpiration() {
        return "spotifyTokenExpiration_stagecoach-2020";
    }

    public static String getSpotifyIsPremium() {
        return "spotifyIsPremium_stagecoach-2020";
    }

    public static String getSpotifyClientAccessToken() {
        return "spotifyClientAccessToken_stagecoach-2020";
    }

    public static String getSpotifyClientTokenExpiration() {
        return "spotifyClientTokenExpiration_stagecoach-2020";
    }

    /**
     * The returned key does not contain the word battery, so a search of stored names for that
     * word will not find it.
     */
    public static String getBatteryLastAlertDate() {
        return "last_alert_date_stagecoach-2020";
    }

}
