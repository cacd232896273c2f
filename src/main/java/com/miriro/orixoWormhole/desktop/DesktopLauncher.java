/*
 * Builds the game with the desktop ads and platform services and the local Firebase and purchase
 * services, then runs it in an LWJGL3 window.
 */
package com.miriro.orixoWormhole.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.stubs.DesktopGoogleAdsServices;
import com.miriro.orixoWormhole.stubs.DesktopPlatformServices;
import com.miriro.orixoWormhole.stubs.LocalFirebaseServices;
import com.miriro.orixoWormhole.stubs.LocalPurchaseManager;

/**
 * Desktop start: a portrait window on the game, with the desktop stand-ins for ads, the games
 * platform, remote config and billing.
 */
public class DesktopLauncher {
    public static OrixoWormhole createGame() {
        return new OrixoWormhole(new DesktopGoogleAdsServices(), new DesktopPlatformServices(),
                new LocalFirebaseServices(), new LocalPurchaseManager());
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Wormhole");
        // 540 by 810 pixels gives a 2:3 window, taller than it is wide.
        config.setWindowedMode(540, 810);
        // Frames are capped at 60 per second while the window has focus.
        config.setForegroundFPS(60);
        // The Lwjgl3Application constructor runs the game loop and returns only when the window
        // closes.
        new Lwjgl3Application(createGame(), config);
    }
}
