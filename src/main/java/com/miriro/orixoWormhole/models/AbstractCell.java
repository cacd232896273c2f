/*
 * Base for a board square: a scene2d group placed at its grid column and row times Grid.CELL_SIZE,
 * with its corner and center positions computed once in the constructor. Subclasses add the
 * children and supply the highlight and fill state. popIn and popOut animate every child after a
 * shared delay, scaling images and fading labels.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public abstract class AbstractCell extends Group {
    private final int ID;
    private final GridPoint2 GRID_POS;
    private final Vector2 WORLD_POS;
    /**
     * Example: at grid (2, 3) with a cell size of 100 this is (250, 350), half a cell past the
     * corner (200, 300).
     */
    private final Vector2 CENTER_WORLD_POS;
    /**
     * Extra size subclasses add to their images so neighbouring cells overlap; with 3 an image
     * overhangs by 1.5 on each side.
     */
    private float strokeSize = 3f;

    public AbstractCell(int id, int x, int y) {
        ID = id;
        GRID_POS = new GridPoint2(x, y);
        WORLD_POS = new Vector2(x * Grid.CELL_SIZE, y * Grid.CELL_SIZE);
        CENTER_WORLD_POS = new Vector2(x * Grid.CELL_SIZE + Grid.CELL_SIZE / 2f, y * Grid.CELL_SIZE + Grid.CELL_SIZE / 2f);

        // With transform off, the group's own scale is not applied when drawing, so the pop
        // animations scale each child instead of the cell.
        setTransform(false);
        setBounds(x * Grid.CELL_SIZE, y * Grid.CELL_SIZE, Grid.CELL_SIZE, Grid.CELL_SIZE);
        setOrigin(Align.center);
    }

    public abstract void highLight(boolean valid);

    public abstract void clearHighlight();

    public void popIn(float popInDelay) {
        for (Actor actor : getChildren()) {
            if (actor instanceof Label)
                actor.addAction(getPopInActionLabel(popInDelay));
            else
                actor.addAction(getPopInActionImage(popInDelay));
        }
    }

    public void popOut(float popOutDelay) {
        for (Actor actor : getChildren()) {
            if (actor instanceof Label)
                actor.addAction(getPopOutActionLabel(popOutDelay));
            else
                actor.addAction(getPopOutActionImage(popOutDelay));
        }
    }

    /**
     * Snaps to scale 0 at once so the child stays hidden during the delay, then grows over 0.3 s
     * with an overshoot past 1. With a delay of 0.2, full size is reached at 0.5 s.
     */
    protected SequenceAction getPopInActionImage(float popInDelay) {
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.scaleTo(0f, 0f));
        sequenceAction.addAction(Actions.delay(popInDelay));
        sequenceAction.addAction(Actions.scaleTo(1f, 1f, .3f, Interpolation.swingOut));
        return sequenceAction;
    }

    /**
     * Keeps the current scale for the delay, then shrinks to 0 in 0.3 s; the child stays in the
     * group.
     */
    protected SequenceAction getPopOutActionImage(float popOutDelay) {
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.delay(popOutDelay));
        sequenceAction.addAction(Actions.scaleTo(0f, 0f, .3f, Interpolation.swingIn));
        return sequenceAction;
    }

    /**
     * Labels fade instead: alpha drops to 0 at once, then rises to opaque over 0.3 s after the
     * delay.
     */
    protected SequenceAction getPopInActionLabel(float popInDelay) {
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.alpha(0f));
        sequenceAction.addAction(Actions.delay(popInDelay));
        sequenceAction.addAction(Actions.fadeIn(0.3f, Interpolation.pow3Out));
        return sequenceAction;
    }

    protected SequenceAction getPopOutActionLabel(float popOutDelay) {
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.delay(popOutDelay));
        sequenceAction.addAction(Actions.fadeOut(0.3f, Interpolation.pow3Out));
        return sequenceAction;
    }

    public Vector2 getWorldPos() {
        return WORLD_POS;
    }

    public Vector2 getCenterWorldPos() {
        return CENTER_WORLD_POS;
    }

    public GridPoint2 getGridPos() {
        return GRID_POS;
    }

    public abstract boolean isFilled();

    protected float getStrokeSize() {
        return strokeSize;
    }

    public int getId() {
        return ID;
    }
}
