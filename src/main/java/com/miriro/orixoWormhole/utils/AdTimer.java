/*
 * Counts down, in seconds, to the next interstitial ad and to when banner ads may show. The
 * interstitial countdown is saved to game preferences so it resumes across sessions.
 */
package com.miriro.orixoWormhole.utils;

import com.miriro.orixoWormhole.OrixoWormhole;

public class AdTimer {
    public OrixoWormhole game;

    private float interstitialAdTimer;
    private float writeTimer = 10;

    private float timeBeforeShowingBannerAds;

    public AdTimer(OrixoWormhole game) {
        this.game = game;
        interstitialAdTimer = game.preferences.getTimeBeforeShowingAds();
        // Starting at zero makes canShowBannerAds true from the first call, and updateTimer only
        // drives it further negative.
        timeBeforeShowingBannerAds = 0f;
    }

    public void updateTimer(float deltaTime) {
        interstitialAdTimer -= deltaTime;
        writeTimer -= deltaTime;
        timeBeforeShowingBannerAds -= deltaTime;
        // Saves about once every 10 seconds of accumulated delta rather than every frame. The
        // saved value can be negative once the countdown has passed zero.
        if (writeTimer < 0) {
            System.out.println("Writing interstitial ads timer to preferences: " + interstitialAdTimer);
            writeTimer = 10;
            game.preferences.setTimeBeforeShowingAds(interstitialAdTimer);
        }
    }

    public boolean isTimeToShowInterstitialAd() {
        if(interstitialAdTimer < 0) {
            System.out.println("Time to show interstitial ads");
        }
        return interstitialAdTimer < 0;
    }

    public void reset() {
        System.out.println("Interstitial timer reset to: 180.0");
        interstitialAdTimer = 180f;
        game.preferences.setTimeBeforeShowingAds(180f);
    }

    public boolean canShowBannerAds() {
        return timeBeforeShowingBannerAds <= 0;
    }
}
