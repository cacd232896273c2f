/*
 * Plays every level from T1-1 to the last on one Grid, moving on with nextLevel and
 * Utils.getNextLevel. For each solution in a level's JSON it predicts the filled blank ids by
 * adding the solution's blank cellsIds to those already filled. It then checks that one
 * highlight-and-release drag of the listed node gives exactly that set. After all solutions the
 * level must be solved, and a hint must leave the hint count at 20; the number of levels played is
 * checked at the end.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.enums.Direction;
import com.miriro.orixoWormhole.utils.Utils;
import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every level file, in play order on one board: each solution is one valid drag, and they fill it. */
public class LevelFilesTest {
    /**
     * Ids of blanks currently filled, in a sorted set so two sets compare regardless of child
     * order.
     */
    private static Set<Integer> filledBlanks(Grid grid) {
        Set<Integer> ids = new TreeSet<>();
        for (Actor actor : grid.getChildren()) if (actor instanceof BlankCell && ((BlankCell) actor).isFilled()) ids.add(((BlankCell) actor).getId());
        return ids;
    }

    @Test
    public void everyLevelIsSolvedByDraggingItsSolutions() {
        HeadlessGame h = HeadlessGame.start();
        Grid grid = GridRulesTest.grid(GridRulesTest.open(h, "T1-1"));
        String level = "T1-1";
        // Starts at 1 for T1-1 and grows once per further level, so 362 is the number of levels
        // played.
        int count = 1;
        for (;; count++) {
            JsonValue solutions = new JsonReader().parse(Gdx.files.internal("levels/" + level + ".json")).get("solutions");
            for (JsonValue solution = solutions.child; solution != null; solution = solution.next) {
                NodeCell node = null;
                for (Actor actor : grid.getChildren()) {
                    if (actor instanceof NodeCell && ((NodeCell) actor).getId() == solution.getInt("nodeId")) node = (NodeCell) actor;
                }
                Set<Integer> expected = filledBlanks(grid);
                for (JsonValue cell = solution.get("cellsIds").child; cell != null; cell = cell.next) {
                    // add returns false for an id already in the set, meaning the file lists a
                    // cell that an earlier solution or this one already filled.
                    if (cell.getString("type").equals("blank")) assertTrue(level + " fills a cell twice", expected.add(cell.getInt("id")));
                }
                Direction direction = Direction.valueOf(solution.getString("direction").toUpperCase());
                grid.updateHighlight(node, direction);
                grid.notifyTouchUp(node, direction);
                // The drag must fill exactly the predicted cells, no more and no fewer.
                assertEquals(level + " node " + node.getId(), expected, filledBlanks(grid));
            }
            assertTrue(level + " is not filled", grid.isSolved());
            // Every solution now matches a move, so a hint finds nothing to show and costs nothing.
            grid.displayHint();
            assertEquals(level, 20, h.game.preferences.getNumberOfHints());
            if (Utils.isLastLevel(level)) break;
            // The same grid object is kept and loaded with the next level, so it is not looked up
            // again.
            grid.nextLevel();
            level = Utils.getNextLevel(level);
        }
        assertEquals(362, count);
        h.dispose();
    }
}
