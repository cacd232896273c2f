/*
 * Abstraction over remote config, analytics logging and notification data. String keys live in
 * nested enums, and each constant's value field holds the name to pass on. Callers register a
 * FirebaseEventsListener and can check hasRemoteConfigFetchedAndActivated before reading a key
 * with remoteConfigGetString.
 */
package com.miriro.orixoWormhole.utils.services;

import com.miriro.orixoWormhole.utils.listeners.FirebaseEventsListener;

public interface FirebaseServices {

    /**
     * Pass the value field, for example MY_BANNER.value, because remoteConfigGetString takes a
     * plain String.
     */
    enum RemoteConfigKeys {
        MY_BANNER("my_banner_config"),
        MY_ADVERTISE_POPUP("my_advertise_popup_config");

        public String value;

        RemoteConfigKeys(String value) {
            this.value = value;
        }
    }

    enum AnalyticsEvents {
        GDPR_POPUP_EVENT("gdpr_popup"),
        MY_BANNER_EVENT("my_banner"),
        ADVERTISE_POPUP_EVENT("advertise_popup"),
        REMOVE_ADS_POPUP_EVENT("remove_ads_popup"),
        COMMUNITY_EVENT("community_button"),
        MORE_GAMES_EVENT("more_games");

        public String value;

        AnalyticsEvents(String value) {
            this.value = value;
        }
    }

    enum AnalyticsParams {
        GENERIC_VALUE("generic_value");

        public String value;

        AnalyticsParams(String value) {
            this.value = value;
        }
    }

    enum NotificationDataKeys {
        SHOW_MY_ADVERTISE_POPUP("show_my_advertise_popup");

        public String value;

        NotificationDataKeys(String value) {
            this.value = value;
        }
    }

    void setFirebaseEventsListener(FirebaseEventsListener firebaseEventsListener);

    boolean hasRemoteConfigFetchedAndActivated();

    String remoteConfigGetString(String key);

    /**
     * event is a plain String, such as AnalyticsEvents.MY_BANNER_EVENT.value, and it is logged
     * with one string value.
     */
    void logSingleStringParamEvent(String event, String value);

    void logLevelStart(String levelName);

    void logLevelComplete(String levelName);

}
