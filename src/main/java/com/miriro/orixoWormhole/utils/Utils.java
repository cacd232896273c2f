/*
 * Holds shared colours and the arithmetic on level ids. Ids are parsed by position: the category
 * is found by prefix, the pack is the digits between the first character and the '-', and the
 * number follows the '-'. getNextLevel and getPreviousLevel walk the order number, then pack, then
 * category, using each LevelCategory's counts. The level-state helpers read and write the
 * comma-separated state string kept in the preferences.
 */
package com.miriro.orixoWormhole.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.orixoWormhole.enums.LevelCategory;
import com.miriro.orixoWormhole.enums.LevelState;

/**
 * Shared colours and the level helpers. A level id is the category id, the pack and the number,
 * as "E2-64", and is also the level's file name without ".json".
 */
public class Utils {
    /**
     * These are mutable libGDX Color instances shared by every caller, so calling set on one
     * changes it everywhere.
     */
    public static final Color WHITE = new Color(1f, 1f, 1f, 1f);
    public static final Color CLEAR_EFFECT = new Color(1f, 1f, 1f, 1f);
    public static final Color OPACITY_0 = new Color(1f, 1f, 1f, 0f);
    public static final Color OPACITY_30 = new Color(1f, 1f, 1f, 0.3f);
    public static final Color OPACITY_50 = new Color(1f, 1f, 1f, 0.5f);
    public static final Color OPACITY_60 = new Color(1f, 1f, 1f, 0.6f);
    public static final Color OPACITY_70 = new Color(1f, 1f, 1f, 0.7f);
    public static final Color WHITE_OPACITY_60 = new Color(1f, 1f, 1f, 0.6f);
    public static final Color WHITE_OPACITY_70 = new Color(1f, 1f, 1f, 0.7f);
    public static final Color WHITE_OPACITY_80 = new Color(1f, 1f, 1f, 0.8f);
    public static final Color DARKEN_40 = new Color(0.6f, 0.6f, 0.6f, 1f);
    public static final Color VALID_HIGHLIGHT = new Color(0.55f, 1f, 0.6f, 1f);
    public static final Color INVALID_HIGHLIGHT = new Color(1f, 0.3f, 0.3f, 1f);
    public static final Color POP_UP_DIALOG_BACKGROUND = new Color(0.08f, 0.09f, 0.14f, 0.95f);
    public static final Color HYPERLINK_COLOR = new Color(0.45f, 0.75f, 1f, 1f);

    public static float min(float a, float b) {
        return a < b ? a : b;
    }

    public static float abs(float a) {
        return a < 0 ? -a : a;
    }

    public static String toLevelFilename(LevelCategory category, int pack, int number) {
        // Example: category id "E", pack 2 and number 64 give "E2-64".
        return category.getCategoryId() + pack + "-" + number;
    }

    private static LevelCategory getCategory(String level) {
        for (LevelCategory category : LevelCategory.values()) {
            // The first category in enum order whose id prefixes the level wins; null is returned
            // when none matches.
            if (level.startsWith(category.getCategoryId())) return category;
        }
        return null;
    }

    private static int getPackFromLevelFileName(String level) {
        // Assumes a one-character category id: for "E2-64" the text "2" is parsed, giving pack 2.
        return Integer.parseInt(level.substring(1, level.indexOf('-')));
    }

    public static int getLevelFromLevelFileName(String level) {
        // Everything after the '-' is the number, so "E2-64" gives 64.
        return Integer.parseInt(level.substring(level.indexOf('-') + 1));
    }

    public static String getFormattedLevelNameDisplay(String level) {
        return level;
    }

    /**
     * Steps through the numbers of a pack, then the packs of a category, then the categories in
     * their enum order. The last level has no next level and stays where it is.
     */
    public static String getNextLevel(String level) {
        LevelCategory category = getCategory(level);
        int pack = getPackFromLevelFileName(level);
        int number = getLevelFromLevelFileName(level) + 1;
        // Past the last number of the pack: with 64 levels per pack, E2-64 moves on to pack 3,
        // number 1.
        if (number > category.getLevelsPerPackCount()) {
            number = 1;
            pack++;
        }
        // pack can only exceed the count after the step above, so number is already 1 here.
        if (pack > category.getPacksCount()) {
            if (category.ordinal() == LevelCategory.values().length - 1) return level;
            category = LevelCategory.values()[category.ordinal() + 1];
            pack = 1;
        }
        return toLevelFilename(category, pack, number);
    }

    public static String getPreviousLevel(String level) {
        LevelCategory category = getCategory(level);
        int pack = getPackFromLevelFileName(level);
        int number = getLevelFromLevelFileName(level) - 1;
        if (number < 1) {
            pack--;
            if (pack < 1) {
                // The first level of the first category has no previous level and is returned
                // unchanged.
                if (category.ordinal() == 0) return level;
                category = LevelCategory.values()[category.ordinal() - 1];
                pack = category.getPacksCount();
            }
            // Set after any category change, so the previous category's own pack size is used:
            // with 64 levels per pack, E3-1 becomes E2-64.
            number = category.getLevelsPerPackCount();
        }
        return toLevelFilename(category, pack, number);
    }

    public static boolean isFirstLevel(String level) {
        LevelCategory first = LevelCategory.values()[0];
        // Compares whole ids, so a level id must match the built form exactly.
        return toLevelFilename(first, 1, 1).equals(level);
    }

    public static boolean isLastLevel(String level) {
        LevelCategory last = LevelCategory.values()[LevelCategory.values().length - 1];
        return toLevelFilename(last, last.getPacksCount(), last.getLevelsPerPackCount()).equals(level);
    }

    /**
     * The states are kept in one preference as "T1-1:COMPLETELY_SOLVED,T1-2:PARTIALLY_SOLVED".
     */
    public static ArrayMap<String, LevelState> levelStatesFromString(String levelStates) {
        ArrayMap<String, LevelState> states = new ArrayMap<>();
        if (levelStates == null || levelStates.isEmpty()) return states;
        // Entries without ':' or with an empty id are skipped; LevelState.valueOf throws
        // IllegalArgumentException for a name that is not a LevelState.
        for (String entry : levelStates.split(",")) {
            int separator = entry.indexOf(':');
            if (separator > 0) {
                // A repeated id keeps the last state, since ArrayMap.put replaces the value of an
                // existing key.
                states.put(entry.substring(0, separator), LevelState.valueOf(entry.substring(separator + 1)));
            }
        }
        return states;
    }

    public static String levelStatesToString(ArrayMap<String, LevelState> levelStates) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < levelStates.size; i++) {
            if (i > 0) builder.append(',');
            // Insertion order is kept and name() matches valueOf, so the string round-trips
            // through levelStatesFromString.
            builder.append(levelStates.getKeyAt(i)).append(':').append(levelStates.getValueAt(i).name());
        }
        return builder.toString();
    }

    public static LevelState getLevelState(String level, String levelStates) {
        LevelState state = levelStatesFromString(levelStates).get(level);
        // A level absent from the string counts as UNSOLVED.
        return state == null ? LevelState.UNSOLVED : state;
    }

    public static int getTotalLevelCompleteCount(String levelStates) {
        int count = 0;
        for (LevelState state : levelStatesFromString(levelStates).values()) {
            // Every listed state other than UNSOLVED counts, whatever its category.
            if (state != LevelState.UNSOLVED) count++;
        }
        return count;
    }

    public static int getCategoryLevelCompleteCount(ArrayMap<String, LevelState> levelStates, LevelCategory category) {
        int count = 0;
        for (int pack = 1; pack <= category.getPacksCount(); pack++) {
            count += getPackLevelCompleteCount(levelStates, category, pack);
        }
        return count;
    }

    public static int getPackLevelCompleteCount(ArrayMap<String, LevelState> levelStates, LevelCategory category, int pack) {
        int count = 0;
        for (int number = 1; number <= category.getLevelsPerPackCount(); number++) {
            // Only ids built from this category's pack and number range are looked up, so entries
            // outside that range are not counted.
            LevelState state = levelStates.get(toLevelFilename(category, pack, number));
            if (state != null && state != LevelState.UNSOLVED) count++;
        }
        return count;
    }

    public static int getCategoryTotalLevelCount(LevelCategory category) {
        // Example: 3 packs of 64 levels give 192.
        return category.getPacksCount() * category.getLevelsPerPackCount();
    }
}
