/*
 * Callbacks registered through FirebaseServices.setFirebaseEventsListener for remote config
 * activation and forced advertise popups.
 */
package com.miriro.orixoWormhole.utils.listeners;

public interface FirebaseEventsListener {

    void onRemoteConfigFetchedAndActivated();

    void onMyAdvertisePopupForceShow();

}
