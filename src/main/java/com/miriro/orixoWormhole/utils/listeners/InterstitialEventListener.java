/*
 * Callback raised when an interstitial ad opens.
 */
package com.miriro.orixoWormhole.utils.listeners;

public interface InterstitialEventListener {
    void onInterstitialOpened();
}
