/*
 * Checks the level-id and progress helpers of Utils. A level id is a category letter, a pack
 * number and a level number, as in "E2-64". The tests step ids forward and back across pack and
 * category edges, check that both ends of the sequence stop there, and walk every level from the
 * first one. They also round-trip the comma-separated "id:STATE" progress string and count solved
 * levels in it.
 */
package com.miriro.orixoWormhole.utils;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.I18NBundle;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.LevelCategory;
import com.miriro.orixoWormhole.enums.LevelState;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest {
    @BeforeClass
    public static void loadBundle() {
        // LevelCategory reads its labels from the bundle when it is first used.
        if (OrixoWormhole.myBundle == null) {
            // The bundle is built only when none is set, so one already assigned in the same JVM
            // is kept. The relative path resolves against the working directory of the test run.
            OrixoWormhole.myBundle = I18NBundle.createBundle(
                    new com.badlogic.gdx.files.FileHandle(new java.io.File("assets/i18n/MyBundle")), Locale.ROOT);
        }
    }

    @Test
    public void levelIdsNameCategoryPackAndNumber() {
        assertEquals("E2-64", Utils.toLevelFilename(LevelCategory.EASY, 2, 64));
        assertEquals(64, Utils.getLevelFromLevelFileName("E2-64"));
        assertEquals(10, Utils.getLevelFromLevelFileName("T1-10"));
    }

    @Test
    public void nextAndPreviousCrossPacksAndCategories() {
        assertEquals("T1-2", Utils.getNextLevel("T1-1"));
        // T1-10 is the last tutorial level, so the next id opens easy pack 1. E1-64 ends pack 1,
        // so its next id is E2-1.
        assertEquals("E1-1", Utils.getNextLevel("T1-10"));
        assertEquals("E2-1", Utils.getNextLevel("E1-64"));
        assertEquals("M1-1", Utils.getNextLevel("E2-64"));
        assertEquals("I1-1", Utils.getNextLevel("H1-64"));
        assertEquals("T1-10", Utils.getPreviousLevel("E1-1"));
        assertEquals("E1-64", Utils.getPreviousLevel("E2-1"));
        assertEquals("H1-64", Utils.getPreviousLevel("I1-1"));
        assertEquals("M2-63", Utils.getPreviousLevel("M2-64"));
    }

    @Test
    public void firstAndLastLevelsAreTheEnds() {
        assertTrue(Utils.isFirstLevel("T1-1"));
        assertFalse(Utils.isFirstLevel("E1-1"));
        assertTrue(Utils.isLastLevel("I1-32"));
        assertFalse(Utils.isLastLevel("H1-64"));
        // At either end the same id comes back, with no wrap-around.
        assertEquals("I1-32", Utils.getNextLevel("I1-32"));
        assertEquals("T1-1", Utils.getPreviousLevel("T1-1"));
    }

    @Test
    public void allLevelsAreReachedOnceFromTheFirst() {
        int count = 1;
        // Counts the first id and each id reached until the last one. If a level were skipped or
        // repeated, the count would differ from the category totals. A cycle that never reaches
        // the last id would hang the test.
        for (String level = "T1-1"; !Utils.isLastLevel(level); level = Utils.getNextLevel(level)) count++;
        int total = 0;
        for (LevelCategory category : LevelCategory.values()) total += Utils.getCategoryTotalLevelCount(category);
        assertEquals(362, total);
        assertEquals(total, count);
    }

    @Test
    public void levelStatesRoundTripAndCount() {
        String stored = "T1-1:COMPLETELY_SOLVED,T1-2:PARTIALLY_SOLVED,E2-3:COMPLETELY_SOLVED";
        ArrayMap<String, LevelState> states = Utils.levelStatesFromString(stored);
        assertEquals(stored, Utils.levelStatesToString(states));
        // An empty string yields no entries.
        assertEquals(0, Utils.levelStatesFromString("").size);
        assertEquals(LevelState.PARTIALLY_SOLVED, Utils.getLevelState("T1-2", stored));
        // An id missing from the string counts as UNSOLVED.
        assertEquals(LevelState.UNSOLVED, Utils.getLevelState("T1-3", stored));
        // Partially solved levels count too: all 3 entries are counted, including T1-2.
        assertEquals(3, Utils.getTotalLevelCompleteCount(stored));
        assertEquals(2, Utils.getCategoryLevelCompleteCount(states, LevelCategory.TUTORIAL));
        // Only E2-3 is in easy pack 2, and easy pack 1 has none.
        assertEquals(1, Utils.getPackLevelCompleteCount(states, LevelCategory.EASY, 2));
        assertEquals(0, Utils.getPackLevelCompleteCount(states, LevelCategory.EASY, 1));
    }
}
