/*
 * Builds a credits screen on top of BaseScreen, filling the inherited topMenuGroup and centerGroup
 * after the super constructor returns and leaving the bottom group empty. The top group holds a
 * centered title and a back arrow. The center group holds a scaled, single-column table of credit
 * labels and two link buttons. Every visible string is looked up by key in the shared bundle.
 * Pressing the arrow plays a click sound and runs backAction, which hands control to a fresh
 * MainMenuScreen and then frees this screen.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.Utils;

public class CreditsScreen extends BaseScreen {
    /**
     * Resolved once per instance, so the title keeps the language that was active when the screen
     * was built.
     */
    public final String TITLE = OrixoWormhole.myBundle.get(MyBundle.CREDITS_LABEL.value);
    public final float BUTTON_LEFT_OFFSET = 72;
    public final float BACK_BUTTON_SIZE = 100;
    ImageButton backButton;
    Label title;

    public CreditsScreen(OrixoWormhole game) {
        super(game, 0.15f, 0.85f, 0, 0.15f, 0.85f, 0, false);
        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();
    }

    public void initializeTopGroup() {
        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = GAME.mediumFont;
        titleStyle.fontColor = Utils.WHITE;
        title = new Label(TITLE, titleStyle);
        // Centers the label in the group using its size right after construction, which is its
        // text size. For example, a group 1080 wide and a label 300 wide gives x = (1080 - 300) /
        // 2 = 390.
        title.setPosition(
                (topMenuGroup.getWidth() - title.getWidth()) / 2,
                (topMenuGroup.getHeight() - title.getHeight()) / 2
        );

        TextureRegionDrawable arrow = new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.BUTTON_LEFT_ARROW.value));
        // tint returns a new drawable, so the up state stays untinted and only the pressed state
        // is dimmed.
        backButton = new ImageButton(arrow, arrow.tint(Utils.OPACITY_60));
        backButton.setSize(BACK_BUTTON_SIZE, BACK_BUTTON_SIZE);
        // Lines the button's vertical center up with the title's center. For example, with title y
        // 40 and title height 50, y = 40 + (50 - 100) / 2 = 15, so the larger button extends
        // evenly above and below the text.
        backButton.setPosition(
                BUTTON_LEFT_OFFSET,
                title.getY() + (title.getHeight() - backButton.getHeight()) / 2
        );
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playSoundClick();
                backAction();
            }
        });
        topMenuGroup.addActor(title);
        topMenuGroup.addActor(backButton);
    }

    /**
     * Kept empty because this screen shows nothing in the bottom group.
     */
    public void initializeBottomGroup() {
    }

    private void initializeMiddleGroup() {
        // The button background is made from a whole texture, not from an atlas region like the
        // back arrow.
        TextureRegionDrawable buttonTextureRegion = new TextureRegionDrawable(
                new TextureRegion(GAME.assets.creditsButtonTexture)
        );
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = GAME.smallFont;
        buttonStyle.fontColor = Utils.WHITE;
        buttonStyle.up = buttonTextureRegion;
        buttonStyle.down = buttonTextureRegion.tint(Utils.OPACITY_60);
        // When pressed, both the background and the text are dimmed to the same opacity color.
        buttonStyle.downFontColor = Utils.OPACITY_60;

        Label.LabelStyle largeStyle = new Label.LabelStyle();
        largeStyle.font = GAME.mediumFont;
        largeStyle.fontColor = Utils.WHITE;
        Label.LabelStyle smallStyle = new Label.LabelStyle();
        smallStyle.font = GAME.smallFont;
        smallStyle.fontColor = Utils.WHITE;
        Label gameTitleLabel = new Label(
                OrixoWormhole.myBundle.get(MyBundle.GAME_TITLE.value),
                largeStyle
        );
        Label gameSubTitleLabel = new Label(
                OrixoWormhole.myBundle.get(MyBundle.GAME_SUBTITLE.value),
                largeStyle
        );
        Label designedByLabel = new Label(
                OrixoWormhole.myBundle.get(MyBundle.DESIGNED_BY_LABEL.value),
                smallStyle
        );
        Label companyNameLabel = new Label(
                OrixoWormhole.myBundle.get(MyBundle.COMPANY_NAME_LABEL.value),
                largeStyle
        );
        Label soundTrackLabel = new Label(
                OrixoWormhole.myBundle.get(MyBundle.SOUND_TRACK_LABEL.value),
                smallStyle
        );
        Label soundTrackName = new Label(
                OrixoWormhole.myBundle.get(MyBundle.SOUND_TRACK_NAME.value),
                largeStyle
        );
        // The preposition and the author are joined with no separator, so any space between them
        // has to come from the bundle strings.
        Label soundTrackAuthor = new Label(
                OrixoWormhole.myBundle.get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value) +
                OrixoWormhole.myBundle.get(MyBundle.SOUND_TRACK_AUTHOR.value),
                smallStyle
        );
        TextButton moreGamesButton = new TextButton(
                OrixoWormhole.myBundle.get(MyBundle.MORE_GAMES.value),
                buttonStyle
        );
        TextButton mailingListButton = new TextButton(
                OrixoWormhole.myBundle.get(MyBundle.SUBSCRIBE_MAILING_LIST.value),
                buttonStyle
        );

        // Padding on every side, plus wrapping, lets the long subscription text break across lines
        // inside the button background.
        mailingListButton.pad(50);
        mailingListButton.getLabel().setWrap(true);
        gameSubTitleLabel.setFontScale(0.6f);
        companyNameLabel.setFontScale(0.7f);
        soundTrackName.setFontScale(0.7f);

        // Each row() starts a new line, which stacks everything in one column. The padBottom
        // values set the gaps: 80 after the subtitle block and after the company name, 20 inside
        // each block, and 150 before the buttons.
        Table labelTable = new Table();
        labelTable.add(gameTitleLabel);
        labelTable.row();
        labelTable.add(gameSubTitleLabel).padBottom(80);
        labelTable.row();
        labelTable.add(designedByLabel).padBottom(20);
        labelTable.row();
        labelTable.add(companyNameLabel).padBottom(80);
        labelTable.row();
        labelTable.add(soundTrackLabel).padBottom(20);
        labelTable.row();
        labelTable.add(soundTrackName).padBottom(20);
        labelTable.row();
        labelTable.add(soundTrackAuthor).padBottom(150);
        labelTable.row();
        labelTable.add(moreGamesButton).padBottom(20);
        labelTable.row();
        labelTable.add(mailingListButton);

        // Transform must be enabled for setScale to affect how the table and its children are
        // drawn.
        labelTable.setTransform(true);
        labelTable.setScale(0.9f);

        moreGamesButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // On any other application type, such as desktop, a click does nothing.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI(
                            "https://play.google.com/store/apps/dev?id=0000000000000000000"
                    );
                }
                else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI(
                            "https://apps.apple.com/us/developer/example-developer/id000000000"
                    );
                }
            }
        });

        mailingListButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This link opens on every platform, unlike the more-games button.
                Gdx.net.openURI("https://mailinglist.example/subscribe");
            }
        });

        labelTable.setPosition(
                centerGroup.getWidth() / 2,
                centerGroup.getHeight() / 2
        );
        centerGroup.addActor(labelTable);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    /**
     * The resize is not passed on to BaseScreen, so this screen keeps the layout it was given when
     * it was built.
     */
    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void backAction() {
        // Input is disabled first so that further clicks cannot start a second transition. dispose
        // runs after setScreen, which calls hide on this screen before it shows the menu.
        disableInputs();
        GAME.setScreen(new MainMenuScreen(GAME));
        dispose();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
