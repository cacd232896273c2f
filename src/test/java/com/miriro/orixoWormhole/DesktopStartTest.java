package com.miriro.orixoWormhole;

import com.miriro.orixoWormhole.screens.MainMenuScreen;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class DesktopStartTest {
    @Test
    public void splashGoesToTheMainMenu() {
        HeadlessGame headless = HeadlessGame.start();
        MainMenuScreen menu = headless.stepUntil(MainMenuScreen.class, 2);
        assertNotNull(menu);
        headless.dispose();
    }
}
