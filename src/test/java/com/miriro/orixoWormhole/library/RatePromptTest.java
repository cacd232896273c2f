/*
 * Checks when the rate window appears and how its level threshold rises. The first test completes
 * a twentieth level by playing hints until the window shows, then answers "later". prompts()
 * builds a GameScreen directly under a given status, solved count and threshold, and reports
 * whether the window was shown. That way rateThresholds can walk through the cases, ending with a
 * platform whose review request is accepted.
 */
package com.miriro.orixoWormhole.library;

import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.Recorder;
import com.miriro.orixoWormhole.enums.GDPRStatus;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.enums.RateMeStatus;
import com.miriro.orixoWormhole.models.Grid;
import com.miriro.orixoWormhole.screens.GameScreen;
import com.miriro.orixoWormhole.screens.MainMenuScreen;
import com.miriro.orixoWormhole.utils.GamePreferences;
import com.miriro.orixoWormhole.utils.services.PlatformServices;
import org.junit.Test;

import java.lang.reflect.Proxy;

import static com.miriro.orixoWormhole.library.ConsentAndAdsTest.solved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RatePromptTest {
    @Test
    public void completingTheTwentiethLevelShowsTheRateWindowAndTheChoiceIsSaved() {
        HeadlessGame headless = HeadlessGame.start();
        OrixoWormhole game = headless.game;
        MainMenuScreen menu = headless.stepUntil(MainMenuScreen.class, 2);
        game.preferences.setLevelStates(solved(19));
        // A stored consent answer keeps the consent window from covering the level.
        game.preferences.setGdprConsentStatus(GDPRStatus.CONSENT_TARGETED.value);
        headless.step(1).tap(Recorder.text(menu.centerGroup, "T1-1")).step(0.5f);
        GameScreen screen = (GameScreen) headless.screen();
        Grid grid = (Grid) Recorder.find(screen.centerGroup, a -> a instanceof Grid);
        // Hints are played one at a time, with 1.5 s of frames after each, for at most ten tries,
        // until the level is finished and the window appears.
        for (int i = 0; i < 10 && !screen.getRateMe().isShown(); i++) {
            grid.displayHint();
            headless.step(1.5f);
        }
        assertTrue(screen.getRateMe().isShown());
        // Showing the window raises the threshold from 20 to 40.
        assertEquals(40, game.preferences.getRateMeRequiredLevelCompleteCountToDisplay());
        headless.step(0.5f).tap(Recorder.text(screen.getRateMe(), OrixoWormhole.myBundle.get(MyBundle.RATE_LATER_OPTION.value)));
        assertEquals(RateMeStatus.LATER.value, game.preferences.getRateMeStatus());
        assertFalse(screen.getRateMe().isShown());
        headless.dispose();
    }

    /** Whether a level load shows the rate window, with these many levels solved and that threshold. */
    private static boolean prompts(OrixoWormhole game, RateMeStatus status, int solved, int threshold) {
        // Clearing the once-per-session flag lets each call show the window again.
        game.rateMeShownOnceDuringSession = false;
        game.preferences.setRateMeStatus(status.value);
        game.preferences.setLevelStates(solved(solved));
        game.preferences.setRateMeRequiredLevelCompleteCountToDisplay(threshold);
        GameScreen screen = new GameScreen(game, "T1-1");
        // The screen is disposed at once; only the shown state of its rate window is read
        // afterwards.
        screen.dispose();
        return screen.getRateMe().isShown();
    }

    @Test
    public void rateThresholds() {
        HeadlessGame headless = HeadlessGame.start();
        OrixoWormhole game = headless.game;
        GamePreferences preferences = game.preferences;
        headless.stepUntil(MainMenuScreen.class, 2);
        // The window needs a level completed in this session, so even 20 of 20 shows nothing.
        assertFalse("no completion in this session", prompts(game, RateMeStatus.NONE, 20, 20));
        game.atLeastOneLevelCompletedDuringSession = true;
        assertFalse(prompts(game, RateMeStatus.NEVER, 20, 20));
        assertFalse(prompts(game, RateMeStatus.RATED, 20, 20));
        // 39 solved is below the threshold of 40, and the threshold stays at 40.
        assertFalse(prompts(game, RateMeStatus.LATER, 39, 40));
        assertEquals(40, preferences.getRateMeRequiredLevelCompleteCountToDisplay());
        // 60 of 60 shows the window and raises the threshold by 20, to 80.
        assertTrue(prompts(game, RateMeStatus.LATER, 60, 60));
        assertEquals(80, preferences.getRateMeRequiredLevelCompleteCountToDisplay());
        // At 80 of 80 no window is shown and the threshold stays at 80.
        assertFalse("past 60", prompts(game, RateMeStatus.LATER, 80, 80));
        assertEquals(80, preferences.getRateMeRequiredLevelCompleteCountToDisplay());

        // A platform that takes the review request shows no window; the threshold still rises.
        PlatformServices platform = game.platformServices;
        game.platformServices = (PlatformServices) Proxy.newProxyInstance(PlatformServices.class.getClassLoader(),
                new Class[]{PlatformServices.class}, (proxy, method, args) ->
                        method.getName().equals("tryToRequestReview") ? Boolean.TRUE : method.invoke(platform, args));
        assertFalse(prompts(game, RateMeStatus.NONE, 40, 40));
        // Even with the review request accepted and no window shown, the threshold moves from 40
        // to 60.
        assertEquals(60, preferences.getRateMeRequiredLevelCompleteCountToDisplay());
        headless.dispose();
    }
}
