/*
 * Libgdx game entry point that receives ad, sign-in, Firebase and purchase services through its
 * constructor, builds the shared camera, fonts, music, preferences and ad helpers in create, then
 * hands control to a splash screen. Static fields hold the screen-fit values and the localized
 * bundle for other classes to read. Loading and showing ads depends on platform type, build type,
 * purchases and consent state. Sign-in and Firebase callbacks are passed on to the current screen,
 * and Firebase work is posted to the render thread.
 */
package com.miriro.orixoWormhole;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.miriro.orixoWormhole.enums.GDPRStatus;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.models.Background;
import com.miriro.orixoWormhole.models.MyAdvertisePopup;
import com.miriro.orixoWormhole.models.MyBanner;
import com.miriro.orixoWormhole.screens.BaseScreen;
import com.miriro.orixoWormhole.screens.MainMenuScreen;
import com.miriro.orixoWormhole.screens.SplashScreen;
import com.miriro.orixoWormhole.utils.AdTimer;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.GamePreferences;
import com.miriro.orixoWormhole.utils.IAPManager;
import com.miriro.orixoWormhole.utils.Shaker;
import com.miriro.orixoWormhole.utils.Utils;
import com.miriro.orixoWormhole.utils.listeners.FirebaseEventsListener;
import com.miriro.orixoWormhole.utils.listeners.PlatformEventsListener;
import com.miriro.orixoWormhole.utils.services.FirebaseServices;
import com.miriro.orixoWormhole.utils.services.GoogleAdsServices;
import com.miriro.orixoWormhole.utils.services.PlatformServices;

public class OrixoWormhole extends Game implements PlatformEventsListener, FirebaseEventsListener {

  /**
   * Screen height over width, set once in create; a 1080x2340 phone gives about 2.17.
   */
  public static float TARGET_RATIO;
  /**
   * Real pixels per virtual unit; a 1080-pixel-wide tall phone gives 1.0.
   */
  public static float SCALE;
  /**
   * Virtual-unit margin on each side when the screen is wider than 2:3; for 2048x1536, SCALE is
   * about 0.948 and (2048 - 1024) / 1.896 gives about 540.
   */
  public static float X_OFFSET;
  public static I18NBundle myBundle;
  public static long MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS = 8;
  public static int NUMBER_OF_HINTS_DEFAULT = 20;
  public static float SOUND_VOLUME = 0.7f;
  public static float MUSIC_VOLUME = 0.65f;

  /**
   * These session flags start false on each new game instance and are never reset by this class.
   */
  public boolean atLeastOneLevelCompletedDuringSession = false;
  public boolean rateMeShownOnceDuringSession = false;
  public boolean didCheckAchievementDuringSession = false;

  /**
   * Only pauseGame and resumeGame change this flag, and only on iOS; while it is true, render
   * skips the screen and both timers.
   */
  private boolean paused = false;

  public OrthographicCamera camera;
  public Viewport viewport;
  public SpriteBatch spriteBatch;
  public GamePreferences preferences;
  public BitmapFont smallFont;
  public BitmapFont mediumFont;
  public BitmapFont largeFont;
  public BitmapFont nodeCellNumbersFont;
  public Assets assets;
  public Music music;
  public Background background;
  public MyBanner myBanner;
  public MyAdvertisePopup myAdvertisePopup;

  public AdTimer adTimer;

  public GoogleAdsServices googleAdsServices;

  public PlatformServices platformServices;

  public FirebaseServices firebaseServices;

  public IAPManager iapManager;

  /**
   * Kept as a field because the fonts are incremental, so the generator must stay alive until
   * dispose.
   */
  private FreeTypeFontGenerator generator;


  /**
   * Registers this object as the listener on both services, so sign-in and remote-config callbacks
   * come back here; the services must be non-null because they are used at once.
   */
  public OrixoWormhole(GoogleAdsServices googleAdsServices, PlatformServices platformServices, FirebaseServices firebaseServices, PurchaseManager purchaseManager) {
    super();
    this.googleAdsServices = googleAdsServices;
    this.platformServices = platformServices;
    this.firebaseServices = firebaseServices;
    this.iapManager = new IAPManager(this, purchaseManager);

    firebaseServices.setFirebaseEventsListener(this);
    platformServices.setPlatformEventsListener(this);
  }

  @Override
  public void create() {
    spriteBatch = new SpriteBatch();
    // Created first because music volume, consent status and background colour below all read from
    // it.
    preferences = new GamePreferences(platformServices);

    OrixoWormhole.TARGET_RATIO = Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();

    // 1.5 matches the 1620/1080 virtual area: taller screens fit the width, wider ones fit the
    // height, for example a 1536-pixel-high tablet gives 1536/1620.
    if (TARGET_RATIO > 1.5f) {
      OrixoWormhole.SCALE = Gdx.graphics.getWidth() / 1080f;
    } else {
      OrixoWormhole.SCALE = Gdx.graphics.getHeight() / 1620f;
    }

    if (TARGET_RATIO > 1.5f) {
      OrixoWormhole.X_OFFSET = 0;
    } else {
      OrixoWormhole.X_OFFSET = (Gdx.graphics.getWidth() - 1080f * OrixoWormhole.SCALE) / (2f * OrixoWormhole.SCALE);
    }

    camera = new OrthographicCamera();
    // ExtendViewport keeps at least 1080x1620 virtual units visible and extends the shorter side
    // instead of letterboxing.
    viewport = new ExtendViewport(1080, 1620, camera);
    iapManager.tryToInstallPurchaseManager();
    assets = new Assets();

    assets.load();
    // Blocks until every queued asset is loaded, so the get calls below return at once.
    assets.manager.finishLoading();

    new Shaker(camera);
    music = assets.manager.get(Assets.music);
    music.setLooping(true);
    // Volume is the stored music setting times 0.65, so a stored value of 0 keeps the looped track
    // playing silently.
    music.setVolume(preferences.getMusicOn() * OrixoWormhole.MUSIC_VOLUME);
    music.play();

    // The bundle must be ready before the generator, because the font file name is read from it
    // per locale.
    myBundle = assets.manager.get(Assets.i18bundle);

    FreeTypeFontGenerator.FreeTypeFontParameter largeFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
    largeFontParameter.size = 175;
    largeFontParameter.color = Utils.WHITE;
    largeFontParameter.minFilter = Texture.TextureFilter.Linear;
    largeFontParameter.magFilter = Texture.TextureFilter.Linear;
    largeFontParameter.incremental = true;

    FreeTypeFontGenerator.FreeTypeFontParameter mediumFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
    mediumFontParameter.size = 100;
    mediumFontParameter.color = Utils.WHITE;
    mediumFontParameter.minFilter = Texture.TextureFilter.Linear;
    mediumFontParameter.magFilter = Texture.TextureFilter.Linear;
    mediumFontParameter.incremental = true;

    FreeTypeFontGenerator.FreeTypeFontParameter smallFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
    smallFontParameter.size = 40;
    // A half-unit border in the fill colour thickens the small glyphs.
    smallFontParameter.borderWidth = 0.5f;
    smallFontParameter.color = Utils.WHITE;
    smallFontParameter.borderColor = Utils.WHITE;
    smallFontParameter.minFilter = Texture.TextureFilter.Linear;

    smallFontParameter.magFilter = Texture.TextureFilter.Linear;
    smallFontParameter.incremental = true;

    FreeTypeFontGenerator.FreeTypeFontParameter numbersFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
    numbersFontParameter.size = 55;
    numbersFontParameter.color = Utils.WHITE;
    numbersFontParameter.borderWidth = 0.5f;
    numbersFontParameter.borderColor = Utils.WHITE;
    numbersFontParameter.minFilter = Texture.TextureFilter.Linear;
    numbersFontParameter.magFilter = Texture.TextureFilter.Linear;
    numbersFontParameter.incremental = true;

    generator = new FreeTypeFontGenerator(
        Gdx.files.internal("fonts/" + myBundle.get(MyBundle.FONT.value)));


    nodeCellNumbersFont = generator.generateFont(numbersFontParameter);
    smallFont = generator.generateFont(smallFontParameter);
    mediumFont = generator.generateFont(mediumFontParameter);
    largeFont = generator.generateFont(largeFontParameter);

    // Enables colour markup tags in strings drawn with the small font.
    smallFont.getData().markupEnabled = true;

    myBanner = new MyBanner(this);
    myAdvertisePopup = new MyAdvertisePopup(this);

    adTimer = new AdTimer(this);

    // Ads are personalized when the platform handles consent itself, or when the stored status
    // equals the targeted-consent value.
    googleAdsServices.setPersonalizedStatus(!isGDPRDialogEnabled() || preferences.getGdprConsentStatus().equals(GDPRStatus.CONSENT_TARGETED.value));

    // Each loader checks its own conditions, so calling all three here is harmless when a format
    // is disabled.
    tryToLoadInterstitialAds();
    tryToLoadBannerAds();
    tryToLoadRewardedAds();

    background = new Background(assets.manager.get(Assets.uiAtlas), preferences.getBackgroundColor());

    // Silent login is skipped after an explicit sign-out; onFailedToLogIn sets that flag on an
    // Android cancel and onSucceededToLogIn clears it.
    if (OrixoWormhole.isCloudSavingEnabled()) {
      if (!preferences.isUserSignedOutExplicitly()) {
        platformServices.loginSilently();
      }
    }

    setScreen(new SplashScreen(this));
  }

  public boolean isIAPRevokeEnabled() {
    return false;
  }

  /**
   * The in-app consent dialog is used only when the ad service has no platform consent support.
   */
  public boolean isGDPRDialogEnabled() {
    return !googleAdsServices.isPlatformConsentSupported();
  }

  /**
   * With the in-app dialog, the stored status decides; otherwise the ad service's platform-level
   * check does.
   */
  public boolean isConsentAnswerRequired() {
    if (isGDPRDialogEnabled()) {
      return preferences.getGdprConsentStatus().equals("");
    }

    return googleAdsServices.isConsentAnswerRequiredOnPlatformLevel();
  }

  public static boolean isCloudSavingEnabled() {
    return true;
  }

  /**
   * Interstitials always run on iOS and elsewhere only in non-instant builds.
   */
  public boolean isInterstitialEnabled() {
    return Gdx.app.getType() == Application.ApplicationType.iOS || !platformServices.isInstant();
  }

  /**
   * Banners never run on iOS and elsewhere only in instant builds, so a non-iOS build gets either
   * banners or interstitials, never both.
   */
  public boolean isBannerAdsEnabled() {
    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
      return false;
    }
    return platformServices.isInstant();
  }

  public void tryToLoadRewardedAds() {
    // Rewarded hint videos are not needed once unlimited hints are owned.
    if (!preferences.isUnlimitedHintsActivated() && !isConsentAnswerRequired()) {
      googleAdsServices.loadRewardedVideoAd(GoogleAdsServices.RewardType.HINT);
    }
  }

  public void tryToLoadInterstitialAds() {
    if (isInterstitialEnabled() && !preferences.isNoAdsActivated() && !isConsentAnswerRequired()) {
      googleAdsServices.loadInterstitialAd();
    }
  }

  public void tryToLoadBannerAds() {
    if (isBannerAdsEnabled() && !preferences.isNoAdsActivated() && !isConsentAnswerRequired()) {
      googleAdsServices.loadBannerAds();
    }
  }

  public void tryToShowBannerAds() {
    // The null check comes before the cast, and the cast expects every screen to extend
    // BaseScreen.
    if (isBannerAdsEnabled() && getScreen() != null &&
        ((BaseScreen) getScreen()).isScreenAllowsBannerAds() &&
        !preferences.isNoAdsActivated() &&
        adTimer.canShowBannerAds()) {
      googleAdsServices.showBannerAds();
    }
  }

  public void tryToHideBannerAds() {
    // Hiding and removing check only whether banners are enabled, not no-ads, so a purchase made
    // mid-session can still take banners down.
    if (isBannerAdsEnabled()) {
      googleAdsServices.hideBannerAds();
    }
  }

  public void tryToRemoveBannerAds() {
    if (isBannerAdsEnabled()) {
      googleAdsServices.removeBannerAds();
    }
  }


  @Override
  public void onRemoteConfigFetchedAndActivated() {
    // Posting runs the work on the render thread in the next frame, since the callback may arrive
    // on another thread.
    Gdx.app.postRunnable(() -> {
      myBanner.fetchRemoteConfig();
      myAdvertisePopup.tryToFetch();
    });
  }

  @Override
  public void onMyAdvertisePopupForceShow() {
    Gdx.app.postRunnable(() -> {
      // The force flag and show callback are set before fetching, so either fetch path below shows
      // the popup on whichever screen is current.
      myAdvertisePopup.setForce(true);
      myAdvertisePopup.setOnInitializeCallback(() -> {
        ((BaseScreen) getScreen()).tryToShowMyAdvertisePopup();
      });
      // If remote config is not ready yet, onRemoteConfigFetchedAndActivated fetches later with
      // the flag already set.
      if (firebaseServices.hasRemoteConfigFetchedAndActivated()) {
        myAdvertisePopup.tryToFetch();
      }
    });
  }

  /**
   * Does nothing on other platforms.
   */
  public void pauseGame() {
    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
      System.out.println("Game paused.");
      paused = true;
      music.pause();
    }
  }

  public void resumeGame() {
    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
      System.out.println("Game resumed.");
      paused = false;
      music.play();
    }
  }

  @Override
  public void render() {
    if (!paused) {
      // Delegates drawing and updating to the current screen.
      super.render(); //important!
      // Both timers advance only while not paused, so paused time is not counted.
      adTimer.updateTimer(Gdx.graphics.getDeltaTime());
      preferences.updateCloudSaveTimer(Gdx.graphics.getDeltaTime());
    }
  }

  @Override
  public void resize(int width, int height) {
    // Passing true re-centres the camera on the virtual area after each resize.
    viewport.update(width, height, true);
    viewport.apply(true);
  }

  @Override
  public void dispose() {
    // Game.dispose hides the current screen before the shared resources below are released.
    super.dispose();
    spriteBatch.dispose();
    smallFont.dispose();
    mediumFont.dispose();
    largeFont.dispose();
    generator.dispose();
    nodeCellNumbersFont.dispose();
    assets.dispose();
  }


  @Override
  public void onFailedToLogIn(int errorCode, String message) {

    // Only the main menu reacts to sign-in results; other screens ignore them.
    if (getScreen() instanceof MainMenuScreen) {
      ((MainMenuScreen) getScreen()).onFailedToLogIn(errorCode, message);
    }

    // 12501: sign-in cancelled by the user
    if (errorCode == 12501 &&
        Gdx.app.getType().equals(Application.ApplicationType.Android)) {
      // This callback can arrive before create has built the preferences.
      if (preferences != null) {
        preferences.setIsUserSignedOutExplicitly(true);
      }
    }
  }

  @Override
  public void onSucceededToLogIn() {

    if (getScreen() instanceof MainMenuScreen) {
      ((MainMenuScreen) getScreen()).onSucceededToLogIn();
    }
    if (preferences != null) {
      preferences.setIsUserSignedOutExplicitly(false);
    }
  }


  @Override
  public void onLoggedOut() {
    // Logging out leaves the explicit sign-out flag unchanged.
    if (getScreen() instanceof MainMenuScreen) {
      ((MainMenuScreen) getScreen()).onLoggedOut();
    }
  }

}
