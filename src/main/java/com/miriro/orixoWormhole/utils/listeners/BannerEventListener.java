/*
 * Callbacks for the loading, opening, closing and failure events of a banner ad.
 */
package com.miriro.orixoWormhole.utils.listeners;

public interface BannerEventListener {
    void onAdLoaded();
    void onAdOpened();
    void onAdClosed();
    void onAdFailedToLoad(int errorCode);
    void onAdLeftApplication();
}
