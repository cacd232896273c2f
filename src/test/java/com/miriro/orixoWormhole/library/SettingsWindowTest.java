/*
 * Drives the main menu's settings window in a headless game with simulated taps and back presses,
 * and checks what each control changes. The music and sound toggles write preferences and set the
 * music volume. The two link buttons each add a URI and an analytics line. Credits take the place
 * of the settings page until the window closes, the consent button hands over to the menu's
 * consent window, and the exit button closes the window. A proxy around the game's Music collects
 * every setVolume argument, and the assertions read that list and Recorder's uris, analytics and
 * exits. Each step relies on the window state the taps before it left, so the order matters.
 */
package com.miriro.orixoWormhole.library;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.Recorder;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.screens.MainMenuScreen;
import com.miriro.orixoWormhole.utils.Assets.RegionName;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixoWormhole.Recorder.button;
import static com.miriro.orixoWormhole.Recorder.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingsWindowTest {
    @Test
    public void settingsTogglesLinksCreditsConsentAndClose() {
        HeadlessGame headless = HeadlessGame.start();
        OrixoWormhole game = headless.game;
        // Steps past the splash until the main menu is current, since the window and the wheel
        // button are looked up in that screen's stage.
        MainMenuScreen menu = headless.stepUntil(MainMenuScreen.class, 2);
        Recorder recorder = Recorder.install();
        List<Float> volumes = new ArrayList<>();
        Music music = game.music;
        // Every call on the proxy goes on to the real music through reflection, so playback works
        // as before while each setVolume argument is appended to volumes; for methods without
        // parameters args is null, which Method.invoke accepts.
        game.music = (Music) Proxy.newProxyInstance(Music.class.getClassLoader(), new Class[]{Music.class}, (proxy, method, args) -> {
            if (method.getName().equals("setVolume")) volumes.add((Float) args[0]);
            return method.invoke(music, args);
        });
        // The window is already in the menu's stage before it is opened, so this reference is the
        // same object the later taps show and hide.
        SettingsWindow window = (SettingsWindow) Recorder.find(menu.stage.getRoot(), a -> a instanceof SettingsWindow);
        // The credits label is taken now, while the settings page is attached, because after the
        // credits tap it is no longer a descendant of the window and text(window, ...) could not
        // reach it.
        Actor credits = text(window, OrixoWormhole.myBundle.get(MyBundle.CREDITS_BUTTON.value));

        // The step before the tap and the half second after it give the menu and the window's
        // showing time to run before isShown is checked.
        headless.step(1).tap(button(menu.stage.getRoot(), RegionName.BUTTON_SETTINGS_WHEEL)).step(0.5f);
        assertTrue(window.isShown());
        // Turning both toggles off stores 0 for each, but only the music toggle calls setVolume,
        // so volumes holds a single 0.
        headless.tap(button(window, RegionName.BUTTON_MUSIC_ON)).tap(button(window, RegionName.BUTTON_SOUND_ON));
        assertEquals(0, game.preferences.getMusicOn());
        assertEquals(0, game.preferences.getSoundOn());
        assertEquals(List.of(0f), volumes);
        // Turning music back on stores 1 and sets the volume to OrixoWormhole.MUSIC_VOLUME, so the
        // recorded list becomes [0, MUSIC_VOLUME] in that order.
        headless.tap(button(window, RegionName.BUTTON_MUSIC_ON));
        assertEquals(1, game.preferences.getMusicOn());
        assertEquals(List.of(0f, OrixoWormhole.MUSIC_VOLUME), volumes);

        headless.tap(button(window, RegionName.BUTTON_INSTAGRAM));
        headless.tap(text(window, OrixoWormhole.myBundle.get(MyBundle.MORE_GAMES_BUTTON.value)));
        // Each link tap adds one URI and one analytics line; the community link's URI comes first,
        // and each analytics string pairs an event name with its generic_value.
        assertEquals(2, recorder.uris.size());
        assertTrue(recorder.uris.get(0).contains("instagram"));
        assertEquals(List.of("community_button generic_value=instagram", "more_games generic_value=moreGames"), recorder.analytics);

        // Credits replace the settings page; back closes the window, which reopens on the settings page.
        headless.tap(credits).step(0.1f);
        assertNotNull(text(window, OrixoWormhole.myBundle.get(MyBundle.COMPANY_NAME_LABEL.value)));
        assertFalse(credits.isDescendantOf(window));
        // Back while the credits page shows closes the whole window instead of returning to the
        // settings page.
        Recorder.back(headless);
        headless.step(0.5f);
        // Both flags must be false after the half-second step: the window is no longer marked
        // shown and no longer visible.
        assertFalse(window.isShown() || window.isVisible());
        headless.tap(button(menu.stage.getRoot(), RegionName.BUTTON_SETTINGS_WHEEL)).step(0.5f);
        // Reopening restores the settings page, so the credits button is inside the window again.
        assertTrue(credits.isDescendantOf(window));

        // The consent button swaps the window for the consent window, which back closes.
        headless.tap(button(window, RegionName.BUTTON_GDPR)).step(0.5f);
        assertFalse(window.isShown());
        assertTrue(menu.gdprConsentWindow.isShown());
        Recorder.back(headless);
        // Back on the consent window closes only that window; exits stays 0, so no back in this
        // test reached the application exit.
        assertFalse(menu.gdprConsentWindow.isShown());
        assertEquals(0, recorder.exits);

        headless.tap(button(menu.stage.getRoot(), RegionName.BUTTON_SETTINGS_WHEEL)).step(0.5f);
        // The exit button closes the settings window, checked the same way as after back.
        headless.tap(button(window, RegionName.BUTTON_EXIT)).step(0.5f);
        assertFalse(window.isShown() || window.isVisible());
        headless.dispose();
    }
}
