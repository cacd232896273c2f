/*
 * Runs the game headless from its desktop entry point and checks the start sequence. The splash
 * must hand over to a main menu whose quick-play button names "T1-1" on an empty profile. Input
 * handling must also stay with a screen that replaces the menu while the menu is still blocking
 * input.
 */
package com.miriro.orixoWormhole;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.miriro.orixoWormhole.screens.LevelsScreen;
import com.miriro.orixoWormhole.screens.MainMenuScreen;
import com.miriro.orixoWormhole.screens.SplashScreen;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DesktopStartTest {
    @Test
    public void splashGoesToTheMainMenuNamingTheLowestUnsolvedLevel() {
        HeadlessGame headless = HeadlessGame.start();
        assertTrue(headless.screen() instanceof SplashScreen);
        MainMenuScreen menu = headless.stepUntil(MainMenuScreen.class, 2);
        String quickPlay = null;
        // Keeps the text of the last TextButton in centerGroup, because each match overwrites the
        // one before it.
        for (Actor actor : menu.centerGroup.getChildren()) {
            if (actor instanceof TextButton) quickPlay = ((TextButton) actor).getText().toString();
        }
        assertEquals("T1-1", quickPlay);
        headless.dispose();
    }

    @Test
    public void inputBlockedDuringTheMenuFadeStaysWithTheNextScreen() throws InterruptedException {
        HeadlessGame headless = HeadlessGame.start();
        // This MockInput keeps the processor passed to setInputProcessor, so the test can read
        // which processor was installed last.
        Gdx.input = new MockInput() {
            InputProcessor processor;
            @Override public void setInputProcessor(InputProcessor p) { processor = p; }
            @Override public InputProcessor getInputProcessor() { return processor; }
        };
        headless.stepUntil(MainMenuScreen.class, 2);
        // The menu blocks input for half a second; another screen comes first.
        headless.game.setScreen(new LevelsScreen(headless.game));
        // Forty frames with 20 ms sleeps cover at least 0.8 s of wall-clock time and 40 stepped
        // frames. Both are beyond the half second the menu blocks input, so any delayed restore by
        // the menu has had its chance to run.
        for (int i = 0; i < 40; i++, Thread.sleep(20)) headless.step(HeadlessGame.FRAME);
        // Whatever the menu does when its block ends must not take input away from the screen now
        // showing.
        assertSame(headless.screen().multiplexer, Gdx.input.getInputProcessor());
        headless.dispose();
    }
}
