/*
 * Checks what outlives a session. Progress and settings must survive a restart on the same profile
 * folder, and a cloud copy kept in the file named by DesktopPlatformServices.CLOUD_FILE_PROPERTY
 * must reach a new profile by the time the main menu appears. Other tests check that achievement
 * steps are reported only at the first menu, that the achievements button signs in before opening
 * its view, and that the splash stops waiting for a cloud load after
 * MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS. Log lines are read through a logger proxy installed on
 * Gdx.app.
 */
package com.miriro.orixoWormhole;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.miriro.orixoWormhole.screens.MainMenuScreen;
import com.miriro.orixoWormhole.screens.SplashScreen;
import com.miriro.orixoWormhole.stubs.DesktopPlatformServices;
import com.miriro.orixoWormhole.utils.services.PlatformServices;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProgressTest {
    /**
     * Returns the text of the first TextButton in the menu's centre group, or null if there is
     * none.
     */
    private static String quickPlay(MainMenuScreen menu) {
        for (Actor actor : menu.centerGroup.getChildren()) {
            if (actor instanceof TextButton) return ((TextButton) actor).getText().toString();
        }
        return null;
    }

    private static List<String> captureLogs() {
        List<String> logs = new ArrayList<>();
        // Every logger method receives the tag and message as its first two arguments, so one
        // handler records each call as "tag: message". It must be installed after
        // HeadlessGame.start(), which sets Gdx.app.
        Gdx.app.setApplicationLogger((ApplicationLogger) Proxy.newProxyInstance(ApplicationLogger.class.getClassLoader(),
                new Class[]{ApplicationLogger.class}, (proxy, method, args) -> logs.add(args[0] + ": " + args[1])));
        return logs;
    }

    @Test
    public void progressAndSettingsSurviveARestartAndTheCloudCopyComesBackAtTheSplash() throws Exception {
        Path cloud = Files.createTempFile("cloud", ".txt");
        // Only the path is kept; the file is deleted so that its existence afterwards shows that
        // the game wrote a cloud copy.
        Files.delete(cloud);
        System.setProperty(DesktopPlatformServices.CLOUD_FILE_PROPERTY, cloud.toString());
        try {
            Path profile = Files.createTempDirectory("prefs");
            HeadlessGame first = HeadlessGame.start(profile);
            first.stepUntil(MainMenuScreen.class, 2);
            first.game.preferences.setLevelStates("T1-1:COMPLETELY_SOLVED,T1-2:PARTIALLY_SOLVED");
            first.game.preferences.setMusicOn(0);
            first.game.preferences.setSoundOn(0);
            first.game.preferences.setNumberOfHints(17);
            // After 31 seconds of frames the cloud file must exist.
            first.step(31);
            assertTrue(Files.exists(cloud));
            byte[] before = first.game.preferences.toBytes();
            first.dispose();

            HeadlessGame restarted = HeadlessGame.start(profile);
            // A second start on the same profile folder must reproduce exactly the preference
            // bytes of the first session.
            assertArrayEquals(before, restarted.game.preferences.toBytes());
            restarted.dispose();

            HeadlessGame fresh = HeadlessGame.start();
            // The fresh profile gets its progress only from the cloud file. With T1-1 solved and
            // T1-2 partly solved, the menu offers T1-3.
            assertEquals("T1-3", quickPlay(fresh.stepUntil(MainMenuScreen.class, 2)));
            // The fresh profile reads 20 hints, not the 17 set in the first session.
            assertEquals(20, fresh.game.preferences.getNumberOfHints());
            fresh.dispose();
        } finally {
            // Clearing the property and deleting the file keeps this cloud copy out of later games
            // started in the same JVM.
            System.clearProperty(DesktopPlatformServices.CLOUD_FILE_PROPERTY);
            Files.deleteIfExists(cloud);
        }
    }

    @Test
    public void achievementStepsAtTheFirstMenuOnlyAndTheButtonSignsInAndShowsTheView() {
        HeadlessGame headless = HeadlessGame.start();
        List<String> logs = captureLogs();
        headless.game.preferences.setLevelStates("T1-1:COMPLETELY_SOLVED,T1-2:PARTIALLY_SOLVED");
        headless.stepUntil(MainMenuScreen.class, 2);
        // A second main menu must not report the achievement steps again, so exactly one
        // "Achievement steps" line is expected.
        headless.game.setScreen(new MainMenuScreen(headless.game));
        List<String> steps = new ArrayList<>();
        for (String log : logs) if (log.contains("Achievement steps")) steps.add(log);
        assertEquals(1, steps.size());
        // Two touched levels give a count of 2 for both INTRODUCTION and LEGENDARY.
        assertTrue(steps.get(0), steps.get(0).contains("INTRODUCTION=2") && steps.get(0).contains("LEGENDARY=2"));

        headless.step(1).game.platformServices.logout();
        for (Actor actor : headless.screen().bottomMenuGroup.getChildren()) {
            // The achievements button is the third child of the bottom-menu table that has exactly
            // three children.
            if (actor instanceof Table && ((Table) actor).getChildren().size == 3) headless.tap(((Table) actor).getChildren().get(2));
        }
        assertTrue(headless.game.platformServices.isLoggedIn());
        assertTrue(logs.get(logs.size() - 1), logs.get(logs.size() - 1).contains("Achievements view"));
        headless.dispose();
    }

    @Test
    public void splashWaitsForTheCloudLoadAtMostTheMaximumTime() {
        HeadlessGame headless = HeadlessGame.start();
        headless.game.platformServices = (PlatformServices) Proxy.newProxyInstance(PlatformServices.class.getClassLoader(),
                new Class[]{PlatformServices.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        headless.step(OrixoWormhole.MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS - 0.1f);
        assertTrue(headless.screen() instanceof SplashScreen);
        headless.step(0.3f);
        assertTrue(headless.screen() instanceof MainMenuScreen);
        headless.dispose();
    }
}
