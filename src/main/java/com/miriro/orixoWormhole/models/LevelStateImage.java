/*
 * Shows a level's solved state as a fading badge: it starts transparent and ignores touches, and
 * each updateState call picks the checkmark or star drawable and fades it in, or fades out for an
 * unsolved level. Scaling.none keeps the drawable at its native size.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixoWormhole.enums.LevelState;
import com.miriro.orixoWormhole.utils.Utils;

public class LevelStateImage extends Image {
    TextureRegionDrawable checkmark;
    TextureRegionDrawable star;

    public LevelStateImage(TextureRegionDrawable checkmark, TextureRegionDrawable star) {
        super(checkmark, Scaling.none);
        this.checkmark = checkmark;
        this.star = star;
        setColor(Utils.OPACITY_0);
        setTouchable(Touchable.disabled);
    }

    public void updateState(LevelState levelState) {
        setVisible(true);
        // Any other state only makes the image visible and leaves its drawable and alpha
        // unchanged.
        if (levelState == LevelState.UNSOLVED) {
            addAction(Actions.fadeOut(0.1f));
        } else if (levelState == LevelState.PARTIALLY_SOLVED) {
            setDrawable(checkmark);
            addAction(Actions.fadeIn(0.1f));
        } else if (levelState == LevelState.COMPLETELY_SOLVED) {
            setDrawable(star);
            addAction(Actions.fadeIn(0.1f));
        }
    }

    public void hide() {
        setVisible(false);
    }
}
