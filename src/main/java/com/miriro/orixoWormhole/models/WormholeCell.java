/*
 * Draws a wormhole grid cell as four stacked images: a half-transparent outline, the cell body, a
 * vortex that spins without end, and a glow layer that starts invisible. All four are tinted with
 * the idle color of one colorSchemes entry, chosen by index. The entry and exit animations each
 * queue a delayed sound, an extra half-turn of the vortex and a short glow flash, and entry also
 * pulls any Particle children into the center. A cell can hold a reference to a partner cell,
 * ignores highlight calls and always reports itself as filled.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixoWormhole.components.WormholeColorScheme;
import com.miriro.orixoWormhole.enums.Direction;
import com.miriro.orixoWormhole.screens.GameScreen;

public class WormholeCell extends AbstractCell {

    /**
     * Image child that, when convergeToCenter is called, slides to the parent's center while
     * shrinking to nothing. Its random value in [0,1) is used as the duration, so several
     * particles arrive at staggered times.
     */
    class Particle extends Image {
        private float randomSeed = MathUtils.random();

        public void convergeToCenter() {
            // Clears any running actions first, so an earlier move or scale does not fight the
            // converge animation on the same properties.
            clearActions();
            // Parent's center minus half the particle's own size, so the particle's bottom-left
            // corner lands where the particle appears centered.
            float endX = (getParent().getWidth() - getWidth()) / 2f;
            float endY = (getParent().getHeight() - getHeight()) / 2f;
            // With pow2In, the move and the shrink both start slowly and speed up together into
            // the center; a random value near 0 makes them almost instant.
            addAction(Actions.parallel(Actions.moveTo(endX, endY, randomSeed, Interpolation.pow2In), Actions.scaleTo(0f, 0f, randomSeed, Interpolation.pow2In)));
        }
    }

    private GameScreen gameScreen;
    private Image edge;
    private Image wormholeCellImage;
    private Image wormholeVortexImage;
    private Image wormholeVortexGlowImage;

    private WormholeCell wormholeCellPartner;

    /**
     * wormholeColorSchemeIndex must be 0 to 5, or the colorSchemes access throws. colorSchemes is
     * an instance field initializer, so it runs after super returns and before this body, and it
     * is filled by the time it is read here.
     */
    public WormholeCell(GameScreen gameScreen, Grid grid, int id, int wormholeColorSchemeIndex, int x, int y,
                        TextureRegionDrawable wormholeCellDrawable, TextureRegionDrawable vortexCellDrawable, TextureRegionDrawable vortexGlow, TextureRegionDrawable particleDrawable, TextureRegionDrawable filledDrawable) {
        super(id, x, y);
        this.gameScreen = gameScreen;

        //OUTLINE
        edge = new Image(wormholeCellDrawable, Scaling.fill);
        // The outline, vortex and glow are made larger than the body by the stroke size and
        // centered on the cell, so they overhang the body evenly.
        edge.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        edge.setPosition((getWidth() - edge.getWidth()) / 2f, (getHeight() - edge.getHeight()) / 2f);
        edge.setTouchable(Touchable.disabled);
        edge.setOrigin(Align.center);
        edge.setColor(colorSchemes[wormholeColorSchemeIndex].getIdle());
        // Setting alpha after setColor changes only this actor's copy of the color, not the shared
        // scheme color.
        edge.getColor().a = 0.5f;

        //WORMHOLE CELL
        wormholeCellImage = new Image(wormholeCellDrawable, Scaling.fill);
        wormholeCellImage.setSize(Grid.CELL_SIZE, Grid.CELL_SIZE);
        wormholeCellImage.setPosition((getWidth() - wormholeCellImage.getWidth()) / 2f, (getHeight() - wormholeCellImage.getHeight()) / 2f);
        wormholeCellImage.setTouchable(Touchable.disabled);
        wormholeCellImage.setOrigin(Align.center);

        //WORMHOLE VORTEX
        wormholeVortexImage = new Image(vortexCellDrawable, Scaling.fill);
        wormholeVortexImage.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        wormholeVortexImage.setPosition((getWidth() - wormholeVortexImage.getWidth()) / 2f, (getHeight() - wormholeVortexImage.getHeight()) / 2f);
        wormholeVortexImage.setOrigin(Align.center);
        // Idle spin of half a turn every 5 seconds, repeated forever. The half-turns added on
        // entry and exit run beside it, so the spin speeds up for a moment instead of restarting.
        wormholeVortexImage.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-180f, 5f)));

        //WORMHOLE VORTEX GLOW
        wormholeVortexGlowImage = new Image(vortexGlow, Scaling.fill);
        wormholeVortexGlowImage.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        wormholeVortexGlowImage.setPosition((getWidth() - wormholeVortexGlowImage.getWidth()) / 2f, (getHeight() - wormholeVortexImage.getHeight()) / 2f);
        wormholeVortexGlowImage.setOrigin(Align.center);
        wormholeVortexGlowImage.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-180f, 5f)));

        wormholeCellImage.setColor(colorSchemes[wormholeColorSchemeIndex].getIdle());
        wormholeVortexImage.setColor(colorSchemes[wormholeColorSchemeIndex].getIdle());
        wormholeVortexGlowImage.setColor(colorSchemes[wormholeColorSchemeIndex].getIdle());
        // The glow starts fully transparent and becomes visible only during the fadeIn of an entry
        // or exit animation.
        wormholeVortexGlowImage.getColor().a = 0f;

        // The order of addition is the draw order: outline at the back, then body and vortex, with
        // the glow on top.
        addActor(edge);
        addActor(wormholeCellImage);
        addActor(wormholeVortexImage);
        addActor(wormholeVortexGlowImage);
    }

    /**
     * animTime and direction are not read; only delay shapes the timing. When the delay ends the
     * entry sound plays, and then the vortex turns a further 180 degrees over 2 seconds on top of
     * its idle spin.
     */
    public void wormholeEntryAction(float delay, float animTime, Direction direction ) {
        wormholeVortexImage.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                gameScreen.playWormholeEntrySound();
            }
        }), Actions.rotateBy(-180f, 2f, Interpolation.pow4Out)));

        // After the same delay, the glow flashes for 0.6 seconds in total (0.3 in, 0.3 out) while
        // turning with the vortex over 2 seconds.
        wormholeVortexGlowImage.addAction(Actions.sequence(Actions.delay(delay), Actions.parallel(Actions.sequence(Actions.fadeIn(0.3f, Interpolation.pow4Out), Actions.fadeOut(0.3f, Interpolation.pow2In)), Actions.rotateBy(-180f, 2f, Interpolation.pow4Out))));

        // Particles start converging at once, without waiting for delay.
        for (Actor child : getChildren()) {
            if (child instanceof Particle) {
                ((Particle) child).convergeToCenter();
            }
        }
    }

    /**
     * Same timing as the entry animation, but with the exit sound and no particle convergence.
     */
    public void wormholeExitAction(float delay, float animTime, Direction direction ) {
        wormholeVortexImage.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                gameScreen.playWormholeExitSound();
            }
        }), Actions.rotateBy(-180f, 2f, Interpolation.pow4Out)));

        wormholeVortexGlowImage.addAction(Actions.sequence(Actions.delay(delay), Actions.parallel(Actions.sequence(Actions.fadeIn(0.3f, Interpolation.pow4Out), Actions.fadeOut(0.3f, Interpolation.pow2In)), Actions.rotateBy(-180f, 2f, Interpolation.pow4Out))));
    }


    /**
     * Per-instance color table indexed by the constructor's wormholeColorSchemeIndex. Only getIdle
     * is read in this class, and the last entry is built with the single-color constructor.
     */
    public WormholeColorScheme[] colorSchemes = new WormholeColorScheme[]{
            new WormholeColorScheme(new Color(0x30C7FFFF), new Color(0x1F7C9FFF), new Color(0x9BE4FFFF)),
            new WormholeColorScheme(new Color(0xFFA335FF), new Color(0x935D1DFF), new Color(0xFFD8A9FF)),
            new WormholeColorScheme(new Color(0x4AFF37FF), new Color(0x26841CFF), new Color(0xB2FFAAFF)),
            new WormholeColorScheme(new Color(0xFF3774FF), new Color(0x7E1B39FF), new Color(0xFF9BBAFF)),
            new WormholeColorScheme(new Color(0xA569FFFF), new Color(0xC59FFFFF), new Color(0xAB73FFFF)),
            new WormholeColorScheme(new Color(0xF2FF66FF))

    };

    public WormholeCell getWormholeCellPartner() {
        return wormholeCellPartner;
    }

    /**
     * Pairing is one-way here: setting this cell's partner does not set the partner's link back to
     * this cell.
     */
    public void setWormholeCellPartner(WormholeCell wormholeCellPartner) {
        this.wormholeCellPartner = wormholeCellPartner;
    }

    @Override
    public void clearHighlight() {

    }

    @Override
    public void highLight(boolean isValid) {

    }

    /**
     * Returns true unconditionally, whatever state the cell is in.
     */
    @Override
    public boolean isFilled() {
        return true;
    }

}
