/*
 * Abstraction for consent and ads. It covers platform consent checks and the consent dialog,
 * banner load, show, hide and remove with a listener, and rewarded and interstitial ads that are
 * loaded ahead of time and shown through try methods.
 */
package com.miriro.orixoWormhole.utils.services;

import com.miriro.orixoWormhole.utils.listeners.BannerAdEventListener;
import com.miriro.orixoWormhole.utils.listeners.ConsentEventListener;
import com.miriro.orixoWormhole.utils.listeners.RewardedAdEventListener;

public interface GoogleAdsServices {

    enum RewardType {
        HINT
    }

    boolean isPlatformConsentSupported();

    boolean isConsentAnswerRequiredOnPlatformLevel();

    void showPlatformConsentDialog(ConsentEventListener consentEventListener);

    void setPersonalizedStatus(boolean isPersonalized);

    void loadBannerAds();

    void setBannerAdEventListener(BannerAdEventListener listener);

    void showBannerAds();

    void hideBannerAds();

    void removeBannerAds();

    int getBannerAdsHeightInPixels(boolean registerDensity);

    void loadRewardedVideoAd(RewardType rewardType);

    /**
     * The boolean result tells the caller whether the ad could be shown. The listener is passed on
     * each call, unlike the banner listener, which is set once.
     */
    boolean tryToShowRewardedVideoAd(RewardType rewardType, RewardedAdEventListener rewardedAdEventListener);

    void loadInterstitialAd();

    boolean tryToShowInterstitialAd();

}
