/*
 * Base window for the game's pop-ups, with an empty title, white medium font and a dimmed
 * backdrop.
 */
package com.miriro.orixoWormhole.library;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.utils.Utils;

public class AbstractPopUp extends Window {


    public AbstractPopUp(OrixoWormhole game) {

        // A white unit pixel tinted black at alpha 0.5 fills the window as its background.
        super("", new WindowStyle(game.mediumFont, Utils.WHITE, new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(new Color(0, 0,0, 0.5f))));


    }
}
