/*
 * Base for modal pop-up windows: a fixed 918-wide, non-movable window styled from a white pixel
 * texture, placed on the stage and shown or hidden with fade-and-slide actions. display and hide
 * both re-place the window through refreshPosition and keep isShown and touchability in step.
 * Optionally, a touch outside the window closes it.
 */
package com.miriro.orixoWormhole.library;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.Utils;

public abstract class AbstractWindow extends Window
{
    protected OrixoWormhole myGame;
    protected Stage stage;
    protected boolean isShown = false;

    public AbstractWindow(OrixoWormhole myGame, final Stage stage, boolean hideOnOutsideTouch)
    {
        // The style is built from myGame's fields before this.myGame is set, because super must
        // run first.
        super("", getDefaultWindowStyle(myGame.mediumFont, myGame.assets));
        setTransform(false);

        this.myGame = myGame;
        this.stage = stage;

        setModal(true);
        setMovable(false);
        setResizable(false);
        setWidth(918f);
        setOrigin(Align.center);
        align(Align.center);

        if (hideOnOutsideTouch)
        {
            addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    // A modal scene2d window receives touches that hit nothing else, so local
                    // coordinates outside 0..width and 0..height mean a touch on the dimmed stage
                    // background; returning true consumes every touch either way.
                    if (x < 0 || x > getWidth() || y < 0 || y > getHeight())
                    {
                        hide(false);
                    }
                    return true;
                }
            });
        }
    }

    public static Window.WindowStyle getDefaultWindowStyle(BitmapFont titleFont, Assets assets)
    {
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.background = new TextureRegionDrawable(new TextureRegion(assets.unitPixelTextureWhite)).tint(Utils.POP_UP_DIALOG_BACKGROUND);
        // Drawn across the stage behind the modal window: black at 65% opacity.
        windowStyle.stageBackground = new TextureRegionDrawable(new TextureRegion(assets.unitPixelTextureWhite)).tint(new Color(0, 0, 0, 0.65f));
        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = Utils.WHITE;
        return windowStyle;
    }

    public void display(boolean instant)
    {
        refreshPosition();
        if (!isShown)
        {
            isShown = true;
            // Cancels a running hide, whose final visible(false) step would otherwise hide the
            // window after it is shown.
            clearActions();
            setVisible(true);
            getColor().a = 0;
            setTouchable(Touchable.enabled);

            if (instant)
            {
                getColor().a = 1;
            }
            else
            {
                // The window starts 50 units higher and transparent, then slides down to the
                // refreshed position while fading in over 0.3 s.
                setY(getY() + 50);
                this.addAction(Actions.sequence(
                        Actions.parallel(Actions.fadeIn(0.3f),
                                Actions.moveBy(0, -50, 0.3f, Interpolation.pow3Out))));
            }
        }
    }

    public void hide(boolean instant)
    {
        refreshPosition();
        // Runs even when the window is already hidden; touch is disabled at once, so buttons
        // ignore clicks during the 0.4 s fade.
        isShown = false;
        clearActions();
        setTouchable(Touchable.disabled);

        if (instant)
        {
            setVisible(false);
        }
        else
        {
            this.addAction(Actions.sequence(
                    Actions.parallel(Actions.fadeOut(0.4f),
                            Actions.moveBy(0, 50, 0.4f, Interpolation.pow3Out)),
                    Actions.visible(false)));
        }
    }

    protected void refreshPosition()
    {
        // Centers the window horizontally and places its bottom edge at 60% of the free height;
        // for example, stage 1080×1920 and window 918×600 give x=(1080−918)/2=81 and
        // y=(1920−600)×0.6=792.
        setPosition((stage.getWidth() - getWidth()) / 2, (stage.getHeight() - getHeight()) * 0.6f);
    }

    public boolean isShown()
    {
        return isShown;
    }

    class AbstractPopUpButton extends TextButton
    {
        /**
         * The label wraps within 669.6 units with 30 vertical and 40 horizontal padding, so long
         * text makes the button taller rather than wider.
         */
        public AbstractPopUpButton(String text, TextButtonStyle style)
        {
            super(text, style);
            getLabel().setWrap(true);
            getLabelCell().width(669.6f);
            getLabelCell().pad(30f, 40f, 30f, 40f);
        }
    }
}
