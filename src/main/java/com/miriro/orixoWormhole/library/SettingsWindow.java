/*
 * Builds a settings window with two pages that swap in one table cell. The settings page holds
 * music, sound, platform sign-in and consent toggles, community link buttons, a credits button and
 * a more-games button; the credits page lists the title, designer and soundtrack. The constructor
 * loads drawables from the UI atlas, creates the buttons, wires their click listeners, lays out
 * both pages, packs the window and ends with hide(true). Toggle listeners flip stored preferences
 * or the platform login state, and link buttons open a URI and log an analytics event. Each call
 * to display rebuilds the settings page from current preferences and puts it back in the window
 * before showing it.
 */
package com.miriro.orixoWormhole.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.screens.BaseScreen;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.Utils;
import com.miriro.orixoWormhole.utils.services.FirebaseServices;

/**
 * The window's own layout is one column: a content cell on top, then the exit button below it.
 */
public class SettingsWindow extends AbstractWindow
{
    /**
     * Each toggle pair supplies the up drawable (on) and the checked drawable (off), so a checked
     * button shows the off image.
     */
    TextureRegionDrawable controllerOnDrawable, controllerOffDrawable;
    TextureRegionDrawable musicOnDrawable, musicOffDrawable;
    TextureRegionDrawable soundOnDrawable, soundOffDrawable;
    TextureRegionDrawable youtubeDrawable, instagramDrawable, facebookDrawable, twitterDrawable, emailDrawable, gdprDrawable;
    TextureRegionDrawable exitDrawable;
    private ImageButton googlePlayButton, musicButton, soundButton, gdprButton, exitButton;
    private ImageButton youtubeButton, instagramButton, facebookButton, twitterButton, emailButton;
    private TextButton credits, moreGames;

    private TextureAtlas atlas;
    private Label.LabelStyle labelStyleMedium, labelStyleSmall;
    private Label settingsTitle, communityMessage;
    private Label creditTitleLabel, creditSubtitleLabel, designedBy, designerName, soundtrack, soundtrackName, soundtrackAuthor;

    private HorizontalGroup buttonsGroup, communityButtonsGroup;
    /**
     * Only one of these two tables sits in the window's first cell at a time; the transitions swap
     * that cell's actor rather than rebuilding the window.
     */
    private Table settingsContent, creditsContent;

    public SettingsWindow(OrixoWormhole gdxGame, Stage stage)
    {
        super(gdxGame, stage, true);

        // The atlas must be fetched before initButtons, which looks up every drawable in it.
        atlas = gdxGame.assets.manager.get(Assets.uiAtlas);

        // Label styles are built before initButtons and createTable because both construct labels
        // from them.
        labelStyleMedium = new Label.LabelStyle();
        labelStyleMedium.font = gdxGame.mediumFont;
        labelStyleMedium.fontColor = Utils.WHITE;

        labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = gdxGame.smallFont;
        labelStyleSmall.fontColor = Utils.WHITE;

        // Order matters: buttons must exist before listeners are attached to them and before
        // createTable places them in groups.
        initButtons();
        addListeners();

        createTable();
        // The first cell starts with the settings page; transitionToCredits and
        // transitionToSettings later swap this cell's actor.
        add(settingsContent).expandX().prefWidth(getWidth());
        row();
        add(exitButton).pad(80.0f, 0.0f, 50.0f, 0.0f);
        row();
        // pack sizes the window to its contents, so later positioning works from the real size.
        pack();

        hide(true);
    }

    private void createTable()
    {
        buttonsGroup = new HorizontalGroup();
        buttonsGroup.space(40.0f);
        // setTransform(false) lets the group draw its children without pushing its own transform
        // matrix.
        buttonsGroup.setTransform(false);
        buttonsGroup.addActor(musicButton);
        buttonsGroup.addActor(soundButton);
        // The sign-in toggle is only added on Android, and the consent button only while no-ads is
        // not activated; transitionToSettings re-syncs the consent button on each display.
        if (Gdx.app.getType() == Application.ApplicationType.Android) buttonsGroup.addActor(googlePlayButton);
        if (!myGame.preferences.isNoAdsActivated()) buttonsGroup.addActor(gdprButton);
        buttonsGroup.pack();

        communityButtonsGroup = new HorizontalGroup();
        communityButtonsGroup.space(40.0f);
        communityButtonsGroup.setTransform(false);
        communityButtonsGroup.addActor(instagramButton);
        communityButtonsGroup.addActor(facebookButton);
        communityButtonsGroup.addActor(emailButton);
        communityButtonsGroup.pack();

        settingsContent = new Table();
        settingsContent.setOrigin(Align.center);
        settingsContent.align(Align.center);
        settingsContent.setWidth(getWidth());

        // credits
        creditTitleLabel = new Label(OrixoWormhole.myBundle.get(MyBundle.GAME_TITLE.value), labelStyleMedium);
        creditSubtitleLabel = new Label(OrixoWormhole.myBundle.get(MyBundle.GAME_SUBTITLE.value), labelStyleMedium);
        designedBy = new Label(OrixoWormhole.myBundle.get(MyBundle.DESIGNED_BY_LABEL.value), labelStyleSmall);
        designerName = new Label(OrixoWormhole.myBundle.get(MyBundle.COMPANY_NAME_LABEL.value), labelStyleMedium);
        soundtrack = new Label(OrixoWormhole.myBundle.get(MyBundle.SOUND_TRACK_LABEL.value), labelStyleSmall);
        soundtrackName = new Label(OrixoWormhole.myBundle.get(MyBundle.SOUND_TRACK_NAME.value), labelStyleMedium);
        // The author line is the preposition string joined directly to the author string, with no
        // separator added here.
        soundtrackAuthor = new Label(OrixoWormhole.myBundle.get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value) + OrixoWormhole.myBundle.get(MyBundle.SOUND_TRACK_AUTHOR.value), labelStyleSmall);

        creditTitleLabel.setFontScale(0.9f);
        creditSubtitleLabel.setFontScale(0.6f);
        designedBy.setFontScale(0.9f);
        soundtrack.setFontScale(0.9f);
        soundtrackAuthor.setFontScale(0.9f);
        designerName.setFontScale(0.6f);
        soundtrackName.setFontScale(0.6f);

        creditsContent = new Table();
        creditsContent.setOrigin(Align.center);
        creditsContent.align(Align.center);

        // Both pages are filled here once; the settings page is rebuilt again on every display.
        refreshSettingsContent();
        refreshCreditsContent();
    }

    private void initButtons()
    {
        settingsTitle = new Label(OrixoWormhole.myBundle.get(MyBundle.SETTINGS_WINDOW_TITLE.value), labelStyleMedium);
        settingsTitle.setTouchable(Touchable.disabled);
        settingsTitle.setFontScale(0.8f);

        communityMessage = new Label(OrixoWormhole.myBundle.get(MyBundle.COMMUNITY_MESSAGE.value), labelStyleSmall);
        communityMessage.setWrap(true);
        communityMessage.setFontScale(0.85f);
        communityMessage.setTouchable(Touchable.disabled);

        controllerOnDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_CONTROLLER_ON.value));
        controllerOffDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_CONTROLLER_OFF.value));

        musicOnDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_MUSIC_ON.value));
        musicOffDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_MUSIC_OFF.value));

        soundOnDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_SOUND_ON.value));
        soundOffDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_SOUND_OFF.value));

        gdprDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_GDPR.value));
        youtubeDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_YOUTUBE.value));
        instagramDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_INSTAGRAM.value));
        facebookDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_FACEBOOK.value));
        twitterDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_TWITTER.value));
        emailDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_EMAIL.value));

        exitDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_EXIT.value));

        // The three-argument ImageButton takes up, down and checked drawables; with no down image
        // the toggles only switch between on and off images, while the one-shot buttons below use
        // an OPACITY_60 tinted copy as their pressed image.
        googlePlayButton = new ImageButton(controllerOnDrawable, null, controllerOffDrawable);
        musicButton = new ImageButton(musicOnDrawable, null, musicOffDrawable);
        soundButton = new ImageButton(soundOnDrawable, null, soundOffDrawable);
        gdprButton = new ImageButton(gdprDrawable, gdprDrawable.tint(Utils.OPACITY_60));
        exitButton = new ImageButton(exitDrawable, exitDrawable.tint(Utils.OPACITY_60));

        // Initial checked state mirrors stored state: checked means off, so a logged-out user,
        // music 0 or sound 0 starts with the off image.
        if (!myGame.platformServices.isLoggedIn())
            googlePlayButton.setChecked(true);

        if (myGame.preferences.getMusicOn() == 0)
            musicButton.setChecked(true);

        if (myGame.preferences.getSoundOn() == 0)
            soundButton.setChecked(true);

        youtubeButton = new ImageButton(youtubeDrawable, youtubeDrawable.tint(Utils.OPACITY_60));
        instagramButton = new ImageButton(instagramDrawable, instagramDrawable.tint(Utils.OPACITY_60));
        facebookButton = new ImageButton(facebookDrawable, facebookDrawable.tint(Utils.OPACITY_60));
        twitterButton = new ImageButton(twitterDrawable, twitterDrawable.tint(Utils.OPACITY_60));
        emailButton = new ImageButton(emailDrawable, emailDrawable.tint(Utils.OPACITY_60));

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = myGame.smallFont;
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;
        credits = new TextButton(OrixoWormhole.myBundle.get(MyBundle.CREDITS_BUTTON.value), textButtonStyle);
        // The height comes from the window's height at this point, before the window has been
        // packed.
        credits.setHeight(getHeight() * 2.0f);
        moreGames = new TextButton(OrixoWormhole.myBundle.get(MyBundle.MORE_GAMES_BUTTON.value), textButtonStyle);
        moreGames.setHeight(getHeight() * 2.0f);
    }

    private void addListeners()
    {
        soundButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                ((BaseScreen) myGame.getScreen()).playSoundClick();
                // Flips the stored flag between 0 and 1: (0+1)%2 is 1 and (1+1)%2 is 0. The
                // button's own checked toggle keeps the image in step with the flag.
                int soundOn = (myGame.preferences.getSoundOn() + 1) % 2;
                myGame.preferences.setSoundOn(soundOn);
            }
        });

        musicButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                ((BaseScreen) myGame.getScreen()).playSoundClick();
                int musicOn = (myGame.preferences.getMusicOn() + 1) % 2;
                // Volume is musicOn times MUSIC_VOLUME, so 0 mutes and 1 restores the full
                // configured level; the volume changes before the preference is saved.
                myGame.music.setVolume(musicOn * OrixoWormhole.MUSIC_VOLUME);
                myGame.preferences.setMusicOn(musicOn);
            }
        });

        googlePlayButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The button's built-in listener, added when the button was created, toggles
                // checked before this listener runs, so checked here means the user just switched
                // sign-in off.
                if (googlePlayButton.isChecked())
                {
                    ((BaseScreen) myGame.getScreen()).playSoundClick();
                    // Only the sign-out branch plays the click sound; the explicit-sign-out flag
                    // is set true here and cleared on the sign-in branch.
                    myGame.platformServices.logout();
                    myGame.preferences.setIsUserSignedOutExplicitly(true);
                }
                else
                {
                    myGame.platformServices.login();
                    myGame.preferences.setIsUserSignedOutExplicitly(false);
                }
            }
        });

        gdprButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                ((BaseScreen) myGame.getScreen()).playSoundClick();
                ((BaseScreen) myGame.getScreen()).showGDPRConsentDialog();
                // Hands control to the current screen's consent dialog and hides this window with
                // hide(true).
                hide(true);
            }
        });

        youtubeButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Each community button opens its page with Gdx.net.openURI and then logs a
                // community analytics event whose parameter names the channel.
                Gdx.net.openURI("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");

                myGame.firebaseServices.logSingleStringParamEvent(
                    FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value,
                    "youtube");
            }
        });

        instagramButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                Gdx.net.openURI("https://www.instagram.com/example.dev");

                myGame.firebaseServices.logSingleStringParamEvent(
                    FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value,
                    "instagram");
            }
        });

        twitterButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
            }
        });

        facebookButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                Gdx.net.openURI("https://www.facebook.com/ExampleDev/");
                myGame.firebaseServices.logSingleStringParamEvent(
                        FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value,
                        "facebook");
            }
        });

        emailButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // This button opens a newsletter signup link and logs it under the parameter
                // newsletter.
                Gdx.net.openURI("https://eepurl.com/EXAMPLE");

                myGame.firebaseServices.logSingleStringParamEvent(
                        FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value,
                        "newsletter");
            }
        });

        exitButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                ((BaseScreen) myGame.getScreen()).playSoundClick();
                // Exit hides with false, unlike the consent path, which passes true.
                hide(false);
            }
        });

        credits.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                ((BaseScreen) myGame.getScreen()).playSoundClick();
                transitionToCredits();
            }
        });

        moreGames.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The event is logged before the platform check, so it is recorded on every
                // platform even when no branch below opens a page.
                myGame.firebaseServices.logSingleStringParamEvent(
                    FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value,
                    "moreGames");

                // Each of the three handled platforms opens its own store's developer page; any
                // other application type opens nothing.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android))
                {
                    Gdx.net.openURI("https://play.google.com/store/apps/dev?id=EXAMPLE_DEVELOPER_ID");
                }
                else if (Gdx.app.getType().equals(Application.ApplicationType.iOS))
                {
                    Gdx.net.openURI("https://apps.apple.com/us/developer/example-dev/idEXAMPLE_DEVELOPER_ID");
                }
                else if (Gdx.app.getType().equals(Application.ApplicationType.Desktop))
                {
                    Gdx.net.openURI("https://store.steampowered.com/search/?developer=Example%20Dev");
                }
            }
        });
    }

    /**
     * Returns the sign-in toggle itself, so callers can read or change its checked state.
     */
    public ImageButton getGooglePlayButton()
    {
        return googlePlayButton;
    }

    private void transitionToCredits()
    {
        // getCell returns null when the actor is in no cell, so this returns early if the credits
        // page is already showing.
        if (getCell(settingsContent) == null) return;

        getCell(settingsContent).setActor(creditsContent);
        // Repacking resizes the window to the credits page before refreshPosition repositions it.
        pack();
        refreshPosition();
    }

    private void transitionToSettings()
    {
        // addActor on a group that already holds the button moves it to the end instead of adding
        // a second copy, and removeActor on an absent button does nothing, so repeated calls leave
        // at most one consent button.
        if (myGame.preferences.isNoAdsActivated()) buttonsGroup.removeActor(gdprButton);
        else buttonsGroup.addActor(gdprButton);
        // Rebuilt before the swap so the more-games row and button layout reflect the current
        // no-ads state.
        refreshSettingsContent();

        // When the settings page is already in the cell, nothing is swapped and the window is not
        // repacked here.
        if (getCell(creditsContent) == null) return;
        getCell(creditsContent).setActor(settingsContent);
        pack();
        refreshPosition();
    }

    private void refreshSettingsContent()
    {
        // clear removes every cell, so rows are rebuilt from scratch and repeated calls don't
        // accumulate duplicates.
        settingsContent.clear();
        settingsContent.add(settingsTitle).pad(50.0f, 0.0f, 0.0f, 0.0f);
        settingsContent.row();
        settingsContent.add(buttonsGroup).pad(80.0f, 0.0f, 0.0f, 0.0f);
        settingsContent.row();
        // The width matches a row of four buttons with three gaps: with space 40 and a 100-wide
        // button, 3*40 + 4*100 = 520. The label wraps to that width.
        settingsContent.add(communityMessage).expandX().prefWidth(buttonsGroup.getSpace() * 3.0f + musicButton.getWidth() * 4.0f).pad(80.0f, 0.0f, 0.0f, 0.0f);
        settingsContent.row();
        settingsContent.add(communityButtonsGroup).pad(50.0f, 0.0f, 0.0f, 0.0f);
        settingsContent.row();
        settingsContent.add(credits).pad(80.0f, 0.0f, 0.0f, 0.0f);
        // The more-games row is skipped entirely while no-ads is activated.
        if (!myGame.preferences.isNoAdsActivated())
        {
            settingsContent.row();
            settingsContent.add(moreGames).pad(25.0f, 0.0f, 0.0f, 0.0f);
        }
        settingsContent.pack();
    }

    private void refreshCreditsContent()
    {
        // Clearing first keeps the rows from doubling; the bottom paddings separate the title
        // block, the designer pair and the soundtrack group.
        creditsContent.clear();
        creditsContent.add(creditTitleLabel).pad(60.0f, 0.0f, 0.0f, 0.0f);
        creditsContent.row();
        creditsContent.add(creditSubtitleLabel).pad(0.0f, 0.0f, 150.0f, 0.0f);
        creditsContent.row();
        creditsContent.add(designedBy).padBottom(20.0f);
        creditsContent.row();
        creditsContent.add(designerName).padBottom(80.0f);
        creditsContent.row();
        creditsContent.add(soundtrack).padBottom(20.0f);
        creditsContent.row();
        creditsContent.add(soundtrackName).padBottom(20.0f);
        creditsContent.row();
        creditsContent.add(soundtrackAuthor).padBottom(150.0f);
        creditsContent.pack();
    }

    @Override
    public void display(boolean instant)
    {
        // Rebuilding first means the window reopens on the settings page, with current preferences
        // applied, even when it was last closed from the credits page.
        transitionToSettings();
        super.display(instant);
    }
}
