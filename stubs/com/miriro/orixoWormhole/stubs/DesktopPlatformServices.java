/*
 * The cloud copy is read only by login, whose snapshot getLoadedData returns until the next login,
 * so later saves never change it. Save is dropped while logged out; otherwise it merges with the
 * current cloud copy. When the file property is set, the in-memory copy is neither read nor
 * written.
 */
package com.miriro.orixoWormhole.stubs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.orixoWormhole.utils.GamePreferences;
import com.miriro.orixoWormhole.utils.listeners.PlatformEventsListener;
import com.miriro.orixoWormhole.utils.services.PlatformServices;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the games platform (sign-in, cloud save, achievements, review) on the desktop
 * start. Sign-in always succeeds; the cloud copy is kept in memory, or in the file that the system
 * property "game.cloudSaveFile" names, and is merged on save as the Android start merges it;
 * achievements are logged; there is no review service.
 */
public class DesktopPlatformServices implements PlatformServices {
    public static final String CLOUD_FILE_PROPERTY = "game.cloudSaveFile";

    private PlatformEventsListener listener;
    private boolean loggedIn = false;
    private boolean finishedFirstLoad = false;
    private byte[] cloudData;
    private byte[] loadedData;
    private ArrayMap<AchievementName, Integer> achievements = new ArrayMap<>();

    private Path cloudFile() {
        String file = System.getProperty(CLOUD_FILE_PROPERTY);
        return file == null ? null : Paths.get(file);
    }

    private byte[] readCloud() {
        Path file = cloudFile();
        if (file == null) return cloudData;
        try {
            return Files.exists(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            Gdx.app.log("Platform", "Cloud copy could not be read: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void login() {
        loggedIn = true;
        loadedData = readCloud();
        finishedFirstLoad = true;
        if (listener != null) listener.onSucceededToLogIn();
    }

    @Override
    public void loginSilently() {
        login();
    }

    @Override
    public void logout() {
        loggedIn = false;
        if (listener != null) listener.onLoggedOut();
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public void setPlatformEventsListener(PlatformEventsListener platformEventsListener) {
        listener = platformEventsListener;
    }

    @Override
    public boolean finishedFirstLoad() {
        return finishedFirstLoad;
    }

    @Override
    public boolean failedFirstLoad() {
        return false;
    }

    @Override
    public void save(byte[] data) {
        if (!loggedIn) return;
        byte[] merged = GamePreferences.mergeBytes(readCloud(), data);
        Path file = cloudFile();
        if (file == null) {
            cloudData = merged;
            return;
        }
        try {
            Files.write(file, merged);
        } catch (IOException e) {
            Gdx.app.log("Platform", "Cloud copy could not be written: " + e.getMessage());
        }
    }

    @Override
    public byte[] getLoadedData() {
        return loadedData;
    }

    @Override
    public void setStepsAchievements(ArrayMap<AchievementName, Integer> stepsAchievements) {
        achievements = stepsAchievements;
        Gdx.app.log("Platform", "Achievement steps: " + stepsAchievements);
    }

    @Override
    public void showAchievementsView() {
        if (!loggedIn) login();
        Gdx.app.log("Platform", "Achievements view: " + achievements);
    }

    @Override
    public boolean tryToRequestReview() {
        return false;
    }

    @Override
    public boolean isInstant() {
        return false;
    }
}
