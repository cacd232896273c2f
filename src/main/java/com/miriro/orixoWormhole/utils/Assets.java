/*
 * Declares the game's loadable assets as static AssetManager descriptors and draws a set of button
 * textures at construction. load queues the atlas, music, sounds and i18n bundle on the shared
 * manager, and the caller must let the manager finish loading before fetching any of them. The
 * drawn textures are painted on a Pixmap, uploaded, and owned by this object, so dispose releases
 * both the manager's assets and these textures. RegionName gives each constant a lookup string.
 */
package com.miriro.orixoWormhole.utils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.I18NBundle;

public class Assets {
    // UI
    public static final AssetDescriptor<TextureAtlas> uiAtlas =
            new AssetDescriptor<TextureAtlas>("ui/ui.atlas", TextureAtlas.class);
    // Audio
    public static final AssetDescriptor<Music> music =
            new AssetDescriptor<Music>("audio/deep-meditation-feslyanStudio-low-pass-filtered.mp3", Music.class);
    public static final AssetDescriptor<Sound> soundClick =
            new AssetDescriptor<Sound>("audio/clickSound.mp3", Sound.class);
    public static final AssetDescriptor<Sound> soundBlankCellFill =
            new AssetDescriptor<Sound>("audio/blankFillSound.mp3", Sound.class);
    public static final AssetDescriptor<Sound> soundLevelComplete =
            new AssetDescriptor<Sound>("audio/levelCompleteAlternative.mp3", Sound.class);
    public static final AssetDescriptor<Sound> wormholeEntry =
            new AssetDescriptor<Sound>("audio/wormholeEntry.mp3", Sound.class);
    public static final AssetDescriptor<Sound> wormholeExit =
            new AssetDescriptor<Sound>("audio/wormholeExit.mp3", Sound.class);
    // I18N bundles
    public static final AssetDescriptor<I18NBundle> i18bundle =
            new AssetDescriptor<I18NBundle>("i18n/MyBundle", I18NBundle.class);

    /**
     * Shared loader for the descriptor assets; it is public so callers can drive loading and fetch
     * assets by descriptor.
     */
    public AssetManager manager;

    //Optional textures
    public final Texture quickPlayButtonTexture;
    public final Texture levelPackButtonTexture;
    public final Texture levelButtonTexture;
    public final Texture storeButtonTexture;
    public final Texture bannerButton;
    public final Texture creditsButtonTexture;
    public final Texture unitPixelTextureWhite;
    private final Texture leftBuyButtonTexture;


    /**
     * These textures are created directly rather than through the manager, so they need a graphics
     * context when constructed and manager.dispose() does not release them: dispose() does.
     */
    public Assets() {
        manager = new AssetManager();
        // Each texture is drawn at a fixed pixel size with a 6 pixel white border, except the
        // banner button, which uses 4.
        quickPlayButtonTexture = getRectangleLine(400, 400, 6, Utils.WHITE);
        levelPackButtonTexture = getRectangleLineWithFill(800, 150, 6, Utils.WHITE);
        levelButtonTexture = getRectangleLineWithFill(160, 160, 6, Utils.WHITE);
        storeButtonTexture = getRectangleLineWithFill(920, 128, 6, Utils.WHITE);
        leftBuyButtonTexture = getRectangleLineWithFill(900, 180, 6, Utils.WHITE);
        bannerButton = getRectangleLine(720, 150, 4, Utils.WHITE);
        creditsButtonTexture = getRectangleLineWithFill(800, 150, 6, Utils.WHITE);
        unitPixelTextureWhite = get1By1Texture(new Color(1, 1, 1, 1));
    }

    /**
     * Only enqueues the descriptors. Nothing is usable until the manager has finished loading, and
     * asking it for an asset that is not loaded throws.
     */
    public void load() {
        manager.load(uiAtlas);

        //audio
        manager.load(music);
        manager.load(soundClick);
        manager.load(soundBlankCellFill);
        manager.load(soundLevelComplete);
        manager.load(wormholeEntry);
        manager.load(wormholeExit);

        // Bundles
        manager.load(i18bundle);
    }

    public void dispose() {
        // Releases everything the manager loaded. The loop then frees the drawn textures, which
        // the manager never tracked, so any new drawn texture must be added to this array or it is
        // never released.
        manager.dispose();
        for (Texture texture : new Texture[]{quickPlayButtonTexture, levelPackButtonTexture, levelButtonTexture,
                storeButtonTexture, leftBuyButtonTexture, bannerButton, creditsButtonTexture, unitPixelTextureWhite}) {
            texture.dispose();
        }
    }

    public enum RegionName {
        SINGLE_PIXEL("1by1"),
        BACKGROUND_PARTICLE_1("bgParticle1"),
        BACKGROUND_PARTICLE_2("bgParticle2"),
        BACKGROUND_PARTICLE_3("bgParticle3"),
        BUTTON_MENU("menu"),
        BUTTON_HINT("hint"),
        BUTTOM_UNDO("undo"),
        BUTTON_RESTART("restart"),
        BUTTOM_LOCK_LOCKED("lock_locked"),
        BUTTOM_LOCK_UNLOCKED("lock_unlocked"),
        BUTTON_UP_ARROW("upArrow"),
        EMPTY_CELL("emptyCell"),
        CELL_FILLING("cellFilling"),
        TUTORIAL_HAND("tutorialHand"),
        HALO("halo"),
        STAR("star"),
        CHECKMARK("checkmark"),
        WORMHOLE_BACKGROUND("wormholeCell"),
        WORMHOLE_VORTEX("wormholeVortex"),
        WORMHOLE_VORTEX_GLOW("wormholeVortexGlow"),
        WORMHOLE_PARTICLE("wormholeParticle"),
        BUTTON_LEVELS("levelsButton"),
        BUTTON_ACHIEVEMENTS("achievementsButton"),
        BUTTON_STORE("storeButton"),
        BUTTON_QUICK_PLAY("quickPlayButton"),
        BUTTON_SETTINGS_WHEEL("settingsWheel"),
        BUTTON_SOUND_ON("soundOn"),
        BUTTON_SOUND_OFF("soundOff"),
        BUTTON_MUSIC_ON("musicOn"),
        BUTTON_MUSIC_OFF("musicOff"),
        BUTTON_CONTROLLER_ON("controllerOn"),
        BUTTON_CONTROLLER_OFF("controllerOff"),
        BUTTON_YOUTUBE("youtubeButton"),
        BUTTON_INSTAGRAM("instagramButton"),
        BUTTON_FACEBOOK("facebookButton"),
        BUTTON_TWITTER("twitterButton"),
        BUTTON_EMAIL("newsletterButton"),
        BUTTON_EXIT("exitButton"),
        BUTTON_GDPR("gdpr"),
        BUTTON_LEFT_ARROW("leftArrow"),
        BUTTON_RIGHT_ARROW("rightArrow"),
        BUTTON_DOWN_ARROW("downArrow"),
        PAGE_DOT("pageDot");
        /**
         * String key each constant carries, assigned once in the constructor.
         */
        public String value;

        RegionName(String s) {
            value = s;
        }
    }

    /**
     * Fills a single RGBA pixel with the colour, so the texture can be stretched to draw solid
     * rectangles of any size. The pixmap is disposed right after upload because the Texture holds
     * its own copy.
     */
    public Texture get1By1Texture(Color color) {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();

        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    /**
     * Draws only the border as four strips. Top and bottom span the full width and left and right
     * the full height, so the corners are painted twice. For 400x400 with a 6 pixel line, the
     * bottom strip covers rows 394 to 399.
     */
    private Texture getRectangleLine(int width, int height, int widthLine, Color color) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fillRectangle(0, 0, width, widthLine);
        pixmap.fillRectangle(0, height - widthLine, width, widthLine);
        pixmap.fillRectangle(0, 0, widthLine, height);
        pixmap.fillRectangle(width - widthLine, 0, widthLine, height);

        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    private Texture getRectangleLineWithFill(int width, int height, int widthLine, Color color) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fillRectangle(0, 0, width, widthLine);
        pixmap.fillRectangle(0, height - widthLine, width, widthLine);
        pixmap.fillRectangle(0, 0, widthLine, height);
        pixmap.fillRectangle(width - widthLine, 0, widthLine, height);

        // The interior is then filled with translucent dark grey, inset by widthLine so the border
        // stays intact. For 800x150 with a 6 pixel line, the fill is 788x138 starting at (6,6).
        pixmap.setColor(new Color(0.15f, 0.15f, 0.15f, 0.4f));
        pixmap.fillRectangle(widthLine, widthLine, width - 2 * widthLine, height - 2 * widthLine);

        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }
}
