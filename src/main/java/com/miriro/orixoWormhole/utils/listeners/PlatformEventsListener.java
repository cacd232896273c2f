/*
 * Login and logout callbacks registered through PlatformServices.setPlatformEventsListener; a
 * failed login reports a code and a message.
 */
package com.miriro.orixoWormhole.utils.listeners;

public interface PlatformEventsListener {

    void onSucceededToLogIn();

    void onFailedToLogIn(int errorCode, String errorMessage);

    void onLoggedOut();

}
