/*
 * Holds a candidate move: a node, the cells its path crosses and its direction. It keeps the given
 * array itself, not a copy. MovesHistory builds a Move from these three values.
 */
package com.miriro.orixoWormhole.components;

import com.badlogic.gdx.utils.Array;
import com.miriro.orixoWormhole.enums.Direction;
import com.miriro.orixoWormhole.models.AbstractCell;
import com.miriro.orixoWormhole.models.NodeCell;

public class Solution {
    private NodeCell nodeCell;
    private Array<AbstractCell> nonNodeCells;
    private Direction direction;

    public Solution(NodeCell nodeCell, Array<AbstractCell> nonNodeCells, Direction direction) {
        this.nodeCell = nodeCell;
        this.nonNodeCells = nonNodeCells;
        this.direction = direction;
    }

    public NodeCell getNode() {
        return nodeCell;
    }

    public Array<AbstractCell> getNonNodeCells() {
        return nonNodeCells;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * Compares by id: the node ids must match, then each cell id of this solution must match the
     * move's cell at the same index. Only the first nonNodeCells.size cells of the move are
     * compared.
     */
    public boolean equalsMove(Move move) {
        if (move == null) {
            return false;
        }
        if (move.getNodeCell().getId() != nodeCell.getId()) {
            return false;
        }

        for (int i = 0; i < nonNodeCells.size; i++) {
            if (move.getNonNodeCells().get(i).getId() != nonNodeCells.get(i).getId()) {
                return false;
            }
        }
        return true;
    }
}
