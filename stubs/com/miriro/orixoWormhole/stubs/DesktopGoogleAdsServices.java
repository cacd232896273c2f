package com.miriro.orixoWormhole.stubs;

import com.badlogic.gdx.Gdx;
import com.miriro.orixoWormhole.utils.listeners.BannerAdEventListener;
import com.miriro.orixoWormhole.utils.listeners.ConsentEventListener;
import com.miriro.orixoWormhole.utils.listeners.RewardedAdEventListener;
import com.miriro.orixoWormhole.utils.services.GoogleAdsServices;

/**
 * Stand-in for the mobile ads service on the desktop start. There is no platform consent; loads
 * succeed at once, an interstitial show uses up the loaded one (it is dismissed at once, and the next
 * one loads, as the ads manager does after a dismiss), and a rewarded show grants the reward when one
 * was loaded, else reports that the video is still loading and loads one.
 */
public class DesktopGoogleAdsServices implements GoogleAdsServices {
    private boolean personalized;
    private boolean bannerLoaded = false;
    private boolean interstitialLoaded = false;
    private boolean rewardedLoaded = false;
    private BannerAdEventListener bannerListener;

    @Override
    public boolean isPlatformConsentSupported() {
        return false;
    }

    @Override
    public boolean isConsentAnswerRequiredOnPlatformLevel() {
        return false;
    }

    @Override
    public void showPlatformConsentDialog(ConsentEventListener consentEventListener) {
        Gdx.app.log("Ads", "No platform consent dialog on the desktop.");
    }

    @Override
    public void setPersonalizedStatus(boolean isPersonalized) {
        personalized = isPersonalized;
        Gdx.app.log("Ads", "Personalized ads: " + isPersonalized);
    }

    @Override
    public void loadBannerAds() {
        bannerLoaded = true;
        if (bannerListener != null) bannerListener.onAdLoaded();
    }

    @Override
    public void setBannerAdEventListener(BannerAdEventListener listener) {
        bannerListener = listener;
    }

    @Override
    public void showBannerAds() {
        Gdx.app.log("Ads", "Banner shown: " + bannerLoaded);
    }

    @Override
    public void hideBannerAds() {
        Gdx.app.log("Ads", "Banner hidden");
    }

    @Override
    public void removeBannerAds() {
        bannerLoaded = false;
    }

    @Override
    public int getBannerAdsHeightInPixels(boolean registerDensity) {
        return 0;
    }

    @Override
    public void loadRewardedVideoAd(RewardType rewardType) {
        rewardedLoaded = true;
        Gdx.app.log("Ads", "Rewarded video loaded (personalized: " + personalized + ")");
    }

    @Override
    public boolean tryToShowRewardedVideoAd(RewardType rewardType, RewardedAdEventListener rewardedAdEventListener) {
        if (!rewardedLoaded) {
            rewardedAdEventListener.onTriedToShowAdButVideoIsLoading();
            loadRewardedVideoAd(rewardType);
            return false;
        }
        rewardedLoaded = false;
        rewardedAdEventListener.onUserDidEarnReward(rewardType);
        return true;
    }

    @Override
    public void loadInterstitialAd() {
        interstitialLoaded = true;
        Gdx.app.log("Ads", "Interstitial loaded (personalized: " + personalized + ")");
    }

    @Override
    public boolean tryToShowInterstitialAd() {
        if (!interstitialLoaded) return false;
        interstitialLoaded = false;
        Gdx.app.log("Ads", "Interstitial shown");
        loadInterstitialAd();
        return true;
    }
}
