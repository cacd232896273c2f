package com.miriro.orixoWormhole.components;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedSet;
import com.miriro.orixoWormhole.models.AbstractCell;
import com.miriro.orixoWormhole.models.BlankCell;
import com.miriro.orixoWormhole.utils.Utils;

/**
 * Moves in the order they were placed, with the newest last.
 */
public class MovesHistory extends Array<Move> {
    private boolean undoOccurred = false;

    /**
     * Returns the move given its NodeCell id. The NodeCell id can be obtained from every Move contained
     * in the MovesHistory Array. If a move with the provided id is found, the move is returned, null otherwise.
     * @param id the id of the NodeCell associated to the move
     * @return the corresponding move, null if not found
     */
    public Move findMoveByNodeId(int id) {
        for (Move m : this) {
            if (m.getNodeCell().getId() == id) {
                return m;
            }
        }
        return null;
    }

    /**
     * Builds a sequence: remove the conflicting moves, wait for them to empty, then add the new
     * move. The history changes only when the returned action runs, not when it is built.
     */
    public Action updateAndGetAnimationAction(Solution newMove) {
        Array<Move> movesToRemove = new Array<>();

        // Checks if the newMove.NodeCell has already been used as a NodeCell in a previous move but has
        // not been removed yet. If that is the case it adds that move to the moves to remove.
        // The node must also still be marked as done
        if (findMoveByNodeId(newMove.getNode().getId()) != null && newMove.getNode().isDone()) {
            System.out.println("SOLUTION IS DISPLAYED WRONGLY");
            movesToRemove.addAll(getMovesToRemove(newMove.getNode().getId()));
        }

        // Check if the newMove is blocked in any way by any previous move. If so,
        // it adds the invalidating moves to the remove actions
        for (AbstractCell newMoveCell : newMove.getNonNodeCells()) {
            Move invalidatingMove = null;
            for (Move m : this) {
                for (AbstractCell cc: m.getNonNodeCells()) {
                    // Only a shared blank cell blocks the new move, not a shared wormhole. If
                    // several moves share the cell, the latest one in the history is kept.
                    if (cc.equals(newMoveCell) && cc instanceof BlankCell) {
                        invalidatingMove = m;
                    }
                }
            }

            if (invalidatingMove != null) {
                System.out.println("SOLUTION IS BLOCKED, A PREVIOUS MOVE HAS TO BE REMOVED");
                movesToRemove.addAll(getMovesToRemove(invalidatingMove));
            }
        }

        // After reversing, later-collected moves come first. The OrderedSet drops duplicates and
        // keeps each move's first position.
        movesToRemove.reverse();
        OrderedSet<Move> set = new OrderedSet<>();
        set.addAll(movesToRemove);

        SequenceAction updateAnimation = new SequenceAction();
        if (set.size != 0) {
            updateAnimation.addAction(getRemovalAction(set.orderedItems()));
            // The removal runnable only schedules the emptying and returns at once. This delay
            // holds back the new move until the cells have faded.
            updateAnimation.addAction(Actions.delay(getRemovalDuration(set.orderedItems()) + BlankCell.FILLING_FADE_TIME));
        }

        updateAnimation.addAction(getCreationAction(newMove));

        return updateAnimation;
    }

    /**
     * Empties the newest move with the default timing. The flag is never cleared in this class.
     */
    public void undo() {
        if (size != 0) {
            System.out.println("UNDOING MOVE");
            removeMove(this.peek());
            undoOccurred = true;
        } else {
            System.out.println("NOTHING TO UNDO");
        }
    }

    public boolean didARemovalOccur() {
        return undoOccurred;
    }

    /**
     * Collects the move with the given node id together with every later move that intersects it
     * @param nodeId the node id of the move in the MovesHistory
     * @return the array of moves to remove
     */
    private Array<Move> getMovesToRemove(int nodeId) {
        return getMovesToRemove(findMoveByNodeId(nodeId));
    }

    /**
     * Collects the given move together with every later move that intersects it
     * @param invalidatingMove the invalidating move
     * @return the array of moves to remove
     */
    private Array<Move> getMovesToRemove(Move invalidatingMove) {
        // The result includes the given move and every later move that intersects any move already
        // collected, followed transitively. A move can appear more than once.
        Array<Move> movesToRemove = new Array<>();
        movesToRemove.add(invalidatingMove);

        int start = indexOf(movesToRemove.peek(), true) + 1;

        for (int i = start; i < size; i++) {
            for (Move m : movesToRemove) {
                if (movesIntersect(m, get(i))) {
                    movesToRemove.addAll(getMovesToRemove(get(i)));
                    // Stop checking move i once it has been added, since the array has just grown.
                    break;
                }
            }
        }

        return movesToRemove;
    }

    private Action getRemovalAction(final Array<Move> moves) {
        RunnableAction renderAction = new RunnableAction();
        renderAction.setRunnable(new Runnable() {
            @Override
            public void run() {
                // Each move gets an equal slice, back to back. E.g. 3 moves over 0.9 s start at 0,
                // 0.3 and 0.6, each lasting 0.3.
                float timeInterval = getRemovalDuration(moves) / moves.size;

                for (int j = 0; j < moves.size; j++) {
                    removeMove(moves.get(j), j * timeInterval, timeInterval);
                }
            }
        });
        return renderAction;
    }

    private Action getCreationAction(final Solution solution) {
        RunnableAction renderAction = new RunnableAction();
        renderAction.setRunnable(new Runnable() {
            @Override
            public void run() {
                // The Move constructor fills the cells and marks the node done, so adding it here
                // starts the fill animation.
                MovesHistory.this.add(new Move(solution.getNode(), solution.getNonNodeCells(), solution.getDirection()));
            }
        });
        return renderAction;
    }

    private void removeMove(Move m) {
        // true means the move is found by identity, not by equals.
        removeValue(m, true);
        m.empty();
    }

    private void removeMove(Move m, float executionTime, float animationTime) {
        removeValue(m, true);
        m.empty(executionTime, animationTime);
    }

    private float getRemovalDuration(Array<Move> movesToRemove) {
        float emptyingTime = 0;
        for (Move m : movesToRemove) {
            emptyingTime += m.getDefaultEmptyAnimationTime();
        }

        // Capped at 1.2 s, e.g. 0.3 + 0.6 + 0.48 = 1.38 becomes 1.2.
        return Utils.min(emptyingTime, 1.2f);
    }

    /**
     * Moves intersect if any pair of their segments crosses or touches. A move with no segments
     * intersects nothing.
     */
    private boolean movesIntersect(Move move1, Move move2) {
        for (Segment2D s1 : move1.getSegments()) {
            for (Segment2D s2: move2.getSegments()) {
                if (Intersector.intersectSegments(s1.startPoint, s1.endPoint, s2.startPoint, s2.endPoint, null)) {
                    return true;
                }
            }
        }
        return false;
    }
}
