/*
 * Platform abstraction for login and logout, cloud save data as raw bytes, step-based
 * achievements, review requests and a check for instant mode.
 */
package com.miriro.orixoWormhole.utils.services;

import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.orixoWormhole.utils.listeners.PlatformEventsListener;

public interface PlatformServices {

    enum AchievementName {
        INTRODUCTION,
        NOVICE,
        INTERMEDIATE,
        ADVANCED,
        EXPERT,
        MASTER,
        LEGENDARY,
    }

    void login();

    void loginSilently();

    void logout();

    boolean isLoggedIn();

    void setPlatformEventsListener(PlatformEventsListener platformEventsListener);

    boolean finishedFirstLoad();

    boolean failedFirstLoad();

    void save(byte[] data);

    byte[] getLoadedData();

    /**
     * Maps each AchievementName to an Integer step count, held in a libGDX ArrayMap.
     */
    void setStepsAchievements(ArrayMap<AchievementName, Integer> stepsAchievements);

    void showAchievementsView();

    boolean tryToRequestReview();

    boolean isInstant();

}
