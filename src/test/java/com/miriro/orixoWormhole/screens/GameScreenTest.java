/*
 * Plays levels on the game screen of a headless game the way a player would. Each test seeds
 * preferences, opens quick play or a level, then taps and drags actors found in the screen's
 * groups and advances time with step. The private helpers read the scene graph: find casts what
 * Recorder.find returns for a type, region gives the atlas name an Image draws, and menu and
 * menuArrow pick bottom-menu actors by child position, so they depend on the order in which the
 * screen adds them. The @After method disposes the game after each test.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.Recorder;
import com.miriro.orixoWormhole.enums.Direction;
import com.miriro.orixoWormhole.enums.LevelState;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.models.Grid;
import com.miriro.orixoWormhole.models.LevelStateImage;
import com.miriro.orixoWormhole.models.NodeCell;
import com.miriro.orixoWormhole.models.Tutorial;
import com.miriro.orixoWormhole.utils.Assets.RegionName;
import com.miriro.orixoWormhole.utils.Utils;
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixoWormhole.models.GridRulesTest.cell;
import static com.miriro.orixoWormhole.models.GridRulesTest.drag;
import static com.miriro.orixoWormhole.models.GridRulesTest.grid;
import static com.miriro.orixoWormhole.models.GridRulesTest.open;
import static com.miriro.orixoWormhole.models.GridRulesTest.solve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Quick play, and a level as a player plays it on the game screen. */
public class GameScreenTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own game.
     */
    private final HeadlessGame h = HeadlessGame.start();

    @After
    public void stop() {
        h.dispose();
    }

    /**
     * True only if every cell from fromX to toX inclusive in row y is filled; an empty range
     * (fromX greater than toX) returns true.
     */
    private static boolean rowFilled(Grid grid, int y, int fromX, int toX) {
        for (int x = fromX; x <= toX; x++) if (!cell(grid, x, y).isFilled()) return false;
        return true;
    }

    /**
     * A null result from Recorder.find casts to null, so a missing actor fails later in the
     * caller, not here.
     */
    private static <T> T find(Group root, Class<T> type) {
        return type.cast(Recorder.find(root, type::isInstance));
    }

    /**
     * Throws ClassCastException if the actor is not an Image; gives "" when the drawable is not a
     * TextureRegionDrawable over an AtlasRegion.
     */
    private static String region(Actor image) {
        Drawable drawable = ((Image) image).getDrawable();
        TextureRegion region = drawable instanceof TextureRegionDrawable ? ((TextureRegionDrawable) drawable).getRegion() : null;
        return region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) region).name : "";
    }

    private static String levelName(GameScreen screen) {
        // The level name is the text of the Label that find returns in the top menu group.
        return find(screen.topMenuGroup, Label.class).getText().toString();
    }

    /** The bottom menu row: lock, menu, undo, restart, hint, hint label. */
    private static Actor menu(GameScreen screen, int index) {
        // Child 0 of the bottom menu group is the table of buttons; index follows the order in the
        // javadoc, so 2 is undo, 3 restart, 4 hint and 5 the hint count label.
        return ((Table) screen.bottomMenuGroup.getChildren().get(0)).getChildren().get(index);
    }

    private static Actor menuArrow(GameScreen screen) {
        // Child 1 of the bottom menu group is a second table whose first child is the arrow that
        // brings the button row in.
        return ((Table) screen.bottomMenuGroup.getChildren().get(1)).getChildren().get(0);
    }

    @Test
    public void quickPlayOpensTheLowestUnsolvedLevel() {
        // Only T1-1 is marked solved, so quick play skips it and lands on T1-2.
        h.game.preferences.setLevelStates("T1-1:COMPLETELY_SOLVED");
        MainMenuScreen menu = h.stepUntil(MainMenuScreen.class, 2);
        // The first TextButton in the main menu's center group is the quick play button.
        h.step(1).tap(find(menu.centerGroup, TextButton.class));
        assertEquals("T1-2", levelName(h.stepUntil(GameScreen.class, 1)));
    }

    @Test
    public void dragsFillThroughWormholesAnInvalidOneRecordsNothingAndTutorialsExplain() {
        GameScreen screen = open(h, "T1-1");
        Tutorial tutorial = find(screen.centerGroup, Tutorial.class);
        // In T1-1 the tutorial's first child is a label with the TUTORIAL_1 text, and its second
        // child is running actions.
        assertEquals(OrixoWormhole.myBundle.get(MyBundle.TUTORIAL_1.value), ((Label) tutorial.getChildren().get(0)).getText().toString());
        assertTrue(tutorial.getChildren().get(1).hasActions());

        // T1-9: 3 at (0,0) enters the wormhole at (2,0) and leaves its twin at (0,1).
        screen = open(h, "T1-9");
        Grid grid = grid(screen);
        assertEquals(OrixoWormhole.myBundle.get(MyBundle.TUTORIAL_9.value), ((Label) find(screen.centerGroup, Tutorial.class).getChildren().get(0)).getText().toString());
        h.step(1);
        drag(h, grid, 2, 2, Direction.DOWN); // through the wormhole down, past the node at (0,0), off the grid
        drag(h, grid, 0, 0, Direction.UP); // through the wormhole up, past the node at (2,2), off the grid
        // Neither drag ends on a node and (2,1) stays empty: a path that runs off the grid leaves
        // no fill behind.
        assertFalse(((NodeCell) cell(grid, 0, 0)).isDone() || ((NodeCell) cell(grid, 2, 2)).isDone() || cell(grid, 2, 1).isFilled());
        drag(h, grid, 0, 0, Direction.RIGHT);
        // Tracing the comment above: from (0,0) the drag fills (1,0), enters the wormhole at
        // (2,0), comes out of (0,1) and fills (1,1) and (2,1), three cells for the 3, while (0,2)
        // stays empty.
        assertTrue(cell(grid, 1, 0).isFilled() && rowFilled(grid, 1, 1, 2) && !cell(grid, 0, 2).isFilled());
    }

    @Test
    public void aSolvedLevelIsSavedWithAStarAndTheNextFollowsUntilTheGameIsComplete() {
        List<String> logs = new ArrayList<>();
        // The proxy records every logger call as "tag: message" from its first two arguments,
        // which is how the analytics and platform lines below are matched.
        Gdx.app.setApplicationLogger((ApplicationLogger) Proxy.newProxyInstance(ApplicationLogger.class.getClassLoader(),
                new Class[]{ApplicationLogger.class}, (proxy, method, args) -> logs.add(args[0] + ": " + args[1])));
        GameScreen screen = open(h, "T1-1");
        h.step(1);
        // These two right drags, from rows 0 and 1, solve T1-1.
        drag(h, grid(screen), 0, 0, Direction.RIGHT);
        drag(h, grid(screen), 0, 1, Direction.RIGHT);
        h.step(1);
        assertEquals(LevelState.COMPLETELY_SOLVED, Utils.getLevelState("T1-1", h.game.preferences.getLevelStates()));
        assertTrue(logs.contains("Analytics: level_end T1-1"));
        // Only the prefix is matched, so whatever follows INTRODUCTION=1 in the map does not
        // matter.
        assertTrue(logs.stream().anyMatch(log -> log.startsWith("Platform: Achievement steps: {INTRODUCTION=1,")));
        // Once the level is solved, the halo image is scaled up past 1.
        assertTrue(Recorder.find(screen.stage.getRoot(), a -> a instanceof Image && region(a).equals(RegionName.HALO.value)).getScaleX() > 1);
        LevelStateImage image = find(screen.topMenuGroup, LevelStateImage.class);
        assertTrue(image.isVisible() && image.getColor().a > 0.9f);
        assertEquals(RegionName.STAR.value, region(image));
        h.step(2.5f);
        // The same screen object now names T1-2, so moving to the next level does not create a new
        // screen.
        assertEquals("T1-2", levelName(screen));

        // I1-32 is the last level: the arrow test below shows no right arrow past it, so solving
        // it leads to GameCompleteScreen within 8 seconds.
        screen = open(h, "I1-32");
        h.step(1);
        solve(h, grid(screen), "I1-32");
        assertTrue(h.stepUntil(GameCompleteScreen.class, 8) instanceof GameCompleteScreen);
    }

    @Test
    public void theBottomMenuOpensClosesWhenIdleUnlessLockedAndUndoesRestartsAndLeaves() {
        GameScreen screen = open(h, "T1-1");
        Grid grid = grid(screen);
        // Tapping the arrow and waiting half a second brings the button row up to y 0.
        h.step(1).tap(menuArrow(screen)).step(0.5f);
        // The row is the table of menu buttons, reached through the lock button's parent.
        Actor row = menu(screen, 0).getParent();
        assertEquals(0, row.getY(), 0.1f);
        h.step(4.5f);
        // After 4.5 more idle seconds the row has slid below the screen and stops taking touches.
        assertTrue(row.getY() < 0 && row.getTouchable() == Touchable.disabled);

        // Reopens the row and taps the lock; after 6 idle seconds the row is still at y 0 and the
        // lock is saved in preferences.
        h.tap(menuArrow(screen)).step(0.5f).tap(menu(screen, 0)).step(6);
        assertTrue(h.game.preferences.isGameScreenBottomMenuLocked());
        assertEquals(0, row.getY(), 0.1f);

        drag(h, grid, 0, 0, Direction.RIGHT);
        h.step(1).tap(menu(screen, 2)).step(1);
        // Undo removes the single move, so the node at (0,0) is no longer done and (1,0) is empty
        // again.
        assertFalse(((NodeCell) cell(grid, 0, 0)).isDone() || cell(grid, 1, 0).isFilled());
        drag(h, grid, 0, 0, Direction.RIGHT);
        h.step(1).tap(menu(screen, 3)).step(1);
        // Restart clears the same move again.
        assertFalse(((NodeCell) cell(grid, 0, 0)).isDone() || cell(grid, 1, 0).isFilled());
        // The menu button leaves for the main menu without any step.
        h.tap(menu(screen, 1));
        assertTrue(h.screen() instanceof MainMenuScreen);
    }

    @Test
    public void aHintFillsTheNextUnmatchedSolutionAndCostsOne() {
        // A one-element array lets the anonymous MockInput store the processor, since a captured
        // local must be effectively final.
        InputProcessor[] processor = new InputProcessor[1];
        Gdx.input = new MockInput() {
            @Override public void setInputProcessor(InputProcessor p) { processor[0] = p; }
        };
        // Locked, the bottom menu opens already shown, so the hint button can be tapped without
        // the arrow.
        h.game.preferences.setGameScreenBottomMenuLocked(true);
        GameScreen screen = open(h, "T1-1");
        h.step(1).tap(menu(screen, 4)).step(2);
        assertSame(screen.multiplexer, processor[0]); // back once the hint is in
        // The hint lays the path from the node at (0,0) across row 0 to x=3 and leaves row 1
        // untouched.
        assertTrue(((NodeCell) cell(grid(screen), 0, 0)).isDone() && rowFilled(grid(screen), 0, 1, 3) && !cell(grid(screen), 1, 1).isFilled());
        // A new player starts with 20 hints, so one hint leaves 19, shown in the label as "(19)".
        assertEquals(19, h.game.preferences.getNumberOfHints());
        assertEquals("(19)", ((Label) menu(screen, 5)).getText().toString());
    }

    @Test
    public void theTopBarNamesTheLevelShowsItsStateAndMovesOnWithItsArrowsAndColours() {
        // T1-2 is partially solved, so its state image should be the checkmark.
        h.game.preferences.setLevelStates("T1-2:PARTIALLY_SOLVED");
        GameScreen screen = open(h, "T1-1");
        Actor left = Recorder.button(screen.topMenuGroup, RegionName.BUTTON_LEFT_ARROW);
        // On the first level the left arrow is fully transparent and ignores touches.
        assertTrue(left.getColor().a == 0 && left.getTouchable() == Touchable.disabled);
        h.step(1).tap(Recorder.button(screen.topMenuGroup, RegionName.BUTTON_RIGHT_ARROW)).step(0.5f);
        assertEquals("T1-2", levelName(screen));
        LevelStateImage image = find(screen.topMenuGroup, LevelStateImage.class);
        assertTrue(image.isVisible() && image.getColor().a > 0.9f);
        assertEquals(RegionName.CHECKMARK.value, region(image));
        // After moving on, the left arrow is fully opaque again.
        assertEquals(1, Recorder.button(screen.topMenuGroup, RegionName.BUTTON_LEFT_ARROW).getColor().a, 0);

        screen = open(h, "E1-8");
        // Going from E1-8 to E1-9 switches the background colour scheme from index 0 to 1 and
        // stores 1 in preferences.
        assertEquals(0, h.game.background.getCurrentColorSchemeIndex());
        h.step(1).tap(Recorder.button(screen.topMenuGroup, RegionName.BUTTON_RIGHT_ARROW));
        assertEquals("E1-9", levelName(screen));
        assertEquals(1, h.game.background.getCurrentColorSchemeIndex());
        assertEquals(1, h.game.preferences.getBackgroundColor());

        screen = open(h, "I1-31");
        h.step(1).tap(Recorder.button(screen.topMenuGroup, RegionName.BUTTON_RIGHT_ARROW));
        // The arrow is looked up again after the tap; on I1-32, the last level, it is hidden and
        // disabled.
        Actor right = Recorder.button(screen.topMenuGroup, RegionName.BUTTON_RIGHT_ARROW);
        assertTrue(right.getColor().a == 0 && right.getTouchable() == Touchable.disabled);
        h.tap(Recorder.button(screen.topMenuGroup, RegionName.BUTTON_LEFT_ARROW));
        assertEquals("I1-31", levelName(screen));
        // Going back left to I1-31 keeps the same screen object shown.
        assertSame(screen, h.screen());
    }
}
