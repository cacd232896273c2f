/*
 * Checks how GamePreferences merges cloud and local preference bytes and when its timer sends them
 * to the cloud. In the merge, level states are united key by key, taking the further state, each
 * purchase flag is true if either side is true, and other values come from local. The timer test
 * builds GamePreferences on a proxy PlatformServices that records each save.
 */
package com.miriro.orixoWormhole.utils;

import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.enums.LevelState;
import com.miriro.orixoWormhole.utils.services.PlatformServices;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class GamePreferencesTest {
    private static Properties values(byte[] bytes) throws IOException {
        Properties properties = new Properties();
        // Properties.load reads the bytes as ISO 8859-1, which is enough for these ASCII keys and
        // values.
        properties.load(new ByteArrayInputStream(bytes));
        return properties;
    }

    @Test
    public void mergeUnitesLevelStatesKeepsPurchaseFlagsAndOtherwiseLocalValues() throws IOException {
        byte[] cloud = ("levelStates=T1-1:COMPLETELY_SOLVED,T1-2:PARTIALLY_SOLVED,T1-3:PARTIALLY_SOLVED\n"
                + "numberOfHints=3\nmusicOn=0\nnoAdsActivated=true\nunlimitedHintsActivated=false\n").getBytes(StandardCharsets.UTF_8);
        byte[] local = ("levelStates=T1-1:PARTIALLY_SOLVED,T1-2:COMPLETELY_SOLVED,T1-4:UNSOLVED\n"
                + "numberOfHints=12\nmusicOn=1\nnoAdsActivated=false\nunlimitedHintsActivated=true\n").getBytes(StandardCharsets.UTF_8);

        // T1-1 and T1-2 each take COMPLETELY_SOLVED from whichever side has it, T1-3 comes from
        // cloud only and T1-4 from local only, giving 4 states.
        Properties merged = values(GamePreferences.mergeBytes(cloud, local));

        ArrayMap<String, LevelState> states = Utils.levelStatesFromString(merged.getProperty("levelStates"));
        assertEquals(4, states.size);
        assertEquals(LevelState.COMPLETELY_SOLVED, states.get("T1-1"));
        assertEquals(LevelState.COMPLETELY_SOLVED, states.get("T1-2"));
        assertEquals(LevelState.PARTIALLY_SOLVED, states.get("T1-3"));
        assertEquals(LevelState.UNSOLVED, states.get("T1-4"));
        assertEquals("12", merged.getProperty("numberOfHints"));
        assertEquals("1", merged.getProperty("musicOn"));
        assertEquals("true", merged.getProperty("noAdsActivated"));
        assertEquals("true", merged.getProperty("unlimitedHintsActivated"));
    }

    @Test
    public void timerSavesAllValuesOnceAfterAChangeAndNeverWithout() throws IOException {
        HeadlessGame headless = HeadlessGame.start();
        List<byte[]> saves = new ArrayList<>();
        PlatformServices recorder = (PlatformServices) Proxy.newProxyInstance(PlatformServices.class.getClassLoader(),
                new Class[]{PlatformServices.class}, (proxy, method, args) -> {
                    if (method.getName().equals("save")) saves.add((byte[]) args[0]);
                    // Boolean methods answer true and others null, so only methods returning
                    // boolean, void or an object may be called on this proxy.
                    return method.getReturnType() == boolean.class ? true : null;
                });
        GamePreferences preferences = new GamePreferences(recorder);

        // Loading null and empty bytes changes nothing, so a full interval passes with no save.
        preferences.loadPreferencesFromBytes(null);
        preferences.loadPreferencesFromBytes(new byte[0]);
        preferences.updateCloudSaveTimer(GamePreferences.CLOUD_SAVE_INTERVAL + 1);
        assertEquals(0, saves.size());

        preferences.setNumberOfHints(7);
        // After a change, interval - 1 seconds is not enough; 2 more makes interval + 1 and
        // triggers the one save.
        preferences.updateCloudSaveTimer(GamePreferences.CLOUD_SAVE_INTERVAL - 1);
        assertEquals(0, saves.size());
        preferences.updateCloudSaveTimer(2);
        // A second full interval with no further change adds no save.
        preferences.updateCloudSaveTimer(GamePreferences.CLOUD_SAVE_INTERVAL + 1);
        assertEquals(1, saves.size());
        assertArrayEquals(preferences.toBytes(), saves.get(0));
        assertEquals("7", values(saves.get(0)).getProperty("numberOfHints"));
        // The save holds all 15 values, not only the changed hint count.
        assertEquals(15, values(saves.get(0)).size());
        headless.dispose();
    }
}
