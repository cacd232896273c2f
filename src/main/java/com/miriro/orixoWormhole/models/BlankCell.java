/*
 * A fillable board cell: an empty outline image with a filled image stacked above it, hidden until
 * fill animates it in. Highlighting swaps the outline's drawable and moves the cell in front of or
 * behind its siblings. When a fill's delay ends, the cell plays a click through the game screen,
 * and callers can poll isDoneAnimating to learn when the fill or empty animation has finished.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixoWormhole.screens.GameScreen;

public class BlankCell extends AbstractCell {
    /**
     * Duration in seconds of both the grow-in and the shrink-out of the filled image.
     */
    public static float FILLING_FADE_TIME = 0.3f;
    private boolean filled;
    private GameScreen gameScreen;
    private Image filledImage;
    private Image emptyImage;
    private Drawable emptyDrawable;
    private Drawable emptyDrawableWithHighlightValid;
    private Drawable emptyDrawableWithHighlightInvalid;

    public BlankCell(GameScreen gameScreen, int id, int x, int y, TextureRegionDrawable emptyDrawable, Drawable emptyDrawableWithHighlightValid, Drawable emptyDrawableWithHighlightInvalid, TextureRegionDrawable filledDrawable) {
        super(id, x, y);
        this.gameScreen = gameScreen;
        this.emptyDrawable = emptyDrawable;
        this.emptyDrawableWithHighlightValid = emptyDrawableWithHighlightValid;
        this.emptyDrawableWithHighlightInvalid = emptyDrawableWithHighlightInvalid;

        setTouchable(Touchable.disabled);

        setBounds(x * Grid.CELL_SIZE, y * Grid.CELL_SIZE, Grid.CELL_SIZE, Grid.CELL_SIZE);

        emptyImage = new Image(this.emptyDrawable, Scaling.fill);
        // The images are one stroke size larger than the cell and centered on it, so they overhang
        // by half a stroke on each side and overlap their neighbours' outlines.
        emptyImage.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        emptyImage.setPosition((getWidth() - emptyImage.getWidth()) / 2f, (getHeight() - emptyImage.getHeight()) / 2f);
        emptyImage.setOrigin(Align.center);
        addActor(emptyImage);

        filledImage = new Image(filledDrawable, Scaling.fill);
        filledImage.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        filledImage.setPosition((getWidth() - emptyImage.getWidth()) / 2f, (getHeight() - emptyImage.getHeight()) / 2f);
        filledImage.setVisible(false);
        filledImage.setOrigin(Align.center);
        addActor(filledImage);
    }

    /**
     * The flag is set at once, so isFilled reports true during the delay. Clearing actions first
     * cancels an unfinished empty, whose last step would otherwise hide the image again. rank is
     * only passed on to the click sound.
     */
    public void fill(float delay, float rank) {
        filled = true;
        filledImage.clearActions();
        filledImage.addAction(Actions.sequence(
                Actions.scaleTo(0f, 0f),
                Actions.visible(true),
                Actions.delay(delay),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        gameScreen.playCellFillClick(rank);
                    }
                }),
                Actions.scaleTo(1f, 1f, FILLING_FADE_TIME, Interpolation.pow3Out)));
    }

    /**
     * Also sets the flag at once. The filled image keeps showing for the delay, then shrinks over
     * FILLING_FADE_TIME and is hidden.
     */
    public void empty(float delay) {
        filled = false;
        filledImage.clearActions();
        filledImage.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.scaleTo(0f, 0f, FILLING_FADE_TIME, Interpolation.pow3In),
                Actions.visible(false)));
    }

    @Override
    public void highLight(boolean valid) {
        if (valid) {
            emptyImage.setDrawable(emptyDrawableWithHighlightValid);
        } else {
            emptyImage.setDrawable(emptyDrawableWithHighlightInvalid);
        }
        // Bringing the cell to the front lets its highlighted outline draw over the overlapping
        // edges of neighbouring cells; clearHighlight sends it back.
        toFront();
    }

    @Override
    public void clearHighlight() {
        emptyImage.setDrawable(emptyDrawable);
        toBack();
    }

    @Override
    public boolean isFilled() {
        return filled;
    }

    /**
     * True once the filled image has no actions left, which covers both the fill and empty
     * sequences, delays included.
     */
    public boolean isDoneAnimating() {
        return !filledImage.hasActions();
    }
}
