/*
 * Records one completed move: a node cell, the cells its path crosses in order, and its direction.
 * The constructor starts the fill animations, marks the node done, then turns the path into line
 * segments that MovesHistory tests for crossings. empty() schedules the blank cells to clear from
 * the far end back and releases the node afterwards. The blank and wormhole sublists are rebuilt
 * from the path on each call.
 */
package com.miriro.orixoWormhole.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.miriro.orixoWormhole.enums.Direction;
import com.miriro.orixoWormhole.models.AbstractCell;
import com.miriro.orixoWormhole.models.BlankCell;
import com.miriro.orixoWormhole.models.Grid;
import com.miriro.orixoWormhole.models.NodeCell;
import com.miriro.orixoWormhole.models.WormholeCell;

public class Move {
    /**
     * Own copy of the path in the caller's order; every timing and segment walk follows this
     * order.
     */
    private final Array<AbstractCell> nonNodeCells = new Array<>();
    private final NodeCell nodeCell;
    private final Direction direction;
    private final Array<Segment2D> segments;

    public Move(NodeCell node, Array<AbstractCell> nonNodeCells, Direction direction) {
        this.nonNodeCells.addAll(nonNodeCells);
        this.nodeCell = node;
        this.direction = direction;

        // fill reads nonNodeCells and direction, so both must be set before this call.
        fill();

        node.setDone(true);

        // Segments are built once, with a gap of 10 at wormholes, and are not recomputed
        // afterwards.
        segments = initSegments(direction, 10);
    }

    /**
     * Keeps a pending start point: a wormhole reached after a blank closes a segment at its near
     * side, any other wormhole moves the start past itself, and the last blank closes the final
     * segment. Example: node, B, B, W, W, B yields two segments, node to first wormhole and second
     * wormhole to last blank.
     */
    private Array<Segment2D> initSegments(Direction direction, int wormholeOffset) {
        Array<Segment2D> segments = new Array<>();

        // Initializing first segment start point
        boolean comingFromBlankCell = false;
        Vector2 start = getSegmentStartingPos(nodeCell, direction, wormholeOffset);

        for (AbstractCell c : nonNodeCells) {
            if (c instanceof WormholeCell) {
                if (comingFromBlankCell) {
                    Vector2 end = getSegmentEndingPos(c, direction, wormholeOffset, false);
                    segments.add(new Segment2D(start, end));
                    comingFromBlankCell = false;
                } else {
                    start = getSegmentStartingPos(c, direction, wormholeOffset);
                }
            }

            if (c instanceof BlankCell) {
                if (c.equals(nonNodeCells.peek())) {
                    Vector2 end = getSegmentEndingPos(c, direction, wormholeOffset, true);
                    segments.add(new Segment2D(start, end));
                    comingFromBlankCell = false;
                } else {
                    comingFromBlankCell = true;
                }
            }
        }

        return segments;
    }

    /**
     * Centres the point on the cross axis and puts it wormholeOffset past the cell's far edge in
     * direction d. Example: UP, cell at y 200, offset 10 gives y 200 + CELL_SIZE + 10.
     */
    private Vector2 getSegmentStartingPos(AbstractCell c, Direction d, float wormholeOffset) {
        Vector2 position = new Vector2();
        switch (d) {
            case UP:
                position.x = c.getCenterWorldPos().x;
                position.y = c.getWorldPos().y + Grid.CELL_SIZE + wormholeOffset;
                break;
            case DOWN:
                position.x = c.getCenterWorldPos().x;
                position.y = c.getWorldPos().y - wormholeOffset;
                break;
            case LEFT:
                position.x = c.getWorldPos().x - wormholeOffset;
                position.y = c.getCenterWorldPos().y;
                break;
            case RIGHT:
                position.x = c.getWorldPos().x + Grid.CELL_SIZE + wormholeOffset;
                position.y = c.getCenterWorldPos().y;
                break;
        }
        return position;
    }

    /**
     * Stops wormholeOffset short of an edge: the edge facing the incoming line for a middle
     * segment, the cell's far edge for the last one. Example: UP, cell at y 200, offset 10 gives
     * 190 for a wormhole and 200 + CELL_SIZE - 10 for the last blank.
     */
    private Vector2 getSegmentEndingPos(AbstractCell c, Direction d, float wormholeOffset, boolean lastSegment) {
        Vector2 position = new Vector2();
        switch (d) {
            case UP:
                position.x = c.getCenterWorldPos().x;
                position.y = c.getWorldPos().y - wormholeOffset + ((lastSegment) ? Grid.CELL_SIZE : 0);
                break;
            case DOWN:
                position.x = c.getCenterWorldPos().x;
                position.y = c.getWorldPos().y + wormholeOffset + ((!lastSegment) ? Grid.CELL_SIZE : 0);
                break;
            case LEFT:
                position.x = c.getWorldPos().x + wormholeOffset + ((!lastSegment) ? Grid.CELL_SIZE : 0);
                position.y = c.getCenterWorldPos().y;
                break;
            case RIGHT:
                position.x = c.getWorldPos().x - wormholeOffset + ((lastSegment) ? Grid.CELL_SIZE : 0);
                position.y = c.getCenterWorldPos().y;
                break;
        }
        return position;
    }

    public void empty() {
        // Default length is 0.06 per blank cell, starting at once.
        empty(0f, getBlankCells().size * 0.06f);
    }

    /**
     * Blank k of n starts at executionTime + (n - k - 1) * interval, so the farthest cell clears
     * first. Example: 3 blanks over 0.18 start at 0.12, 0.06 and 0. With no blanks the loop never
     * runs.
     */
    public void empty(float executionTime, float animationTime) {
        float timeInterval = animationTime / getBlankCells().size;

        for (BlankCell b : getBlankCells()) {
            b.empty(executionTime + (getBlankCells().size - getBlankCells().indexOf(b, true) - 1) * timeInterval);
        }
        // The node is released only after the whole emptying span.
        getNodeCell().setDone(false, executionTime + animationTime);
    }

    public void fill() {
        float interval = getBlankCells().size * 0.08f + getWormholeCells().size * 0.2f;
        fill(0f, interval);
    }

    /**
     * Staggers the path in order: each blank adds 0.08 and gets its index in the whole path, and
     * each wormhole adds 0.2, alternating entry and exit starting with entry. Example: B, W, W, B
     * start at 0, 0.08, 0.28 and 0.48, the last blank getting index 3.
     */
    public void fill(float executionTime, float animationTime) {
        boolean isEntry = true;
        int i = 0;

        for (AbstractCell c : nonNodeCells) {
            if (c instanceof BlankCell) {
                ((BlankCell) c).fill(executionTime, i);
                executionTime += 0.08f;
            } else if (c instanceof WormholeCell) {
                if (isEntry) {
                    ((WormholeCell) c).wormholeEntryAction(executionTime, 0.2f, direction);
                } else {
                    ((WormholeCell) c).wormholeExitAction(executionTime, 0.2f, direction);
                }
                isEntry = !isEntry;
                executionTime += 0.2f;
            }
            i++;
        }
    }

    /**
     * One step shorter than empty(): 4 blanks give 0.18. MovesHistory sums these to size its
     * removal delay.
     */
    public float getDefaultEmptyAnimationTime() {
        return (getBlankCells().size - 1) * 0.06f;
    }

    public Array<AbstractCell> getNonNodeCells() {
        return nonNodeCells;
    }

    public NodeCell getNodeCell() {
        return nodeCell;
    }

    public Array<Segment2D> getSegments() {
        return segments;
    }

    /**
     * Counts finished blanks and the run of blanks after the last wormhole. A run of exactly one
     * needs every blank finished; any other run, including none, accepts all but one. Example: B,
     * W, W, B, B has 3 blanks and a run of 2, so 2 finished suffice.
     */
    public boolean isDoneAnimating() {
        int blankCellsAnimationDoneCounter = 0;

        for (BlankCell b : getBlankCells()) {
            if (b.isDoneAnimating()) {
                blankCellsAnimationDoneCounter++;
            }
        }

        int blankCellCounter = 0;

        for (AbstractCell c : getNonNodeCells()) {
            if (c instanceof BlankCell) {
                blankCellCounter++;
            } else if (c instanceof WormholeCell) {
                // Only the blank cells after the last wormhole are counted
                blankCellCounter = 0;
            }
        }

        if (blankCellCounter == 1) {
            if (blankCellsAnimationDoneCounter == getBlankCells().size) {
                return true;
            }
        } else {
            if (blankCellsAnimationDoneCounter >= getBlankCells().size - 1) {
                return true;
            }
        }
        return false;
    }

    private Array<BlankCell> getBlankCells() {
        Array<BlankCell> blankCells = new Array<>();
        for (AbstractCell c : nonNodeCells) {
            if (c instanceof BlankCell) {
                blankCells.add((BlankCell) c);
            }
        }
        return blankCells;
    }

    private Array<WormholeCell> getWormholeCells() {
        Array<WormholeCell> wormholeCells = new Array<>();

        for (AbstractCell c : nonNodeCells) {
            if (c instanceof WormholeCell) {
                wormholeCells.add((WormholeCell) c);
            }
        }
        return wormholeCells;
    }
}
