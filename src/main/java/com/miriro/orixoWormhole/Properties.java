/*
 * Maps each achievement enum value to its Play Games achievement id string; any value not listed
 * gets an empty string.
 */
package com.miriro.orixoWormhole;

import com.miriro.orixoWormhole.utils.services.PlatformServices;

public class Properties {
    /**
     * Called by PlatformManager.setStepsAchievement before it reports progress.
     */
    static String achievementIdentifierResolver(PlatformServices.AchievementName name) {
        switch(name) {
            case INTRODUCTION: return "CgkI54Cs0vIJEAIQBA";
            case NOVICE: return "CgkI54Cs0vIJEAIQBQ";
            case INTERMEDIATE: return "CgkI54Cs0vIJEAIQBg";
            case ADVANCED: return "CgkI54Cs0vIJEAIQBw";
            case EXPERT: return "CgkI54Cs0vIJEAIQCA";
            case MASTER: return "CgkI54Cs0vIJEAIQCQ";
            case LEGENDARY: return "CgkI54Cs0vIJEAIQCg";
            default: return "";
        }
    }
}
