package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.Recorder;
import com.miriro.orixoWormhole.enums.Direction;
import com.miriro.orixoWormhole.enums.GDPRStatus;
import com.miriro.orixoWormhole.screens.GameScreen;
import com.miriro.orixoWormhole.screens.MainMenuScreen;
import com.miriro.orixoWormhole.screens.SplashScreen;
import com.miriro.orixoWormhole.utils.Utils;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the board rests on, on two small levels of src/test/resources/levels: Z1-1 (nodes and
 * filled cells in a line, a wormhole pair leading on, one leading back to its node, holes) and
 * Z1-2 (a hint blocked by an earlier move that a later move crosses); and the saved state of a
 * level solved after an undo. The helpers open and play levels for the other tests too.
 */
public class GridRulesTest {
    private HeadlessGame h;

    @After
    public void stop() {
        if (h != null) h.dispose();
    }

    /** The level on a game screen, as the levels browser opens it, with the consent answered. */
    public static GameScreen open(HeadlessGame h, String level) {
        if (h.screen() instanceof SplashScreen) h.stepUntil(MainMenuScreen.class, 2);
        h.game.preferences.setGdprConsentStatus(GDPRStatus.CONSENT_TARGETED.value);
        h.game.setScreen(new GameScreen(h.game, level));
        return (GameScreen) h.screen();
    }

    public static Grid grid(GameScreen screen) {
        for (Actor actor : screen.centerGroup.getChildren()) if (actor instanceof Grid) return (Grid) actor;
        return null;
    }

    public static AbstractCell cell(Grid grid, int x, int y) {
        for (Actor actor : grid.getChildren()) {
            if (actor instanceof AbstractCell && ((AbstractCell) actor).getGridPos().x == x && ((AbstractCell) actor).getGridPos().y == y) return (AbstractCell) actor;
        }
        return null;
    }

    private Grid board(String level) {
        h = HeadlessGame.start();
        return grid(open(h, level));
    }

    /** Drags the node at (x, y) onto its neighbour in that direction, through the screen's input. */
    public static void drag(HeadlessGame h, Grid grid, int x, int y, Direction d) {
        int dx = d == Direction.RIGHT ? 1 : d == Direction.LEFT ? -1 : 0;
        int dy = d == Direction.UP ? 1 : d == Direction.DOWN ? -1 : 0;
        h.drag(cell(grid, x, y), cell(grid, x + dx, y + dy), 0);
    }

    /** Drags every solution of the level file, as a player who knows them. */
    public static void solve(HeadlessGame h, Grid grid, String level) {
        JsonValue solutions = new JsonReader().parse(Gdx.files.internal("levels/" + level + ".json")).get("solutions");
        for (JsonValue s = solutions.child; s != null; s = s.next) {
            int id = s.getInt("nodeId");
            NodeCell node = (NodeCell) Recorder.find(grid, a -> a instanceof NodeCell && ((NodeCell) a).getId() == id);
            drag(h, grid, node.getGridPos().x, node.getGridPos().y, Direction.valueOf(s.getString("direction").toUpperCase()));
        }
    }

    /** The walk of a drag from the node at (x, y) in that direction, released there. */
    private static NodeCell walk(Grid grid, int x, int y, Direction direction) {
        NodeCell node = (NodeCell) cell(grid, x, y);
        grid.updateHighlight(node, direction);
        grid.notifyTouchUp(node, direction);
        return node;
    }

    private static String filled(Grid grid) {
        StringBuilder cells = new StringBuilder();
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 6; x++) {
                AbstractCell cell = cell(grid, x, y);
                if (cell instanceof BlankCell && cell.isFilled()) cells.append(x).append(y).append(' ');
            }
        }
        return cells.toString().trim();
    }

    @Test
    public void aLineCountsOnlyEmptyBlanksAndGoesOnThroughAWormhole() {
        Grid grid = board("Z1-1");
        walk(grid, 3, 1, Direction.DOWN);
        assertEquals("30", filled(grid));
        // Passes node (2,0) and the filled (3,0), and stops at its count before (5,0).
        assertTrue(walk(grid, 0, 0, Direction.RIGHT).isDone());
        assertEquals("10 30 40", filled(grid));
        // Enters at (1,2), leaves its twin at (3,3), and goes on right.
        walk(grid, 0, 2, Direction.RIGHT);
        assertEquals("10 30 40 43 53", filled(grid));
    }

    @Test
    public void anUndoMarksARemovalButACompleteSolveIsNeverLowered() {
        h = HeadlessGame.start();
        h.game.preferences.setLevelStates("T1-1:COMPLETELY_SOLVED");
        Grid grid = grid(open(h, "T1-1"));
        for (String level : new String[]{"T1-1", "T1-2"}) {
            h.step(1);
            drag(h, grid, 0, 0, Direction.RIGHT);
            grid.undoMove();
            h.step(1);
            solve(h, grid, level);
            h.step(3.5f);
        }
        assertEquals("T1-1:COMPLETELY_SOLVED,T1-2:PARTIALLY_SOLVED", h.game.preferences.getLevelStates());
    }

    @Test
    public void offTheGridIntoAHoleOrThroughWormholesBackToItsNodeIsInvalid() {
        Grid grid = board("Z1-1");
        int[][] drags = {{0, 2, Direction.LEFT.ordinal()}, {0, 2, Direction.UP.ordinal()}, {1, 4, Direction.RIGHT.ordinal()}};
        for (int[] d : drags) {
            NodeCell node = (NodeCell) cell(grid, d[0], d[1]);
            grid.updateHighlight(node, Direction.values()[d[2]]);
            Image foreground = (Image) node.getChildren().get(1);
            assertEquals(Utils.INVALID_HIGHLIGHT, ((SpriteDrawable) foreground.getDrawable()).getSprite().getColor());
            grid.notifyTouchUp(node, Direction.values()[d[2]]);
            assertFalse(node.isDone());
        }
        assertEquals("", filled(grid));
    }

    @Test
    public void aHintRemovesTheMoveThatBlocksItAndTheLaterMovesCrossingThatOne() {
        Grid grid = board("Z1-2");
        walk(grid, 1, 2, Direction.DOWN);   // takes (1,1) and (1,0), which the hinted line needs
        walk(grid, 0, 1, Direction.RIGHT);  // passes over (1,1) to (2,1): crosses that move
        walk(grid, 3, 2, Direction.DOWN);   // (3,1), apart from both
        assertEquals("10 11 21 31", filled(grid));
        grid.displayHint();
        h.step(3);
        assertEquals("10 20 31", filled(grid));
        assertTrue(((NodeCell) cell(grid, 0, 0)).isDone() && ((NodeCell) cell(grid, 3, 2)).isDone());
        assertFalse(((NodeCell) cell(grid, 1, 2)).isDone() || ((NodeCell) cell(grid, 0, 1)).isDone());
        assertEquals(19, h.game.preferences.getNumberOfHints());
    }
}
