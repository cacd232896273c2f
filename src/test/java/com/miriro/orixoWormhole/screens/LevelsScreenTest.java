/*
 * Walks the levels browser from the main menu down to one level in a single test. It seeds level
 * states, opens the levels screen, checks that category and pack buttons show "solved / total"
 * counts, and opens pack 1 of EASY, whose 64 levels sit on pages with a dot each. It then goes
 * back, swipes to the second page and taps level 20 to open its game screen. The two helpers
 * search the center group by button text and use visibility to skip buttons on hidden pages.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.Recorder;
import com.miriro.orixoWormhole.enums.LevelCategory;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.utils.Assets.RegionName;
import com.miriro.orixoWormhole.utils.Utils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The levels browser from the main menu down to a level. */
public class LevelsScreenTest {
    /**
     * Matching the start and the end of the text separately finds a button such as a category name
     * followed by " 3 / 128" without fixing what lies between; only visible buttons with a visible
     * parent match, and null means none.
     */
    private static TextButton button(LevelsScreen screen, String start, String end) {
        return (TextButton) Recorder.find(screen.centerGroup, a -> a instanceof TextButton && a.isVisible() && a.getParent().isVisible()
                && ((TextButton) a).getText().toString().startsWith(start) && ((TextButton) a).getText().toString().endsWith(end));
    }

    private static TextButton level(LevelsScreen screen, int number) {
        // The match is on the exact number text, and only the parent's visibility is checked, so a
        // level on a hidden page returns null.
        return (TextButton) Recorder.find(screen.centerGroup, a -> a instanceof TextButton && a.getParent().isVisible()
                && ((TextButton) a).getText().toString().equals(String.valueOf(number)));
    }

    @Test
    public void categoriesAndPacksCountTheSolvedAndPagesOfLevelsOpenOne() {
        HeadlessGame h = HeadlessGame.start();
        // Counts include partially solved levels: EASY shows 3 of 128 from E1-1, E1-20 and E2-64,
        // its pack 1 shows 2 of 64, pack 2 shows 1, and the tutorial shows 1 of 10.
        h.game.preferences.setLevelStates("T1-1:COMPLETELY_SOLVED,E1-1:COMPLETELY_SOLVED,E1-20:PARTIALLY_SOLVED,E2-64:COMPLETELY_SOLVED");
        // Gives touches their times, so that a quick drag is a fling.
        Gdx.input = new MockInput() {
            @Override public long getCurrentEventTime() { return System.nanoTime(); }
        };
        h.stepUntil(MainMenuScreen.class, 2);
        h.step(1).tap(Recorder.button(h.screen().stage.getRoot(), RegionName.BUTTON_LEVELS));
        LevelsScreen screen = (LevelsScreen) h.screen();
        assertTrue(button(screen, LevelCategory.TUTORIAL.getLabelText(), " 1 / 10") != null);
        // The short steps between taps let each transition run before the next lookup.
        h.step(0.1f).tap(button(screen, LevelCategory.EASY.getLabelText(), " 3 / 128")).step(0.1f);

        String pack = OrixoWormhole.myBundle.get(MyBundle.LEVEL_PACK_LABEL.value);
        assertTrue(button(screen, pack + "2", " 1 / 64") != null);
        // An empty end matches any text that starts with the coming-soon label; that pack button
        // does not take touches.
        Actor comingSoon = button(screen, OrixoWormhole.myBundle.get(MyBundle.COMING_SOON.value), "");
        assertEquals(Touchable.disabled, comingSoon.getTouchable());
        h.tap(button(screen, pack + "1", " 2 / 64")).step(0.1f);
        assertTrue(Recorder.text(screen.centerGroup, "2 / 64") instanceof Label);
        Table dots = (Table) screen.bottomMenuGroup.getChildren().first();
        // Four dots for 64 levels: levels 1 to 16 sit on the first page, and 20, 21 and 32 on the
        // second.
        assertEquals(4, dots.getChildren().size);
        // Levels with a stored state are drawn white and the others at 60% opacity, so 1 and 20
        // are white while 16 and 21 are dimmed.
        assertEquals(Utils.WHITE, level(screen, 1).getStyle().fontColor);
        assertEquals(Utils.OPACITY_60, level(screen, 16).getStyle().fontColor);

        h.tap(Recorder.button(screen.topMenuGroup, RegionName.BUTTON_LEFT_ARROW));
        // The left arrow returns from the level pages to the pack list, where level 1 is no longer
        // found.
        assertTrue(level(screen, 1) == null && button(screen, pack + "1", "") != null);
        h.tap(button(screen, pack + "1", "")).step(0.1f);
        // A quick drag from level 4 towards level 1 is a fling that turns to the second page and
        // checks its dot.
        h.drag(level(screen, 4), level(screen, 1), 0);
        assertTrue(((ImageButton) dots.getChildren().get(1)).isChecked() && !((ImageButton) dots.getChildren().get(0)).isChecked());
        assertTrue(level(screen, 1) == null && level(screen, 32) != null);
        assertEquals(Utils.WHITE, level(screen, 20).getStyle().fontColor);
        assertEquals(Utils.OPACITY_60, level(screen, 21).getStyle().fontColor);

        h.tap(level(screen, 20));
        GameScreen game = h.stepUntil(GameScreen.class, 1);
        // Tapping level 20 opens a game screen whose top label names E1-20.
        assertEquals("E1-20", ((Label) Recorder.find(game.topMenuGroup, a -> a instanceof Label)).getText().toString());
        assertFalse(screen == h.screen());
        h.dispose();
    }
}
