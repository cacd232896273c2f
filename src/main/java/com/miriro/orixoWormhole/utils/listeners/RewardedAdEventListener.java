/*
 * Callbacks passed to GoogleAdsServices.tryToShowRewardedVideoAd. Both hooks are abstract, so
 * every subclass must implement them.
 */
package com.miriro.orixoWormhole.utils.listeners;

import com.miriro.orixoWormhole.utils.services.GoogleAdsServices;

public abstract class RewardedAdEventListener {

    public abstract void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType);

    @SuppressWarnings("EmptyMethod")
    public abstract void onTriedToShowAdButVideoIsLoading();

}
