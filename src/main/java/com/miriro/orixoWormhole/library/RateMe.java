/*
 * Full-screen modal prompt asking the player to rate the game, with rate now, later and never
 * options. Each button plays the click sound, stores the matching RateMeStatus in preferences and
 * hides the prompt; rating also opens the platform's store page on Android and iOS. display marks
 * the prompt as shown for this session, and hasExceededPopUpCount reports when a stored
 * level-count setting has grown past 60.
 */
package com.miriro.orixoWormhole.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.enums.RateMeStatus;
import com.miriro.orixoWormhole.screens.BaseScreen;
import com.miriro.orixoWormhole.utils.Utils;

public class RateMe extends AbstractPopUp {
    private Table table;
    private Label title, message;
    private TextButton rateMe, maybeLater, never;
    private OrixoWormhole game;
    private boolean isShown = false;


    public RateMe(OrixoWormhole game) {
        super(game);
        this.game = game;
        setModal(true);
        setMovable(false);
        setResizable(false);
        // The size comes from the current screen's stage, so the prompt must be built while a
        // BaseScreen is active, or the cast fails.
        setWidth(((BaseScreen) game.getScreen()).stage.getWidth());
        setHeight(((BaseScreen) game.getScreen()).stage.getHeight());

        table = new Table();
        // Fixed size, not derived from the stage; the message row's preferred width below reads
        // this 918.
        table.setWidth(918);
        table.setHeight(243.00002f);
        table.setOrigin(Align.center);
        table.align(Align.center);
        table.setBackground(new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(Utils.POP_UP_DIALOG_BACKGROUND));

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = game.mediumFont;
        style.fontColor = Utils.WHITE;

        Label.LabelStyle messageStyle = new Label.LabelStyle();
        messageStyle.font = game.smallFont;
        messageStyle.fontColor = Utils.WHITE;

        title = new Label(OrixoWormhole.myBundle.get(MyBundle.RATE_ME_TITLE.value), style);
        title.setTouchable(Touchable.disabled);
        title.setWrap(true);
        title.setAlignment(Align.center);
        // Only the title is scaled down, to 0.85; the message keeps the small font at full size.
        title.setFontScale(0.85f);

        message = new Label(OrixoWormhole.myBundle.get(MyBundle.RATE_ME_MESSAGE.value), messageStyle);
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        // Buttons share one texture, tinted WHITE when up and WHITE_OPACITY_60 when pressed, with
        // the font colors following the same pair.
        TextureRegionDrawable textureRegionDrawableLevel = new TextureRegionDrawable(new TextureRegion(game.assets.levelPackButtonTexture));
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = textureRegionDrawableLevel.tint(Utils.WHITE);
        textButtonStyle.down = textureRegionDrawableLevel.tint(Utils.WHITE_OPACITY_60);
        textButtonStyle.font = game.smallFont;
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;

        rateMe = new TextButton(OrixoWormhole.myBundle.get(MyBundle.RATE_NOW_OPTION.value), textButtonStyle);
        maybeLater = new TextButton(OrixoWormhole.myBundle.get(MyBundle.RATE_LATER_OPTION.value), textButtonStyle);
        never = new TextButton(OrixoWormhole.myBundle.get(MyBundle.RATE_NEVER_OPTION.value), textButtonStyle);
        // Fifty units of side padding around each button label.
        rateMe.getLabelCell().pad(0, 50, 0, 50);
        maybeLater.getLabelCell().pad(0, 50, 0, 50);
        never.getLabelCell().pad(0, 50, 0, 50);

        // Opens the store listing only on Android or iOS. On other platforms no page opens, yet
        // the status is still saved as RATED and the prompt hides.
        rateMe.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    String googlePlay = "http://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME";
                    Gdx.net.openURI(googlePlay);

                } else if(Gdx.app.getType().equals(Application.ApplicationType.iOS)){
                    Gdx.net.openURI("https://itunes.apple.com/app/idYOUR_APP_ID");
                }

                ((BaseScreen)game.getScreen()).playSoundClick();
                game.preferences.setRateMeStatus(RateMeStatus.RATED.value);
                hide();
            }
        });

        // Stores LATER and hides the prompt.
        maybeLater.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen)game.getScreen()).playSoundClick();
                game.preferences.setRateMeStatus(RateMeStatus.LATER.value);
                hide();
            }
        });

        // Stores NEVER and hides the prompt.
        never.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen)game.getScreen()).playSoundClick();
                game.preferences.setRateMeStatus(RateMeStatus.NEVER.value);
                hide();
            }
        });

        table.add(title).padBottom(50).padTop(100);
        table.row();
        // The wrapped message needs this preferred width to lay out, leaving fifty units of margin
        // on each side of the 918-wide table.
        table.add(message).expandX().prefWidth(table.getWidth()).pad(0,50,50,50);
        table.row();
        table.add(rateMe).padBottom(25);
        table.row();
        table.add(maybeLater).padBottom(25);
        table.row();
        table.add(never).padBottom(100);

        // The single table is added once, and the prompt then starts transparent, untouchable and
        // invisible until display.
        add(table);
        addAction(Actions.alpha(0));
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    public void display() {
        // Set before fading in, marking on the game object that the prompt has appeared during
        // this session.
        game.rateMeShownOnceDuringSession = true;
        setTouchable(Touchable.enabled);
        setVisible(true);
        addAction(Actions.fadeIn(0.2f));
        isShown = true;
    }

    public void hide() {
        setTouchable(Touchable.disabled);
        setVisible(false);
        addAction(Actions.fadeOut(0.2f));
        isShown = false;
    }

    public boolean isShown() {
        return isShown;
    }



    /**
     * True once the stored required level-complete count is above 60, for example 61. It is false
     * at 60 or below.
     */
    public boolean hasExceededPopUpCount() {
        return game.preferences.getRateMeRequiredLevelCompleteCountToDisplay()>60;
    }
}
