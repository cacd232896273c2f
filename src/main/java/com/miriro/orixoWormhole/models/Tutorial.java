/*
 * A non-touchable overlay with a wrapped, centred hint label and a hand image that loops a swipe
 * between two points. setLevel picks the hint text for six level ids and fades it in, or hides the
 * overlay for any other id. It needs the tutorial to have a parent already, whose size places the
 * label. setHandMovementAction sets the swipe path, and hide fades both parts out and stops the
 * hand loop.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.MyBundle;

public class Tutorial extends Group {
    private Label label;
    private Image hand;

    public Tutorial(Label.LabelStyle labelStyle, TextureRegionDrawable handTextureRegionDrawable) {
        setTouchable(Touchable.disabled);
        label = new Label("", labelStyle);
        label.setWrap(true);
        label.setAlignment(Align.center);

        hand = new Image(handTextureRegionDrawable);

        addActor(label);
        addActor(hand);

        // The hand starts fully transparent and only appears through the fades in its movement
        // loop.
        hand.setColor(hand.getColor().r, hand.getColor().g, hand.getColor().b, 0);
    }

    public void setHandMovementAction(float fromX, float fromY, float toX, float toY) {
        hand.clearActions();
        // Each 1.9 s cycle jumps to the start, waits 0.5 s, fades in over 0.2 s, glides to the end
        // in 0.5 s with pow3Out easing, waits 0.5 s and fades out over 0.2 s; the offsets put each
        // given point one third in from the hand's left edge and at its top.
        hand.addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.sequence(
                        Actions.moveTo(fromX - hand.getWidth() / 3f, fromY - hand.getHeight()),
                        Actions.delay(0.5f),
                        Actions.fadeIn(0.2f),
                        Actions.moveTo(toX - hand.getWidth() / 3f, toY - hand.getHeight(), 0.5f, Interpolation.pow3Out),
                        Actions.delay(0.5f),
                        Actions.fadeOut(0.2f)
                )));
    }

    public void hide() {
        label.addAction(Actions.fadeOut(0.7f));
        hand.clearActions();
        hand.addAction(Actions.fadeOut(0.7f));
    }

    private void showLabel() {
        label.addAction(Actions.fadeIn(0.7f));
    }

    public void setLevel(String levelId) {
        // The label spans 80 percent of the parent width, centred, with its bottom at 85 percent
        // of the parent height: for a 1000 by 2000 parent that is width 800 at (100, 1700).
        label.setWidth(getParent().getWidth() * 0.8f);
        label.setPosition((getParent().getWidth() - label.getWidth()) / 2f, getParent().getHeight() * 0.85f);

        switch (levelId) {
            case "T1-1":
                label.setText(OrixoWormhole.myBundle.get(MyBundle.TUTORIAL_1.value));
                showLabel();
                break;
            case "T1-3":
                label.setText(OrixoWormhole.myBundle.get(MyBundle.TUTORIAL_3.value));
                showLabel();
                break;
            case "T1-5":
                label.setText(OrixoWormhole.myBundle.get(MyBundle.TUTORIAL_5.value));
                showLabel();
                break;
            case "T1-7":
                label.setText(OrixoWormhole.myBundle.get(MyBundle.TUTORIAL_7.value));
                showLabel();
                break;
            case "T1-9":
                label.setText(OrixoWormhole.myBundle.get(MyBundle.TUTORIAL_9.value));
                showLabel();
                break;
            case "T1-10":
                label.setText(OrixoWormhole.myBundle.get(MyBundle.TUTORIAL_10.value));
                showLabel();
                break;
            default:
                hide();
        }
    }
}
