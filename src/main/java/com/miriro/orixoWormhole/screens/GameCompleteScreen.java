/*
 * Builds the end-of-game screen from three groups: the top group is left empty, the middle group
 * gets five centered text lines, and the bottom group gets a single menu button. Once built, all
 * three groups fade from fully transparent to opaque over two seconds. Clicking the button plays a
 * click sound and calls backAction, which swaps in a new MainMenuScreen and disposes this screen.
 * Most lifecycle overrides just forward to the superclass.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.Utils;

public class GameCompleteScreen extends BaseScreen {


    ImageButton menuButton;

    public GameCompleteScreen(final OrixoWormhole game) {
        super(game, false);

        disableInputs();
        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();

        // alpha(0) makes the group transparent at once, so fadeIn always starts from zero. pow3Out
        // makes the fade quick at first and slow near the end.
        centerGroup.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(2, Interpolation.pow3Out)));
        topMenuGroup.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(2, Interpolation.pow3Out)));
        bottomMenuGroup.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(2, Interpolation.pow3Out)));
    }

    public void initializeTopGroup() {
    }

    public void initializeBottomGroup() {

        // CREATE STYLES

        TextureRegionDrawable td = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_MENU.value));
        // ImageButton takes the up image first and the down image second. The pressed image is the
        // same region tinted with OPACITY_60.
        menuButton = new ImageButton(td, td.tint(Utils.OPACITY_60));

        ClickListener buttonClick = new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                playSoundClick();
                backAction();
            }
        };

        // CREATE COMPONENTS

        menuButton.addListener(buttonClick);

        Table table = new Table();
        // The cell is made 75 wider and 15 taller than the button's own size. For example, a
        // 100x50 button gets a 175x65 cell, with another 60 of padding on each side.
        float buttonWidth = menuButton.getWidth() + 75;
        float buttonHeight = menuButton.getHeight() + 15;
        table.add(menuButton).pad(0, 60, 0, 60).size(buttonWidth, buttonHeight);
        // Places the table at the midpoint of the bottom group.
        table.setPosition(bottomMenuGroup.getWidth() / 2, bottomMenuGroup.getHeight() / 2);
        bottomMenuGroup.addActor(table);
    }

    private void initializeMiddleGroup(){

        // CREATE STYLES

        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = GAME.mediumFont;
        titleStyle.fontColor = Utils.WHITE;
        Label.LabelStyle mainTitleStyle = new Label.LabelStyle();
        mainTitleStyle.font = GAME.largeFont;
        mainTitleStyle.fontColor = Utils.WHITE;

        // CREATE COMPONENTS

        Label line1 = new Label(OrixoWormhole.myBundle.get(MyBundle.CONGRATULATIONS.value), titleStyle);
        Label line2 = new Label(OrixoWormhole.myBundle.get(MyBundle.YOU_HAVE_COMPLETED.value), titleStyle);
        Label line3 = new Label(OrixoWormhole.myBundle.get(MyBundle.GAME_TITLE.value), mainTitleStyle);
        Label line4 = new Label(OrixoWormhole.myBundle.get(MyBundle.GAME_SUBTITLE.value), titleStyle);
        Label line5 = new Label(OrixoWormhole.myBundle.get(MyBundle.STAY_TUNED.value), titleStyle);

        line1.setAlignment(Align.center);
        line2.setAlignment(Align.center);
        line3.setAlignment(Align.center);
        line4.setAlignment(Align.center);
        line5.setAlignment(Align.center);

        // line3 and line4 are not wrapped, so the title and subtitle each stay on one line. The
        // other lines wrap within labelWidth.
        line1.setWrap(true);
        line2.setWrap(true);
        line5.setWrap(true);

        float labelWidth = centerGroup.getWidth();

        Table table = new Table();

        // The table has no size and no content yet, so its width and height are zero here. This
        // call therefore puts it at the exact midpoint of centerGroup.
        table.setPosition((centerGroup.getWidth() - table.getWidth())/2 , (centerGroup.getHeight() - table.getHeight())/2);

        // A Table ignores its scale unless transform is on. Without this call, the 0.85 scale
        // would have no effect.
        table.setTransform(true);
        table.setScale(.85f);

        // pad takes top, left, bottom and right. Neighbouring pads add up, so line1 and line2 sit
        // 100 apart. line3 and line4 get no gap between them.
        table.add(line1).pad(0, 0, 50, 0).width(labelWidth);
        table.row();
        table.add(line2).pad(50, 0, 50, 0).width(labelWidth);
        table.row();
        table.add(line3).pad(75, 0, 0, 0).width(labelWidth);
        table.row();
        table.add(line4).pad(0, 0, 75, 0).width(labelWidth);
        table.row();
        table.add(line5).pad(50, 0, 100, 0).width(labelWidth);
        table.row();

        centerGroup.addActor(table);
    }


    @Override
    public void backAction() {
        // Inputs are disabled first and the new screen is set before this screen is disposed.
        disableInputs();
        GAME.setScreen(new MainMenuScreen(GAME));
        dispose();
    }

    @Override public void render(float delta) {
        super.render(delta);
    }

    /**
     * Does not call super, so resize events are not passed on to BaseScreen.
     */
    @Override public void resize(int width, int height) { }
    @Override public void show() {
        super.show();
    }
    @Override public void hide() {
        super.hide();
    }
    @Override public void pause() {
        super.pause();
    }
    @Override public void resume() {
        super.resume();
    }
    @Override public void dispose() {
        super.dispose();
    }
}
