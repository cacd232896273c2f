/*
 * Builds the main menu on the three groups it gets from BaseScreen, which are stacked from the
 * bottom up. The top group holds the title, the subtitle and, when ads are allowed, a banner. The
 * center group holds a quick-play button for the first level with no saved state. The bottom group
 * holds the levels, store and achievements buttons and a settings wheel. Each button that changes
 * screen disables input, sets the new screen and then disposes this one. Restoring a no-ads
 * purchase removes the banner and recomputes the group bounds without it, and the login callbacks
 * keep the settings window's Google Play toggle in step with the sign-in result.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.LevelCategory;
import com.miriro.orixoWormhole.enums.LevelState;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.enums.StoreIdentifier;
import com.miriro.orixoWormhole.library.SettingsWindow;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.Utils;

@SuppressWarnings("ConstantConditions")
public class MainMenuScreen extends BaseScreen
{
    /**
    **************************     FIELDS      **************************
     **/

    private Label title, subtitle;
    private SettingsWindow settingsWindow;
    private ImageButton levelsButton, storeButton, achievementsButton, settingsWheel;
    private TextButton quickPlayButton;

    /**
    ************************** INITIALIZER AND DISPOSER  **************************
     **/

    /**
     * Constructor.
     *
     * @param GAME The main Game object.
     */
    public MainMenuScreen(OrixoWormhole GAME, boolean fadeIn)
    {
        super(GAME, 0.25f, 0.5f, 0.25f, 0.4f, 0.2f, 0.4f, false);

        // Check achievements if it not done yet during the session.
        if(!GAME.didCheckAchievementDuringSession)
            updateAchievements();

        // The settings window is created before the groups are built because the settings wheel's
        // click handler and the login callbacks both act on it.
        settingsWindow = new SettingsWindow(GAME, stage);
        stage.addActor(settingsWindow);

        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();

        // On fade-in, all three groups start fully transparent and fade in over 3 seconds, but
        // input is blocked only for the first half second, so the buttons can be clicked while
        // they are still faint.
        if(fadeIn)
        {
            disableInputsFor(0.5f);

            topMenuGroup.setColor(1,1,1,0);
            centerGroup.setColor(1,1,1,0);
            bottomMenuGroup.setColor(1,1,1,0);

            float fadeInDuration = 3;
            topMenuGroup.addAction(Actions.fadeIn(fadeInDuration));
            centerGroup.addAction(Actions.fadeIn(fadeInDuration));
            bottomMenuGroup.addAction(Actions.fadeIn(fadeInDuration));
        }

        tryToShowMyAdvertisePopup();
    }

    /**
     * Constructor.
     *
     * @param GAME The main Game object.
     */
    public MainMenuScreen(OrixoWormhole GAME)
    {
        this(GAME, false);
    }

    /**
     * Initialize top bar group.
     */
    public void initializeTopGroup()
    {
        // The title uses the large font and the subtitle uses the medium font, and both are drawn
        // in white.
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GAME.largeFont;
        labelStyle.fontColor = Utils.WHITE;

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = GAME.mediumFont;
        style.fontColor = Utils.WHITE;

        subtitle = new Label(OrixoWormhole.myBundle.get(MyBundle.GAME_SUBTITLE.value), style);
        subtitle.setOrigin(Align.center);
        subtitle.setFontScale(0.8f);
        // The font scale is set before getPrefWidth is read, so the centring uses the scaled
        // width. The subtitle sits on the top group's bottom edge.
        subtitle.setPosition(
                (topMenuGroup.getWidth() - subtitle.getPrefWidth()) / 2f,
                0
        );

        title = new Label(OrixoWormhole.myBundle.get(MyBundle.GAME_TITLE.value), labelStyle);
        title.setOrigin(Align.center);
        title.setFontScale(0.85f);
        // The title's bottom is placed 20 units below the subtitle's top edge, so the two labels
        // overlap slightly.
        title.setPosition(
                (topMenuGroup.getWidth() - title.getPrefWidth()) / 2f,
                subtitle.getPrefHeight() - 20
        );

        topMenuGroup.addActor(subtitle);
        topMenuGroup.addActor(title);

        // If has not no ads option set, and is allowed to show banner ads, initialize banner ads.
        if(!GAME.preferences.isNoAdsActivated() && GAME.adTimer.canShowBannerAds())
        {
            GAME.myBanner.initialize();
            // If the banner fails to initialize, the layout keeps its no-banner ratios and no
            // banner is added.
            if(GAME.myBanner.isInitialized())
            {
                // The top group is enlarged before the banner is placed, because the placement
                // below reads the group's new height.
                refreshMenuLayout(true);

                float t = 0;
                if(OrixoWormhole.TARGET_RATIO > 1.5f)
                    t = 50;

                // y is the banner's distance from the top of the group. It is capped by the room
                // left between the title's top and the banner's bottom, and tall ratios reserve 50
                // more units. Example with SAFE_ZONE_OFFSET 20, group height 534.6, banner height
                // 100, title top 150 and t 0: min(100, 284.6) = 100, so the banner is placed at y
                // 334.6.
                float y = Utils.min(SAFE_ZONE_OFFSET + 80, topMenuGroup.getHeight() - GAME.myBanner.getHeight() - title.getY(Align.top) - t);
                GAME.myBanner.setWidth(stage.getWidth());
                GAME.myBanner.setPosition(0, topMenuGroup.getHeight() - GAME.myBanner.getHeight() - y);
                topMenuGroup.addActor(GAME.myBanner);
                GAME.myBanner.tryToDisplay();
            }
        }
    }

    /**
     * Sets the inherited group ratios, which sum to 1 in every case, and turns them into world
     * heights. Any screen height beyond SCALE*1620 pixels, converted back to world units, is
     * shared out by the extra-height ratios. Only the group bounds change; actors already inside a
     * group keep their positions relative to it. Example: with a ratio at or below 1.5, a banner
     * and no extra height, the heights are 486, 599.4 and 534.6, so the center group starts at y
     * 486 and the top group at y 1085.4.
     */
    private void refreshMenuLayout(boolean showBanner)
    {
        if(OrixoWormhole.TARGET_RATIO <= 1.5f)
        {
            TOP_GROUP_RATIO = showBanner ? 0.33f : 0.25f;
            CENTER_GROUP_RATIO = showBanner ? 0.37f : 0.5f;
            BOTTOM_GROUP_RATIO = showBanner ? 0.3f : 0.25f;
        }
        else // > 1.5
        {
            TOP_GROUP_RATIO = showBanner ? 0.3f : 0.25f;
            CENTER_GROUP_RATIO = showBanner ? 0.4f : 0.5f;
            BOTTOM_GROUP_RATIO = showBanner ? 0.3f : 0.25f;
        }

        float extraHeight = MathUtils.round((Gdx.graphics.getHeight() - OrixoWormhole.SCALE * 1620) / OrixoWormhole.SCALE);
        // Written as a negated comparison so that a NaN result is also clamped to 0, not only a
        // negative one.
        if(!(extraHeight >= 0))
            extraHeight = 0;
        float topExtraHeight = extraHeight * TOP_GROUP_EXTRA_HEIGHT_RATIO;
        float centerExtraHeight = extraHeight * CENTER_GROUP_EXTRA_HEIGHT_RATIO;
        float bottomExtraHeight = extraHeight * BOTTOM_GROUP_EXTRA_HEIGHT_RATIO;
        TOP_GROUP_WORLD_HEIGHT = (TOP_GROUP_RATIO * 1620) + topExtraHeight;
        CENTER_GROUP_WORLD_HEIGHT = (CENTER_GROUP_RATIO * 1620) + centerExtraHeight;
        BOTTOM_GROUP_WORLD_HEIGHT = (BOTTOM_GROUP_RATIO * 1620) + bottomExtraHeight;

        // The groups are stacked bottom, then center, then top, with each one starting where the
        // one below it ends.
        bottomMenuGroup.setBounds(0 , 0, GROUPS_WORLD_WIDTH, BOTTOM_GROUP_WORLD_HEIGHT);
        centerGroup.setBounds(0, BOTTOM_GROUP_WORLD_HEIGHT, GROUPS_WORLD_WIDTH, CENTER_GROUP_WORLD_HEIGHT);
        topMenuGroup.setBounds(0, BOTTOM_GROUP_WORLD_HEIGHT + CENTER_GROUP_WORLD_HEIGHT , GROUPS_WORLD_WIDTH, TOP_GROUP_WORLD_HEIGHT);
    }

    /**
     * Initialize middle group.
     */
    private void initializeMiddleGroup()
    {
        // Initialize PlayTextButton.
        TextureRegion textureRegion = new TextureRegion(GAME.assets.quickPlayButtonTexture);
        TextureRegionDrawable drawable = new TextureRegionDrawable(textureRegion);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = GAME.mediumFont;
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.up = drawable;
        // The pressed state uses the same texture tinted to 60% opacity, and the label colour also
        // drops to 60% while pressed.
        textButtonStyle.down = drawable.tint(Utils.OPACITY_60);
        textButtonStyle.downFontColor = Utils.OPACITY_60;

        // The level is looked up once when the screen is built. It is final so the click listener
        // can capture it, and its formatted name becomes the button text.
        final String level = getLowestUnsolvedLevel();
        quickPlayButton = new TextButton(Utils.getFormattedLevelNameDisplay(level), textButtonStyle);
        quickPlayButton.getLabel().setFontScale(0.8f);
        // The button is centred in the center group using its own preferred size.
        quickPlayButton.setPosition(
                (centerGroup.getWidth() - quickPlayButton.getWidth()) / 2,
                (centerGroup.getHeight() - quickPlayButton.getHeight()) / 2
        );

        quickPlayButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                playSoundClick();
                // Input is disabled before the switch so that a second tap cannot start another
                // GameScreen. The screen is set before dispose runs.
                disableInputs();
                GAME.setScreen(new GameScreen(GAME, level));
                dispose();
            }
        });

        centerGroup.addActor(quickPlayButton);
    }

    /**
     * Initialize bottom bar group.
     */
    public void initializeBottomGroup()
    {
        // Initialize buttons.
        TextureRegionDrawable levelButtonDrawable =  new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_LEVELS.value));

        TextureRegionDrawable storeButtonDrawable =  new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_STORE.value));

        TextureRegionDrawable achievementsButtonDrawable =  new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_ACHIEVEMENTS.value));

        levelsButton = new ImageButton(levelButtonDrawable, levelButtonDrawable.tint(Utils.OPACITY_60));
        storeButton = new ImageButton(storeButtonDrawable, storeButtonDrawable.tint(Utils.OPACITY_60));
        achievementsButton = new ImageButton(achievementsButtonDrawable, achievementsButtonDrawable.tint(Utils.OPACITY_60));

        // All three cells are sized to the levels button, so the row stays uniform even if the
        // other textures differ in size.
        float width = levelsButton.getWidth();
        float height = levelsButton.getHeight();

        Table table = new Table();
        Cell cell = table.add(levelsButton);
        cell.pad(35, 35, 35, 35);
        cell.size(width, height);

        cell = table.add(storeButton);
        cell.pad(35, 35, 35, 35);
        cell.size(width, height);

        cell = table.add(achievementsButton);
        cell.pad(35, 35, 35, 35);
        cell.size(width, height);

        // The table is left at zero size, so its content is centred on this point. As a result the
        // padded row is centred horizontally and its top edge, including the 35-unit pad, meets
        // the top of the bottom group.
        table.setPosition(bottomMenuGroup.getWidth() / 2, bottomMenuGroup.getHeight() - table.getPrefHeight() / 2);

        // Assign listeners.
        levelsButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Play clicking sound.
                playSoundClick();

                disableInputs();
                GAME.setScreen(new LevelsScreen(GAME));
                dispose();
            }
        });

        storeButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // transitionToStore plays the click sound itself, so this listener does not.
                transitionToStore();
            }
        });

        achievementsButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
               // No sound is played and input stays enabled here, because this screen remains
               // active while the platform view opens.
               GAME.platformServices.showAchievementsView();
            }
        });

        // Set settings button in the bottom right hand side corner.
        TextureRegion textureRegion = atlas.findRegion(Assets.RegionName.BUTTON_SETTINGS_WHEEL.value);
        TextureRegionDrawable drawable = new TextureRegionDrawable(textureRegion);
        settingsWheel = new ImageButton(drawable, drawable.tint(Utils.OPACITY_60));
        // The wheel is anchored 40 units in from the right edge and 40 units above the safe-zone
        // offset.
        settingsWheel.setPosition(
                bottomMenuGroup.getWidth() - settingsWheel.getWidth() - 40,
                SAFE_ZONE_OFFSET + 40
        );

        settingsWheel.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                playSoundClick();
                // Show the settings window.
                settingsWindow.display(false);
            }
        });


        // Add actors.
        bottomMenuGroup.addActor(table);
        bottomMenuGroup.addActor(settingsWheel);
    }

    /**
     * Starts the transition to the store screen.
     */
    public void transitionToStore()
    {
        playSoundClick();
        disableInputs();
        // The same sequence as the other navigation buttons: input is blocked, the new screen is
        // set, then this screen is disposed.
        GAME.setScreen(new StoreScreen(GAME, null));
        dispose();
    }

    /**
     * Gets the lowest unsolved level in the following order:
     *       - Lowest category level.
     *       - Lowest level pack.
     *       - Lowest level number.
     *
     * @return String with the level filename.
     */
    private String getLowestUnsolvedLevel()
    {
        String level;

        try
        {
            // The saved level states are parsed into a map keyed by level filename.
            String stateStr = GAME.preferences.getLevelStates();
            ArrayMap<String, LevelState> states = Utils.levelStatesFromString(stateStr);

            // Categories are walked in enum declaration order, then packs and level numbers from 1
            // upwards. The first filename with no entry in the map is returned, and any entry
            // counts as done, whatever its state. Example: if only levels 1 and 2 of the first
            // category's first pack have entries, level 3 of that pack is returned.
            for(LevelCategory category : LevelCategory.values())
            {
                for(int pack = 1; pack <= category.getPacksCount(); pack++)
                {
                    for(int number = 1; number <= category.getLevelsPerPackCount(); number++)
                    {
                        level = Utils.toLevelFilename(category, pack, number);
                        if(states.get(level) == null)
                            return level;
                    }
                }
            }

            // When every level has a state, the very last level of the last category is returned.
            LevelCategory lastCategory = LevelCategory.values()[LevelCategory.values().length - 1];
            level = Utils.toLevelFilename(lastCategory, lastCategory.getPacksCount(), lastCategory.getLevelsPerPackCount());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure, such as while parsing the saved states, is printed and falls back to
            // this fixed level name.
            level = "T1-1";
        }

        return level;
    }

    /**
    ************************** INHERITED METHODS **************************
     **/

    @Override
    public void resize(int width, int height)
    {
    }

    @Override
    public void backAction()
    {
        // Each back press closes only the topmost open window, checking the GDPR window first and
        // then the settings window. The app exits only when neither window is shown.
        if(gdprConsentWindow != null && gdprConsentWindow.isShown())
        {
            gdprConsentWindow.hide(false);
        }
        else if(settingsWindow != null && settingsWindow.isShown())
            settingsWindow.hide(false);
        else
            Gdx.app.exit();
    }

    @Override
    public void render(float delta)
    {
        super.render(delta);
    }

    @Override
    public void show()
    {
        super.show();
    }

    @Override
    public void hide()
    {
        super.hide();
        // The platform events listener is cleared on hide as well as on dispose, so platform
        // events stop reaching this screen as soon as it leaves view.
        GAME.platformServices.setPlatformEventsListener(null);
    }

    @Override
    public void pause()
    {
        super.pause();
    }

    @Override
    public void resume()
    {
        super.resume();
    }

    @Override
    public void dispose()
    {
        super.dispose();
        GAME.platformServices.setPlatformEventsListener(null);
    }

    /**
     * A failed login leaves the toggle checked, while success and logout clear it. The checked
     * state therefore marks being signed out.
     */
    public void onFailedToLogIn(int code, String message)
    {
        // Set the check button to checked.
        if(settingsWindow != null)
            settingsWindow.getGooglePlayButton().setChecked(true);
    }

    public void onSucceededToLogIn()
    {
        // Set the check button to unchecked.
        if(settingsWindow != null)
            settingsWindow.getGooglePlayButton().setChecked(false);
    }

    public void onLoggedOut()
    {
        // Set the check button to unchecked.
        if(settingsWindow != null)
            settingsWindow.getGooglePlayButton().setChecked(false);
    }

    @Override
    public void handleRestore(Transaction[] transactions)
    {
        // Check all the transactions and act accordingly.
        for(Transaction transaction : transactions)
        {
            // Transactions with any other identifier are ignored. A matching no-ads restore takes
            // the banner off the top group and switches the layout to the no-banner ratios.
            if(transaction.getIdentifier().equals(StoreIdentifier.NO_ADS.value))
            {
                // Remove advertise bar.
                GAME.myBanner.hide();
                topMenuGroup.removeActor(GAME.myBanner);
                // Refresh layout.
                refreshMenuLayout(false);
            }
        }
    }
}
