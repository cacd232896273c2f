/*
 * Covers the ad consent dialog and ad timing on a headless game. Recorder records the "Ads:" log
 * lines and the analytics events. Quick play is entered by tapping "T1-1" in the main menu.
 * Profiles are seeded in one session and restarted on the same folder, so that stored consent,
 * solved levels and the remaining ad time are read back on start.
 */
package com.miriro.orixoWormhole.library;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.Recorder;
import com.miriro.orixoWormhole.enums.GDPRStatus;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.screens.GameScreen;
import com.miriro.orixoWormhole.screens.MainMenuScreen;
import com.miriro.orixoWormhole.screens.StoreScreen;
import com.miriro.orixoWormhole.utils.AdTimer;
import com.miriro.orixoWormhole.utils.Assets.RegionName;
import com.miriro.orixoWormhole.utils.GamePreferences;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.miriro.orixoWormhole.Recorder.back;
import static com.miriro.orixoWormhole.Recorder.button;
import static com.miriro.orixoWormhole.Recorder.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConsentAndAdsTest {
    /**
     * Localized text for a bundle key, used to find the button that shows it.
     */
    private static String say(MyBundle key) {
        return OrixoWormhole.myBundle.get(key.value);
    }

    /** "E1-1" to "E1-count" solved. */
    public static String solved(int count) {
        StringBuilder states = new StringBuilder();
        for (int i = 1; i <= count; i++) states.append(i > 1 ? "," : "").append("E1-").append(i).append(":COMPLETELY_SOLVED");
        return states.toString();
    }

    private static GameScreen quickPlay(HeadlessGame headless) {
        MainMenuScreen menu = headless.stepUntil(MainMenuScreen.class, 2);
        // The one-second step comes before the tap, while the menu still has input blocked; the
        // half second after it lets the game screen appear.
        headless.step(1).tap(text(menu.centerGroup, "T1-1")).step(0.5f);
        return (GameScreen) headless.screen();
    }

    @Test
    public void firstGameScreenAsksForConsentAndEachAnswerIsSavedAndStartsTheAdLoads() {
        HeadlessGame headless = HeadlessGame.start();
        GamePreferences preferences = headless.game.preferences;
        // Installed after start so that it wraps the game's application.
        Recorder recorder = Recorder.install();
        GameScreen screen = quickPlay(headless);
        // A fresh profile has no stored answer, so the first game screen shows the consent window.
        assertTrue(screen.gdprConsentWindow.isShown());
        headless.tap(text(screen.gdprConsentWindow, say(MyBundle.GDPR_CONSENT_TARGETED_ADS))).step(0.5f);
        assertEquals(GDPRStatus.CONSENT_TARGETED.value, preferences.getGdprConsentStatus());
        // The targeted answer is stored and starts both ad loads with personalization on.
        assertTrue(recorder.logs.contains("Ads: Interstitial loaded (personalized: true)"));
        assertTrue(recorder.logs.contains("Ads: Rewarded video loaded (personalized: true)"));
        headless.tap(text(screen.gdprConsentWindow, say(MyBundle.CLOSE))).step(0.5f);
        assertFalse(screen.gdprConsentWindow.isShown());

        // The other answer, from the settings of the main menu.
        back(headless);
        MainMenuScreen menu = (MainMenuScreen) headless.screen();
        // Opens the settings with the wheel button, then reaches the consent window again through
        // its GDPR button.
        headless.step(0.1f).tap(button(menu.stage.getRoot(), RegionName.BUTTON_SETTINGS_WHEEL)).step(0.5f);
        headless.tap(button(menu.stage.getRoot(), RegionName.BUTTON_GDPR)).step(0.5f);
        headless.tap(text(menu.gdprConsentWindow, say(MyBundle.GDPR_CONSENT_NON_TARGETED_ADS))).step(0.5f);
        assertEquals(GDPRStatus.CONSENT_UNTARGETED.value, preferences.getGdprConsentStatus());
        assertTrue(recorder.logs.contains("Ads: Personalized ads: false"));
        // Exactly one analytics event per answer, in the order given.
        assertEquals("[gdpr_popup generic_value=targetedAds, gdpr_popup generic_value=nonTargetedAds]",
                recorder.analytics.toString());
        headless.dispose();
    }

    @Test
    public void consentAnswerIsRequiredUntilOneIsStoredAndNotOfferedWithNoAds() {
        HeadlessGame headless = HeadlessGame.start();
        OrixoWormhole game = headless.game;
        MainMenuScreen menu = headless.stepUntil(MainMenuScreen.class, 2);
        // On a fresh profile the dialog is enabled and an answer is required.
        assertTrue(game.isGDPRDialogEnabled() && game.isConsentAnswerRequired());
        game.preferences.setNoAdsActivated(true);
        headless.step(1).tap(button(menu.stage.getRoot(), RegionName.BUTTON_SETTINGS_WHEEL)).step(0.5f);
        // With no-ads active, the settings omit the GDPR button.
        assertNull(button(menu.stage.getRoot(), RegionName.BUTTON_GDPR));
        game.preferences.setGdprConsentStatus(GDPRStatus.CONSENT_UNTARGETED.value);
        // Once any answer is stored, none is required any longer.
        assertFalse(game.isConsentAnswerRequired());
        headless.dispose();
    }

    @Test
    public void dueInterstitialShowsOnTheNextLevelLoadAndTheRemoveAdsOfferOnceAfter20Levels() throws Exception {
        Path profile = Files.createTempDirectory("prefs");
        HeadlessGame first = HeadlessGame.start(profile);
        first.game.preferences.setGdprConsentStatus(GDPRStatus.CONSENT_TARGETED.value);
        first.game.preferences.setLevelStates(solved(20));
        // Only three seconds are left before an ad is due; the restart below resumes from that
        // value.
        first.game.preferences.setTimeBeforeShowingAds(3);
        first.dispose();

        HeadlessGame headless = HeadlessGame.start(profile);
        OrixoWormhole game = headless.game;
        Recorder recorder = Recorder.install();
        // Three seconds of frames use up that time before the level loads, so this load shows the
        // due interstitial.
        GameScreen screen = quickPlay(headless.step(3));
        assertEquals(1, recorder.logs.stream().filter("Ads: Interstitial shown"::equals).count());
        assertFalse(game.adTimer.isTimeToShowInterstitialAd());
        // Showing the ad resets the timer, which is stored as 180 s again.
        assertEquals(180f, game.preferences.getTimeBeforeShowingAds(), 0);
        // With 20 levels solved, the remove-ads offer appears on this load.
        assertTrue(screen.removeAdsWindow.isShown());
        headless.tap(text(screen.removeAdsWindow, say(MyBundle.STORE_LABEL)));
        assertTrue(headless.screen() instanceof StoreScreen);
        assertEquals("[remove_ads_popup generic_value=remove]", recorder.analytics.toString());

        back(headless);
        // 181 s is more than the 180 s reset value, so the next level load is due for an ad again.
        game.adTimer.updateTimer(181);
        Group top = screen.topMenuGroup;
        headless.step(0.1f).tap(button(top, RegionName.BUTTON_RIGHT_ARROW)).step(0.1f);
        assertEquals(2, recorder.logs.stream().filter("Ads: Interstitial shown"::equals).count());
        // The offer does not come back on the next load.
        assertFalse(screen.removeAdsWindow.isShown());
        headless.dispose();
    }

    /**
     * Ten-second saving traced: from 180 s, 9 s elapsed is still stored as 180. A further 1.5 s
     * makes 10.5 s, stored as 169.5. After the restart, 169 s leaves 0.5 s, which is not due; one
     * more second reaches -0.5, which is due. reset() then stores 180 and the ad is no longer due.
     */
    @Test
    public void adTimerIsSavedEveryTenSecondsResumedAfterARestartDueBelowZeroAndReset() throws Exception {
        Path profile = Files.createTempDirectory("prefs");
        HeadlessGame first = HeadlessGame.start(profile);
        AdTimer timer = first.game.adTimer;
        timer.updateTimer(9);
        assertEquals(180f, first.game.preferences.getTimeBeforeShowingAds(), 0);
        timer.updateTimer(1.5f);
        assertEquals(169.5f, first.game.preferences.getTimeBeforeShowingAds(), 0);
        first.dispose();

        HeadlessGame second = HeadlessGame.start(profile);
        timer = second.game.adTimer;
        timer.updateTimer(169);
        assertFalse(timer.isTimeToShowInterstitialAd());
        timer.updateTimer(1);
        assertTrue(timer.isTimeToShowInterstitialAd());
        timer.reset();
        assertFalse(timer.isTimeToShowInterstitialAd());
        assertEquals(180f, second.game.preferences.getTimeBeforeShowingAds(), 0);
        second.dispose();
    }
}
