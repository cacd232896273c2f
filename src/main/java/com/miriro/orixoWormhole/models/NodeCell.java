/*
 * A grid cell holding a fixed number, shown as a centred label over a background image and a
 * foreground image that switches between normal, valid-highlight and invalid-highlight drawables.
 * A drag that starts on the cell is turned into one of four directions. Each touch-down, drag step
 * and touch-up is reported to the owning Grid, which decides what to highlight. The Grid in turn
 * calls highLight and clearHighlight to swap the foreground, and setDone to fade the number out
 * and block touches, or to undo both.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixoWormhole.enums.Direction;
import com.miriro.orixoWormhole.utils.Utils;

public class NodeCell extends AbstractCell {
    private final Grid GRID;
    /**
     * The number given at construction, shown on the label and returned by getCount; it never
     * changes.
     */
    private final int COUNT;

    private Label label;
    private Image cellBackgroundImage;
    private Image cellForegroundImage;

    private final Drawable DRAWABLE;
    private final Drawable DRAWABLE_WITH_HIGHLIGHT_VALID;
    private final Drawable DRAWABLE_WITH_HIGHLIGHT_INVALID;

    private boolean isDone;

    /**
     * Argument order is id, count, x, y, so count sits between the id and the grid position.
     */
    public NodeCell(Grid grid, int id, int count, int x, int y,
                    TextureRegionDrawable cellBackground,
                    TextureRegionDrawable filledCell,
                    Drawable filledCellWithHighlightedValid,
                    Drawable filledCellWithHighlightedInvalid,
                    BitmapFont font) {
        super(id, x, y);
        this.GRID = grid;
        this.COUNT = count;
        this.DRAWABLE = filledCell;
        this.DRAWABLE_WITH_HIGHLIGHT_VALID = filledCellWithHighlightedValid;
        this.DRAWABLE_WITH_HIGHLIGHT_INVALID = filledCellWithHighlightedInvalid;

        cellBackgroundImage = new Image(cellBackground, Scaling.fill);
        // Both images are sized CELL_SIZE plus the stroke size and centred on the cell's own width
        // and height, so any size difference is split evenly on each side.
        cellBackgroundImage.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        cellBackgroundImage.setPosition((getWidth() - cellBackgroundImage.getWidth()) / 2f, (getHeight() - cellBackgroundImage.getHeight()) / 2f);
        cellBackgroundImage.setTouchable(Touchable.disabled);
        cellBackgroundImage.setOrigin(Align.center);
        addActor(cellBackgroundImage);

        cellForegroundImage = new Image(filledCell, Scaling.fill);
        cellForegroundImage.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        cellForegroundImage.setPosition((getWidth() - cellForegroundImage.getWidth()) / 2f, (getHeight() - cellForegroundImage.getHeight()) / 2f);
        cellForegroundImage.setOrigin(Align.center);

        addActor(cellForegroundImage);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = Utils.WHITE;

        label = new Label("" + count, labelStyle);
        label.setAlignment(Align.center);
        label.setPosition((getWidth() - label.getPrefWidth()) / 2f, (getHeight() - label.getPrefHeight()) / 2f);
        label.setOrigin(Align.center);
        addActor(label);

        InputListener nodeTouchListener = new InputListener() {
            // Drag state lives in the listener and is reset to NONE on each touch-down and
            // touch-up, so a new drag never starts with an old direction.
            Vector2 dragVector = new Vector2();
            Direction currentDirection = Direction.NONE;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GRID.notifyTouchDown(NodeCell.this);
                currentDirection = Direction.NONE;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Reports the last direction reached, which is NONE if the pointer ended within
                // half the cell width of the centre.
                GRID.notifyTouchUp(NodeCell.this, currentDirection);
                currentDirection = Direction.NONE;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                dragVector.set(x - getWidth() / 2f, y - getHeight() / 2f);

                // A direction is chosen only once the pointer is at least half the cell width from
                // the centre: in a 100 by 100 cell, local (80, 50) gives length 30 and NONE, while
                // (50, 110) gives (0, 60), length 60, angle 90 and UP.
                if (Utils.abs(dragVector.len()) >= getWidth() / 2f) {
                    // Angles are degrees counter-clockwise from the positive x axis in four
                    // 90-degree sectors; the != guards mean staying in the current sector leaves
                    // the direction unchanged.
                    if (currentDirection != Direction.UP && dragVector.angle() >= 45 && dragVector.angle() < 135) {
                        System.out.println("up");
                        currentDirection = Direction.UP;
                    } else if (currentDirection != Direction.LEFT && dragVector.angle() >= 135 && dragVector.angle() < 225) {
                        System.out.println("left");
                        currentDirection = Direction.LEFT;
                    } else if (currentDirection != Direction.DOWN && dragVector.angle() >= 225 && dragVector.angle() < 315) {
                        System.out.println("down");
                        currentDirection = Direction.DOWN;
                    } else if (currentDirection != Direction.RIGHT && (dragVector.angle() >= 315 || dragVector.angle() < 45)) {
                        System.out.println("right");
                        currentDirection = Direction.RIGHT;
                    }
                } else {
                    currentDirection = Direction.NONE;
                }

                // Every drag step is reported, NONE included, so the Grid also sees the pointer
                // return toward the centre.
                GRID.updateHighlight(NodeCell.this, currentDirection);
            }
        };

        addListener(nodeTouchListener);
    }

    public void setDone(boolean isDone) {
        setDone(isDone, 0f);
    }

    /**
     * Touchability changes at once while the label fades over 0.08 s after the delay; clearing
     * actions first drops any fade still pending from an earlier call, so the last call wins.
     */
    public void setDone(boolean isDone, float delay) {
        this.isDone = isDone;

        if (isDone) {
            setTouchable(Touchable.disabled);
            label.clearActions();
            label.addAction(Actions.delay(delay, Actions.fadeOut(0.08f)));
        } else {
            setTouchable(Touchable.enabled);
            label.clearActions();
            label.addAction(Actions.delay(delay, Actions.fadeIn(0.08f)));
        }
    }

    public boolean isDone() {
        return isDone;
    }

    public int getCount() {
        return COUNT;
    }

    @Override
    public void highLight(boolean isValid) {
        if (isValid) {
            cellForegroundImage.setDrawable(DRAWABLE_WITH_HIGHLIGHT_VALID);
        } else {
            cellForegroundImage.setDrawable(DRAWABLE_WITH_HIGHLIGHT_INVALID);
        }
        // Moving the cell to the end of its parent's children draws its highlight above
        // neighbouring cells.
        toFront();
    }

    @Override
    public void clearHighlight() {
        cellForegroundImage.setDrawable(DRAWABLE);
    }

    /**
     * A node counts as filled whether or not it is done.
     */
    @Override
    public boolean isFilled() {
        return true;
    }
}
