/*
 * Wraps one libGDX Preferences file for all saved game settings, reading each key through a table
 * of defaults and writing only values that differ from what is stored. Each real write flushes at
 * once and marks the set as changed. updateCloudSaveTimer, called with the frame time, then
 * uploads the whole set through PlatformServices, at most once per interval. A cloud copy comes
 * back through loadPreferencesFromBytes, which merges it with the local values by mergeBytes and
 * writes the result through the same put path. Getters parse the stored text into int, float or
 * boolean on every call.
 */
package com.miriro.orixoWormhole.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.LevelState;
import com.miriro.orixoWormhole.enums.RateMeStatus;
import com.miriro.orixoWormhole.utils.services.PlatformServices;

import java.nio.charset.StandardCharsets;

/**
 * Every value is kept as a string in the libGDX preferences and flushed at once. The same values,
 * one "key=value" line each, are the bytes of the cloud copy.
 */
public class GamePreferences {
    private static final String LEVEL_STATES = "levelStates";
    private static final String NUMBER_OF_HINTS = "numberOfHints";
    private static final String SOUND_ON = "soundOn";
    private static final String MUSIC_ON = "musicOn";
    private static final String GDPR_CONSENT_STATUS = "gdprConsentStatus";
    private static final String RATE_ME_STATUS = "rateMeStatus";
    private static final String RATE_ME_REQUIRED_COUNT = "rateMeRequiredLevelCompleteCountToDisplay";
    private static final String TIME_BEFORE_SHOWING_ADS = "timeBeforeShowingAds";
    private static final String BACKGROUND_COLOR = "backgroundColor";
    private static final String BOTTOM_MENU_LOCKED = "gameScreenBottomMenuLocked";
    private static final String NO_ADS_ACTIVATED = "noAdsActivated";
    private static final String UNLIMITED_HINTS_ACTIVATED = "unlimitedHintsActivated";
    private static final String REMOVE_ADS_POP_UP_SHOWN_ONCE = "removeAdsPopUpShownOnce";
    private static final String USER_SIGNED_OUT_EXPLICITLY = "userSignedOutExplicitly";
    private static final String ADVERTISE_POPUP_LAST_SHOWN_VERSION = "advertisePopupLastShownVersion";

    /**
     * These keys are merged by OR in mergeBytes, so a purchase recorded on either device survives
     * a merge.
     */
    private static final String[] PURCHASE_FLAGS = {NO_ADS_ACTIVATED, UNLIMITED_HINTS_ACTIVATED};

    /**
     * Seconds between two cloud saves; a save is sent only when a value changed since the last one.
     */
    public static final float CLOUD_SAVE_INTERVAL = 30f;

    private final PlatformServices platformServices;
    private final Preferences preferences;
    /**
     * Holds the fallback for every known key; its key set also decides which keys toBytes writes
     * and which keys loadPreferencesFromBytes accepts.
     */
    private final ObjectMap<String, String> defaults = new ObjectMap<>();
    /**
     * Set by any write that really changed a value, and cleared when updateCloudSaveTimer sends a
     * save.
     */
    private boolean changedSinceCloudSave = false;
    /**
     * Starts at the full interval, so the first upload comes no earlier than 30 seconds of summed
     * frame time after construction.
     */
    private float cloudSaveTimer = CLOUD_SAVE_INTERVAL;

    public GamePreferences(PlatformServices platformServices) {
        this.platformServices = platformServices;
        // Needs Gdx.app, so this object can only be built once the libGDX application is running.
        this.preferences = Gdx.app.getPreferences("game-preferences");
        defaults.put(LEVEL_STATES, "");
        defaults.put(NUMBER_OF_HINTS, String.valueOf(OrixoWormhole.NUMBER_OF_HINTS_DEFAULT));
        defaults.put(SOUND_ON, "1");
        defaults.put(MUSIC_ON, "1");
        defaults.put(GDPR_CONSENT_STATUS, "");
        defaults.put(RATE_ME_STATUS, RateMeStatus.NONE.value);
        defaults.put(RATE_ME_REQUIRED_COUNT, "20");
        defaults.put(TIME_BEFORE_SHOWING_ADS, "180");
        defaults.put(BACKGROUND_COLOR, "0");
        defaults.put(BOTTOM_MENU_LOCKED, "false");
        defaults.put(NO_ADS_ACTIVATED, "false");
        defaults.put(UNLIMITED_HINTS_ACTIVATED, "false");
        defaults.put(REMOVE_ADS_POP_UP_SHOWN_ONCE, "false");
        defaults.put(USER_SIGNED_OUT_EXPLICITLY, "false");
        defaults.put(ADVERTISE_POPUP_LAST_SHOWN_VERSION, "");
    }

    private String get(String key) {
        // A key missing from the store falls back to its default; a key not in defaults gives
        // null.
        return preferences.getString(key, defaults.get(key));
    }

    private void put(String key, Object value) {
        String text = String.valueOf(value);
        // Comparing text skips flushes and change marks for no-op writes, but the text form
        // counts: setTimeBeforeShowingAds(180f) stores "180.0", which differs from the default
        // "180" and is written once.
        if (text.equals(get(key))) return;
        preferences.putString(key, text);
        preferences.flush();
        changedSinceCloudSave = true;
    }

    public String getLevelStates() { return get(LEVEL_STATES); }
    public void setLevelStates(String levelStates) { put(LEVEL_STATES, levelStates); }
    /**
     * The numeric getters parse on each call and throw NumberFormatException if the stored text is
     * not a number.
     */
    public int getNumberOfHints() { return Integer.parseInt(get(NUMBER_OF_HINTS)); }
    public void setNumberOfHints(int numberOfHints) { put(NUMBER_OF_HINTS, numberOfHints); }
    public int getSoundOn() { return Integer.parseInt(get(SOUND_ON)); }
    public void setSoundOn(int soundOn) { put(SOUND_ON, soundOn); }
    public int getMusicOn() { return Integer.parseInt(get(MUSIC_ON)); }
    public void setMusicOn(int musicOn) { put(MUSIC_ON, musicOn); }
    public String getGdprConsentStatus() { return get(GDPR_CONSENT_STATUS); }
    public void setGdprConsentStatus(String status) { put(GDPR_CONSENT_STATUS, status); }
    public String getRateMeStatus() { return get(RATE_ME_STATUS); }
    public void setRateMeStatus(String status) { put(RATE_ME_STATUS, status); }
    public int getRateMeRequiredLevelCompleteCountToDisplay() { return Integer.parseInt(get(RATE_ME_REQUIRED_COUNT)); }
    public void setRateMeRequiredLevelCompleteCountToDisplay(int count) { put(RATE_ME_REQUIRED_COUNT, count); }
    public float getTimeBeforeShowingAds() { return Float.parseFloat(get(TIME_BEFORE_SHOWING_ADS)); }
    public void setTimeBeforeShowingAds(float seconds) { put(TIME_BEFORE_SHOWING_ADS, seconds); }
    public int getBackgroundColor() { return Integer.parseInt(get(BACKGROUND_COLOR)); }
    public void setBackgroundColor(int backgroundColor) { put(BACKGROUND_COLOR, backgroundColor); }
    public boolean isGameScreenBottomMenuLocked() { return Boolean.parseBoolean(get(BOTTOM_MENU_LOCKED)); }
    public void setGameScreenBottomMenuLocked(boolean locked) { put(BOTTOM_MENU_LOCKED, locked); }
    public boolean isNoAdsActivated() { return Boolean.parseBoolean(get(NO_ADS_ACTIVATED)); }
    public void setNoAdsActivated(boolean activated) { put(NO_ADS_ACTIVATED, activated); }
    public boolean isUnlimitedHintsActivated() { return Boolean.parseBoolean(get(UNLIMITED_HINTS_ACTIVATED)); }
    public void setUnlimitedHintsActivated(boolean activated) { put(UNLIMITED_HINTS_ACTIVATED, activated); }
    public boolean isRemoveAdsPopUpShownOnce() { return Boolean.parseBoolean(get(REMOVE_ADS_POP_UP_SHOWN_ONCE)); }
    public void setRemoveAdsPopUpShownOnce(boolean shown) { put(REMOVE_ADS_POP_UP_SHOWN_ONCE, shown); }
    public boolean isUserSignedOutExplicitly() { return Boolean.parseBoolean(get(USER_SIGNED_OUT_EXPLICITLY)); }
    public void setIsUserSignedOutExplicitly(boolean signedOut) { put(USER_SIGNED_OUT_EXPLICITLY, signedOut); }
    public String getAdvertisePopupLastShownVersion() { return get(ADVERTISE_POPUP_LAST_SHOWN_VERSION); }
    public void setAdvertisePopupLastShownVersion(String version) { put(ADVERTISE_POPUP_LAST_SHOWN_VERSION, version); }

    public byte[] toBytes() {
        ObjectMap<String, String> values = new ObjectMap<>();
        // Takes every known key with its stored or default value, so the cloud copy is complete
        // even for values never set.
        for (String key : defaults.keys()) values.put(key, get(key));
        return toBytes(values);
    }

    private static byte[] toBytes(ObjectMap<String, String> values) {
        StringBuilder builder = new StringBuilder();
        // Line order follows the map's iteration and carries no meaning; fromBytes reads the lines
        // back by key.
        for (ObjectMap.Entry<String, String> entry : values) {
            builder.append(entry.key).append('=').append(entry.value).append('\n');
        }
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static ObjectMap<String, String> fromBytes(byte[] bytes) {
        ObjectMap<String, String> values = new ObjectMap<>();
        if (bytes == null) return values;
        // Only the first '=' splits a line, so a value may itself contain '='; a line with no '='
        // or an empty key is skipped.
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
            int separator = line.indexOf('=');
            if (separator > 0) values.put(line.substring(0, separator), line.substring(separator + 1));
        }
        return values;
    }

    /**
     * Keeps the local values, except that the level states of both copies are united, the better
     * state of a level winning, and a purchase flag set on either side stays set.
     */
    public static byte[] mergeBytes(byte[] cloud, byte[] local) {
        ObjectMap<String, String> cloudValues = fromBytes(cloud);
        ObjectMap<String, String> merged = fromBytes(local);

        ArrayMap<String, LevelState> states = Utils.levelStatesFromString(merged.get(LEVEL_STATES));
        ArrayMap<String, LevelState> cloudStates = Utils.levelStatesFromString(cloudValues.get(LEVEL_STATES));
        // For each cloud level, a level missing locally is added after the local entries, and a
        // level present in both takes the cloud state only when its ordinal is higher; levels only
        // in the local copy stay as they are.
        for (int i = 0; i < cloudStates.size; i++) {
            LevelState localState = states.get(cloudStates.getKeyAt(i));
            if (localState == null || localState.ordinal() < cloudStates.getValueAt(i).ordinal()) {
                states.put(cloudStates.getKeyAt(i), cloudStates.getValueAt(i));
            }
        }
        // Every other key keeps its local value; cloud values for those keys are dropped.
        merged.put(LEVEL_STATES, Utils.levelStatesToString(states));

        for (String flag : PURCHASE_FLAGS) {
            // A missing flag parses as false, so "true" on either side gives "true", and the flag
            // is written even where one side lacked it.
            boolean set = Boolean.parseBoolean(merged.get(flag)) || Boolean.parseBoolean(cloudValues.get(flag));
            merged.put(flag, String.valueOf(set));
        }

        return toBytes(merged);
    }

    /**
     * Merges a cloud copy into the local values; null or empty bytes change nothing.
     */
    public void loadPreferencesFromBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return;
        // The cloud bytes go first and the current local values second, matching mergeBytes(cloud,
        // local).
        ObjectMap<String, String> merged = fromBytes(mergeBytes(bytes, toBytes()));
        for (ObjectMap.Entry<String, String> entry : merged) {
            // Only known keys are written, through put, so only changed values flush, and any
            // change marks the set as changed, which sends the merged result back to the cloud at
            // the next interval.
            if (defaults.containsKey(entry.key)) put(entry.key, entry.value);
        }
    }

    public void updateCloudSaveTimer(float delta) {
        cloudSaveTimer -= delta;
        // Still waiting: at 60 frames a second, about 0.0167 seconds each, the timer reaches zero
        // after about 1800 frames.
        if (cloudSaveTimer > 0) return;
        // The timer restarts at the full interval instead of carrying over the overshoot, and it
        // restarts whether or not a save is sent.
        cloudSaveTimer = CLOUD_SAVE_INTERVAL;
        if (changedSinceCloudSave) {
            changedSinceCloudSave = false;
            platformServices.save(toBytes());
        }
    }
}
