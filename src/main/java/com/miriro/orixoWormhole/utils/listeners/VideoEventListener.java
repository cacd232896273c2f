/*
 * Callbacks for each stage of a rewarded video ad, from loading through showing and closing, plus
 * the reward that is granted.
 */
package com.miriro.orixoWormhole.utils.listeners;

public interface VideoEventListener {

    // Events for rewarded video ad
    void onRewardedVideoAdLoadedEvent();
    void onRewardedVideoAdFailedToLoadEvent();
    void onTriedToShowAdButVideoIsLoading();
    void onRewardedAdFailedToShow();
    void onUserDidEarnReward(String rewardType, int rewardAmount);
    void onRewardedAdOpened();
    void onRewardedAdClosed();
}
