/*
 * Base for game screens: it builds a Stage whose width is split into three stacked groups (bottom
 * menu, center, top menu). Their heights come from fixed ratios of a 1620-unit design height, plus
 * a share of any extra screen height, minus a share of the banner ad height. show() attaches the
 * shared background, enables input and shows or hides banners, and refreshLayout redoes the height
 * split whenever the banner state it was built for changes. Input routing is gated by a permission
 * flag that disableInputsFor clears for a while. The class also provides sound helpers,
 * achievement sync and empty purchase hooks for subclasses.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Timer;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.library.GDPRConsentWindow;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.DisableMultiTouchProcessor;
import com.miriro.orixoWormhole.utils.Utils;
import com.miriro.orixoWormhole.utils.listeners.BannerAdEventListener;
import com.miriro.orixoWormhole.utils.services.PlatformServices;

public abstract class BaseScreen extends ScreenAdapter {
    public final OrixoWormhole GAME;
    public Stage stage;
    /**
     * Fractions of the 1620-unit design height given to each group. The *_EXTRA_HEIGHT_RATIO
     * fields share out any extra screen height in the same way.
     */
    public float TOP_GROUP_RATIO;
    public float CENTER_GROUP_RATIO;
    public float BOTTOM_GROUP_RATIO;
    public float TOP_GROUP_EXTRA_HEIGHT_RATIO;
    public float CENTER_GROUP_EXTRA_HEIGHT_RATIO;
    public float BOTTOM_GROUP_EXTRA_HEIGHT_RATIO;

    public Group topMenuGroup;
    public Group centerGroup;
    public Group bottomMenuGroup;

    /**
     * 75 world units on iOS when the target ratio is at least 2, otherwise 0. It is not used in
     * the layout math in this class.
     */
    public float SAFE_ZONE_OFFSET;
    /**
     * Design width of 1080 plus the horizontal offset on both sides; all three groups share this
     * width.
     */
    public float GROUPS_WORLD_WIDTH = 1080f + OrixoWormhole.X_OFFSET * 2f;
    public float CENTER_GROUP_WORLD_HEIGHT;
    public float TOP_GROUP_WORLD_HEIGHT;
    public float BOTTOM_GROUP_WORLD_HEIGHT;

    public TextureAtlas atlas;
    public InputMultiplexer multiplexer;

    private boolean screenAllowsBannerAds;
    /**
     * When false, enableInputs refuses to install the multiplexer. Only disableInputsFor clears
     * it, and only its timer sets it again.
     */
    private boolean inputEnablePermitted = true;
    private GlyphLayout glyphLayout = new GlyphLayout();
    public GDPRConsentWindow gdprConsentWindow;
    private BannerAdEventListener bannerAdEventListener;


    /**
     * Order matters: the atlas and groups are built first, so stage and the group fields exist
     * before any banner callback can call refreshLayout.
     */
    public BaseScreen(final OrixoWormhole GAME, float TOP_GROUP_RATIO, float CENTER_GROUP_RATIO, float BOTTOM_GROUP_RATIO, float TOP_GROUP_EXTRA_HEIGHT_RATIO, float CENTER_GROUP_EXTRA_HEIGHT_RATIO, float BOTTOM_GROUP_EXTRA_HEIGHT_RATIO,
                      final boolean screenAllowsBannerAds) {
        this.GAME = GAME;
        this.TOP_GROUP_RATIO = TOP_GROUP_RATIO;
        this.CENTER_GROUP_RATIO = CENTER_GROUP_RATIO;
        this.BOTTOM_GROUP_RATIO = BOTTOM_GROUP_RATIO;
        this.TOP_GROUP_EXTRA_HEIGHT_RATIO = TOP_GROUP_EXTRA_HEIGHT_RATIO;
        this.CENTER_GROUP_EXTRA_HEIGHT_RATIO = CENTER_GROUP_EXTRA_HEIGHT_RATIO;
        this.BOTTOM_GROUP_EXTRA_HEIGHT_RATIO = BOTTOM_GROUP_EXTRA_HEIGHT_RATIO;
        this.screenAllowsBannerAds = screenAllowsBannerAds;

        atlas = GAME.assets.manager.get(Assets.uiAtlas);
        initGroups(screenAllowsBannerAds);

        // When a banner finishes loading, a screen that allows banners rebuilds its layout to make
        // room for it. A screen that does not allow banners ignores the callback.
        bannerAdEventListener = new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {
                if (screenAllowsBannerAds) {
                    refreshLayout(true);
                }
            }
        };
        // Registered on every construction, so the shared ad service calls back into the most
        // recently built screen.
        GAME.googleAdsServices.setBannerAdEventListener(bannerAdEventListener);
    }

    /**
     * The default split gives 15% to the top menu, 70% to the center and 15% to the bottom menu,
     * for both the base height and the extra height.
     */
    public BaseScreen(OrixoWormhole GAME) {
        this(GAME, 0.15f, 0.7f, 0.15f, 0.15f, 0.7f, 0.15f, false);
    }

    public BaseScreen(OrixoWormhole GAME, boolean screenAllowsBannerAds) {
        this(GAME, 0.15f, 0.7f, 0.15f, 0.15f, 0.7f, 0.15f, screenAllowsBannerAds);
    }


    /**
     * Records whether the current group heights subtract the banner height; refreshLayout compares
     * against it to skip needless rebuilds.
     */
    private boolean layoutIncludesBannerAdOffset = false;

    private void initGroups(boolean includeBannerAdIfAvailable) {
        SAFE_ZONE_OFFSET = Gdx.app.getType() == Application.ApplicationType.iOS && OrixoWormhole.TARGET_RATIO >= 2f ? 75f : 0f;

        // Extra height in world units is the screen height divided by SCALE, minus 1620, rounded.
        // It is clamped to 0 below, so screens shorter than the design height get no extra space.
        float calculatedExtraHeight = MathUtils.round((Gdx.graphics.getHeight() - OrixoWormhole.SCALE * 1620f) / OrixoWormhole.SCALE);
        float extraHeight = calculatedExtraHeight >= 0 ? calculatedExtraHeight : 0;

        float bannerAdHeight = getBannerAdOffset();
        // Stays false when the banner height is 0, even if the banner was requested, so a later
        // refreshLayout(true) runs the calculation again.
        layoutIncludesBannerAdOffset = (bannerAdHeight != 0) && includeBannerAdIfAvailable;
        float bannerAdOffset = includeBannerAdIfAvailable ? bannerAdHeight : 0;

        // Example with the default ratios, extraHeight 180 and a banner of 100: top = 27 - 20 = 7
        // → height 250; center = 126 - 60 = 66 → height 1200; bottom = 250. Together that is 1700
        // = 1620 + 180 - 100.
        float top = TOP_GROUP_EXTRA_HEIGHT_RATIO * extraHeight - bannerAdOffset * 0.2f;
        float center = CENTER_GROUP_EXTRA_HEIGHT_RATIO * extraHeight - bannerAdOffset * 0.6f;
        float bottom = BOTTOM_GROUP_EXTRA_HEIGHT_RATIO * extraHeight - bannerAdOffset * 0.2f;

        TOP_GROUP_WORLD_HEIGHT = TOP_GROUP_RATIO * 1620f + top;
        CENTER_GROUP_WORLD_HEIGHT = CENTER_GROUP_RATIO * 1620f + center;
        BOTTOM_GROUP_WORLD_HEIGHT = BOTTOM_GROUP_RATIO * 1620f + bottom;

        // The groups stack from y = 0 upward in the order bottom, center, top; each group's y is
        // the sum of the heights below it.
        bottomMenuGroup = new Group();
        bottomMenuGroup.setBounds(0, 0, GROUPS_WORLD_WIDTH, BOTTOM_GROUP_WORLD_HEIGHT);

        centerGroup = new Group();
        centerGroup.setBounds(0, BOTTOM_GROUP_WORLD_HEIGHT, GROUPS_WORLD_WIDTH, CENTER_GROUP_WORLD_HEIGHT);

        topMenuGroup = new Group();
        topMenuGroup.setBounds(0, CENTER_GROUP_WORLD_HEIGHT + BOTTOM_GROUP_WORLD_HEIGHT, GROUPS_WORLD_WIDTH, TOP_GROUP_WORLD_HEIGHT);

        // The Stage subclass sends the Android back key to backAction and still passes the key on
        // to the normal stage handling.
        stage = new Stage(GAME.viewport, GAME.spriteBatch) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK) {
                    backAction();
                }
                return super.keyDown(keyCode);
            }
        };


        multiplexer = new InputMultiplexer();
        // DisableMultiTouchProcessor comes before the stage in the multiplexer, so it sees every
        // event first and can consume extra touches before the stage gets them.
        multiplexer.addProcessor(new DisableMultiTouchProcessor());
        multiplexer.addProcessor(stage);

        // Catching BACK keeps the system from handling it (closing the app), so it reaches keyDown
        // above.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // The center group is added last, so it draws above both menu groups where they overlap.
        stage.addActor(bottomMenuGroup);
        stage.addActor(topMenuGroup);
        stage.addActor(centerGroup);
    }


    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT); // clear the screen
        Gdx.gl.glLineWidth(1);

        // On iOS the raw frame time is capped at 1/30 s, so a long stall advances animations by at
        // most one 30 fps frame.
        stage.act(Gdx.app.getType() == Application.ApplicationType.iOS ? Math.min(Gdx.graphics.getDeltaTime(), 1f / 30f) : delta);
        stage.draw();
    }

    public void playSoundClick() {
        GAME.assets.manager.get(Assets.soundClick).play(GAME.preferences.getSoundOn() * OrixoWormhole.SOUND_VOLUME);
    }

    public void playCellFillClick(float colorProgression) {
        // Pitch rises with colorProgression: 1 + p/20, so a progression of 4 plays at pitch 1.2,
        // with pan 0 (centered).
        GAME.assets.manager.get(Assets.soundBlankCellFill).play(GAME.preferences.getSoundOn() * OrixoWormhole.SOUND_VOLUME, 1f + colorProgression / 20f, 0);
    }

    public void playLevelComplete() {
        GAME.assets.manager.get(Assets.soundLevelComplete).play(GAME.preferences.getSoundOn() * OrixoWormhole.SOUND_VOLUME);
    }

    public void playWormholeEntrySound() {
        GAME.assets.manager.get(Assets.wormholeEntry).play(GAME.preferences.getSoundOn() * OrixoWormhole.SOUND_VOLUME);
    }

    public void playWormholeExitSound() {
        GAME.assets.manager.get(Assets.wormholeExit).play(GAME.preferences.getSoundOn() * OrixoWormhole.SOUND_VOLUME);
    }



    public void disableInputs() {
        System.out.println(getClass().getSimpleName() + " Disabling inputs.");
        // Clearing the processor stops all input, including the back key, until enableInputs runs
        // with permission.
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Blocks enableInputs until the timer fires. Overlapping calls are not tracked, so the first
     * timer to fire restores permission. Input is handed back only if this screen is still the
     * game's screen; otherwise show() enables it when the screen is shown again.
     */
    public void disableInputsFor(float seconds) {
        System.out.println(getClass().getSimpleName() + " Disabling inputs for : " + seconds + " seconds.");
        inputEnablePermitted = false;
        disableInputs();
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                inputEnablePermitted = true;
                // getClass() here refers to the anonymous Timer.Task, so the log line shows that
                // class name rather than the screen's.
                if (multiplexer != null && GAME.getScreen() == BaseScreen.this) {
                    System.out.println(getClass().getSimpleName() + " Input disable time is over, enabling input.");
                    enableInputs();
                }
            }
        }, seconds);

    }

    public void enableInputs() {
        // Every caller goes through this gate, so a show() during a disableInputsFor window leaves
        // input off until the timer ends.
        if (inputEnablePermitted) {
            System.out.println(getClass().getSimpleName() + " Enabling inputs.");
            Gdx.input.setInputProcessor(multiplexer);
        } else {
            System.out.println(getClass().getSimpleName() + " Cannot enable inputs, no permission.");
        }
    }

    /**
     * Creates the window once per screen and reuses it afterwards; each call displays it again.
     */
    public void showGDPRConsentDialog() {
        if (gdprConsentWindow == null) {
            gdprConsentWindow = new GDPRConsentWindow(GAME, stage);
            stage.addActor(gdprConsentWindow);
        }
        gdprConsentWindow.display(false);
    }

    public void tryToShowMyAdvertisePopup() {
        // The shared popup is moved onto this stage and centered, then tryToDisplay runs 0.5 s
        // later as a stage action, so it only fires while the stage is being acted.
        stage.addActor(GAME.myAdvertisePopup);
        GAME.myAdvertisePopup.setPosition((stage.getWidth() - GAME.myAdvertisePopup.getWidth()) / 2f, (stage.getHeight() - GAME.myAdvertisePopup.getHeight()) / 2f);
        stage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(GAME.myAdvertisePopup::tryToDisplay)));
    }

    public void updateAchievements() {

        // Every step-based achievement receives the same total completed-level count; each
        // achievement's own threshold decides whether it unlocks.
        int totalCompletedLevelsCount = Utils.getTotalLevelCompleteCount(GAME.preferences.getLevelStates());

        ArrayMap<PlatformServices.AchievementName, Integer> achievementMap = new ArrayMap<>();
        achievementMap.put(PlatformServices.AchievementName.INTRODUCTION, totalCompletedLevelsCount);
        achievementMap.put(PlatformServices.AchievementName.NOVICE, totalCompletedLevelsCount);
        achievementMap.put(PlatformServices.AchievementName.INTERMEDIATE, totalCompletedLevelsCount);
        achievementMap.put(PlatformServices.AchievementName.ADVANCED, totalCompletedLevelsCount);
        achievementMap.put(PlatformServices.AchievementName.EXPERT, totalCompletedLevelsCount);
        achievementMap.put(PlatformServices.AchievementName.MASTER, totalCompletedLevelsCount);
        achievementMap.put(PlatformServices.AchievementName.LEGENDARY, totalCompletedLevelsCount);

        GAME.platformServices.setStepsAchievements(achievementMap);
        // Marks that achievements were synced in this session.
        GAME.didCheckAchievementDuringSession = true;
    }

    public abstract void backAction();

    @Override
    public void pause() {
        System.out.println(getClass().getSimpleName() + ": PAUSE");
        GAME.pauseGame();
    }

    @Override
    public void resume() {
        System.out.println(getClass().getSimpleName() + ": RESUME");
        GAME.resumeGame();
    }


    @Override
    public void resize(int width, int height) {
        System.out.println(getClass().getSimpleName() + ": RESIZE");
    }

    @Override
    public void show() {
        System.out.println(getClass().getSimpleName() + ": SHOW");
        // If no-ads was activated while the consent window was open, it is hidden as the screen
        // returns.
        if (gdprConsentWindow != null && gdprConsentWindow.isShown() && GAME.preferences.isNoAdsActivated()) {
            gdprConsentWindow.hide(true);
        }
        enableInputs();
        // The shared background actor is moved onto this stage on each show, resized to the stage
        // and sent behind all the groups.
        stage.addActor(GAME.background);
        GAME.background.setSize(stage.getWidth(), stage.getHeight());
        GAME.background.setPosition(0, 0);
        GAME.background.toBack();

        // Screens that do not allow banners also drop any banner offset from their layout at once;
        // the other screens wait for onAdLoaded to trigger the refresh.
        if (screenAllowsBannerAds) {
            GAME.tryToLoadBannerAds();
            GAME.tryToShowBannerAds();
        } else {
            GAME.tryToHideBannerAds();
            refreshLayout(false);
        }
    }

    /**
     * Repeats the height split from initGroups but resizes the existing groups in place, so
     * children added to them stay where they are.
     */
    public void refreshLayout(boolean includeBannerAdIfAvailable) {

        // Skips the work when the layout already matches the requested banner state; a zero-height
        // banner keeps the flag false (see initGroups).
        if (layoutIncludesBannerAdOffset != includeBannerAdIfAvailable) {
            System.out.println("REFRESHING LAYOUT");
            float calculatedExtraHeight = MathUtils.round((Gdx.graphics.getHeight() - OrixoWormhole.SCALE * 1620f) / OrixoWormhole.SCALE);
            float extraHeight = calculatedExtraHeight >= 0 ? calculatedExtraHeight : 0;

            float bannerAdHeight = getBannerAdOffset();
            layoutIncludesBannerAdOffset = (bannerAdHeight != 0) && includeBannerAdIfAvailable;
            float bannerAdOffset = includeBannerAdIfAvailable ? bannerAdHeight : 0;

            float top = TOP_GROUP_EXTRA_HEIGHT_RATIO * extraHeight - bannerAdOffset * 0.2f;
            float center = CENTER_GROUP_EXTRA_HEIGHT_RATIO * extraHeight - bannerAdOffset * 0.6f;
            float bottom = BOTTOM_GROUP_EXTRA_HEIGHT_RATIO * extraHeight - bannerAdOffset * 0.2f;

            TOP_GROUP_WORLD_HEIGHT = TOP_GROUP_RATIO * 1620f + top;
            CENTER_GROUP_WORLD_HEIGHT = CENTER_GROUP_RATIO * 1620f + center;
            BOTTOM_GROUP_WORLD_HEIGHT = BOTTOM_GROUP_RATIO * 1620f + bottom;

            bottomMenuGroup.setBounds(0, 0, GROUPS_WORLD_WIDTH, BOTTOM_GROUP_WORLD_HEIGHT);

            centerGroup.setBounds(0, BOTTOM_GROUP_WORLD_HEIGHT, GROUPS_WORLD_WIDTH, CENTER_GROUP_WORLD_HEIGHT);

            topMenuGroup.setBounds(0, CENTER_GROUP_WORLD_HEIGHT + BOTTOM_GROUP_WORLD_HEIGHT, GROUPS_WORLD_WIDTH, TOP_GROUP_WORLD_HEIGHT);

            // Hook for subclasses to reposition content after the group sizes change; empty by
            // default.
            onRefreshLayout();
        }

    }

    public void onRefreshLayout() {
    }

    /**
     * Banner height in world units, or 0 when no-ads is active or the ad timer forbids banners.
     */
    public float getBannerAdOffset() {
        if (GAME.preferences.isNoAdsActivated() || !GAME.adTimer.canShowBannerAds()) {
            return 0;
        } else {
            return GAME.googleAdsServices.getBannerAdsHeightInPixels(false) / OrixoWormhole.SCALE;
        }
    }

    /**
     * Pads between two strings with pairs of spaces until the total nearly fills width less a
     * 100-unit margin. Example: width 800, left 200, right 100, pair width 20 gives
     * (800-100-200-100)/20 = 20 pairs.
     */
    public String generateTextWithSpacing(String leftText, String rightText, float width, BitmapFont font) {
        glyphLayout.setText(font, "  ");
        float SPACE_WIDTH = glyphLayout.width;

        glyphLayout.setText(font, leftText);
        float LEFT_TEXT_WIDTH = glyphLayout.width;

        glyphLayout.setText(font, rightText);
        float RIGHT_TEXT_WIDTH = glyphLayout.width;

        String result = "";
        // The loop runs while i is below a fractional bound, so it rounds up: a bound of 20.5
        // gives 21 pairs, and a bound of zero or less adds none.
        for (int i = 0; i < (width - 100 - LEFT_TEXT_WIDTH - RIGHT_TEXT_WIDTH) / SPACE_WIDTH; i++) {
            result += "  ";
        }
        result = leftText + result + rightText;

        return result;
    }

    public boolean isScreenAllowsBannerAds() {
        return screenAllowsBannerAds;
    }

    @Override
    public void hide() {
        System.out.println(getClass().getSimpleName() + ": HIDE");
    }

    @Override
    public void dispose() {
        // Only the stage is disposed; the shared assets, background and popup belong to GAME and
        // stay alive.
        stage.dispose();
    }

    /**
     * Purchase and restore callbacks do nothing by default; subclasses override the ones they
     * handle.
     */
    public void handlePurchase(Transaction transaction) {
    }

    public void handlePurchaseError(Throwable e) {
    }

    public void handlePurchaseCanceled() {
    }

    public void handleRestore(Transaction[] transactions) {
    }

    public void handleRestoreError(Throwable e) {
    }

}
