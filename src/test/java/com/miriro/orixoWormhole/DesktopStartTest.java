package com.miriro.orixoWormhole;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.miriro.orixoWormhole.screens.MainMenuScreen;
import com.miriro.orixoWormhole.screens.SplashScreen;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DesktopStartTest {
    @Test
    public void splashGoesToTheMainMenuNamingTheLowestUnsolvedLevel() {
        HeadlessGame headless = HeadlessGame.start();
        assertTrue(headless.screen() instanceof SplashScreen);
        MainMenuScreen menu = headless.stepUntil(MainMenuScreen.class, 2);
        String quickPlay = null;
        for (Actor actor : menu.centerGroup.getChildren()) {
            if (actor instanceof TextButton) quickPlay = ((TextButton) actor).getText().toString();
        }
        assertEquals("T1-1", quickPlay);
        headless.dispose();
    }
}
