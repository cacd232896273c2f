/*
 * Base class for banner ad callbacks: subclasses must implement onAdLoaded, and the opened, closed
 * and failed hooks do nothing by default.
 */
package com.miriro.orixoWormhole.utils.listeners;

public abstract class BannerAdEventListener {

    public abstract void onAdLoaded();

    public void onAdOpened() {
    }

    @SuppressWarnings({"unused", "EmptyMethod"})
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(String errorReason) {
    }

}
