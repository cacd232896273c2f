/*
 * Builds a full-screen modal promotion popup from a remote config JSON string and two downloaded
 * images. tryToFetch decides whether to load, then either reads the cached icon and feature images
 * from local storage or downloads them. Each decoded image counts down numberOfRequestsLeft, and
 * the second one builds the labels and table, sets isInitialized and runs the pending callback.
 * tryToDisplay shows the popup at most once per instance when it is initialized and the player
 * qualifies. hide, or a failed or cancelled download, calls dispose, which frees the textures and
 * resets the state so a later fetch can start over.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.screens.BaseScreen;
import com.miriro.orixoWormhole.utils.Utils;
import com.miriro.orixoWormhole.utils.services.FirebaseServices;

public class MyAdvertisePopup extends Window {
    private final String TAG = MyAdvertisePopup.class.getSimpleName();
    private OrixoWormhole game;

    /**
     * Set by tryToDisplay and never cleared, so the popup appears at most once for the lifetime of
     * this instance, even across repeated fetches.
     */
    private boolean shownOnceAlreadyDuringSession;

    /**
     * Bypasses the isEnabled and already-shown checks in tryToFetch and the no-ads and level-count
     * checks in tryToDisplay; dispose resets it to false.
     */
    private boolean force;
    // icon and feature graphics still to be loaded
    private int numberOfRequestsLeft = 2;

    private Label title;
    private Label message;
    private TextButton tryNow;
    private TextButton maybeLater;
    private Table table;

    /**
     * Parsed from remote config. parameters supplies isEnabled, the two image links, title,
     * message and the two store links, and version supplies the versionNumber that tags the disk
     * cache and the shown-version preference.
     */
    private JsonValue parameters;
    private JsonValue version;

    private Image appIcon;
    private Image appFeaturedGraphics;
    private Texture appIconTexture;
    private Texture appFeaturedGraphicsTexture;
    /**
     * Set only by createTable once both textures exist, and cleared by dispose; display, the
     * callback and the version.txt writes all wait on it.
     */
    private boolean isInitialized;
    private Runnable finishedInitializationCallback;

    public MyAdvertisePopup(OrixoWormhole game) {
        // The window background is a one-pixel white texture tinted black at half alpha, which
        // dims whatever lies behind the popup once the window is stretched to the stage size.
        super("", new WindowStyle(game.mediumFont, Utils.WHITE, new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(new Color(0.0f, 0.0f, 0.0f, 0.5f))));
        this.game = game;
        setModal(true);
        setMovable(false);
        setResizable(false);
        // Starts at alpha zero, hidden and untouchable, so it takes no input until tryToDisplay
        // fades it in.
        addAction(Actions.alpha(0.0f));
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    public void setForce(boolean force) {
        Gdx.app.log(TAG, "Setting force to true.");
        this.force = force;
    }

    /**
     * If initialization has already finished, the runnable runs at once; otherwise it is kept and
     * run by whichever initializer completes the popup. It is nulled after running, so it fires at
     * most once, and a new call replaces any runnable still pending.
     */
    public void setOnInitializeCallback(Runnable runnable) {
        Gdx.app.log(TAG, "Setting callback.");
        finishedInitializationCallback = runnable;
        if (isInitialized() && finishedInitializationCallback != null) {
            finishedInitializationCallback.run();
            finishedInitializationCallback = null;
        }
    }

    public void tryToFetch() {
        String remoteConfigMyAdvertisePopup = game.firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.MY_ADVERTISE_POPUP.value);
        // An empty remote config value stops here without parsing or fetching anything.
        if (!remoteConfigMyAdvertisePopup.isEmpty()) {
            Gdx.app.log(TAG, "Remote config parameters found.");
            JsonValue object = new JsonReader().parse(remoteConfigMyAdvertisePopup);
            parameters = object.get("parameters");
            version = object.get("version");

            // && binds tighter than ||, so this reads force || (isEnabled && last shown version
            // differs). For example, with force false, isEnabled true, last shown 3 and remote
            // version 4 the popup loads; with remote version 3 it does not.
            if (force || parameters.getBoolean("isEnabled") && !game.preferences.getAdvertisePopupLastShownVersion().equals(version.getString("versionNumber"))) {
                FileHandle iconFileHandle = Gdx.files.local("my_advertise_popup/icon.png");
                FileHandle featuredFileHandle = Gdx.files.local("my_advertise_popup/feature.png");
                FileHandle versionFileHandle = Gdx.files.local("my_advertise_popup/version.txt");
                // All three cache files must exist; otherwise both images are downloaded again,
                // even if one of them is already on disk.
                if (iconFileHandle.exists() && featuredFileHandle.exists() && versionFileHandle.exists()) {
                    // version.txt is written only after both images are stored, so a match means
                    // the cached pair belongs to the current remote version.
                    if (versionFileHandle.readString().equals(version.getString("versionNumber"))) {
                        Gdx.app.log(TAG, "Local copy is up to date, finish initialization.");
                        // Both images are decoded synchronously here, so if both decode the
                        // counter drops from 2 to 0 inside this call and the callback runs before
                        // tryToFetch returns.
                        initialize(iconFileHandle.readBytes(), featuredFileHandle.readBytes());
                    } else {
                        Gdx.app.log(TAG, String.format("Remote config parameters version [%s] is different than local version [%s]. Fetching new graphics from firebase hosting.", version.getString("versionNumber"), versionFileHandle.readString()));
                        sendIconRequest();
                        sendFeatureRequest();
                    }

                } else {
                    Gdx.app.log(TAG, "Graphic files or version file doesn't exist locally, fetching from firebase hosting using remote config parameters.");
                    sendIconRequest();
                    sendFeatureRequest();
                }

            } else {
                if (!parameters.getBoolean("isEnabled")) {
                    Gdx.app.log(TAG, "Advertise Popup is not enabled. Abort initialization.");
                } else if (game.preferences.getAdvertisePopupLastShownVersion().equals(version.getString("versionNumber"))) {
                    Gdx.app.log(TAG, String.format("Advertise Popup with version [%s] has already been shown. Abort initialization.", version.getString("versionNumber")));
                } else {
                    Gdx.app.log(TAG, "Advertise Popup could not be initialized for unknown reason. Abort initialization.");
                }
            }

        } else {
            Gdx.app.log(TAG, "Remote config parameters are empty. Abort initialization.");
        }
    }

    private void initialize(byte[] iconBytes, byte[] featuredGraphicsBytes) {
        initializeIcon(iconBytes);
        initializeFeature(featuredGraphicsBytes);
    }

    private void initializeIcon(byte[] bytes) {
        Gdx.app.log(TAG, "Initializing icon.");

        // A null texture means the bytes did not decode; the counter is then left as is, so the
        // popup never finishes initializing from this data.
        appIconTexture = getTexture(bytes);
        if(appIconTexture != null) {
            appIcon = new Image(new TextureRegionDrawable(new TextureRegion(appIconTexture)), Scaling.none);

            // The counter is shared with initializeFeature: with 2 outstanding, the first image to
            // arrive brings it to 1 and the second to 0, and only that second one builds the UI
            // and runs the callback.
            if ((--numberOfRequestsLeft) == 0) {
                initializeLabels();
                createTable();
                if (finishedInitializationCallback != null) {
                    Gdx.app.log(TAG, "Running callback.");
                    finishedInitializationCallback.run();
                    finishedInitializationCallback = null;
                }
            }
        }
    }

    private void initializeFeature(byte[] bytes) {
        Gdx.app.log(TAG, "Initializing feature graphics.");

        appFeaturedGraphicsTexture = getTexture(bytes);
        if(appFeaturedGraphicsTexture != null) {
            appFeaturedGraphics = new Image(new TextureRegionDrawable(new TextureRegion(appFeaturedGraphicsTexture)), Scaling.none);

            // Mirrors initializeIcon; whichever of the two images reaches zero builds the popup.
            if ((--numberOfRequestsLeft) == 0) {
                initializeLabels();
                createTable();
                if (finishedInitializationCallback != null) {
                    Gdx.app.log(TAG, "Running callback.");
                    finishedInitializationCallback.run();
                    finishedInitializationCallback = null;
                }
            }
        }
    }

    /**
     * The Pixmap decodes the encoded image bytes in memory, the Texture is created from it, and
     * the Pixmap is then disposed because the texture no longer needs it. Errors surface as
     * GdxRuntimeException, which is caught and turned into null.
     */
    private Texture getTexture(byte[] bytes) {
        try {
            Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
            Texture texture = new Texture(pixmap);
            pixmap.dispose();
            return texture;
        } catch (GdxRuntimeException error) {
            Gdx.app.error(TAG, "Couldn't generate texture from bytes.", error);
            return null;
        }
    }

    private void sendIconRequest() {
        Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
        httpRequest.setUrl(parameters.getString("iconLink"));
        // A GET with no body; the URL comes straight from the iconLink parameter, so tryToFetch
        // must have set parameters first.
        httpRequest.setContent(null);

        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // An error status carries no image, so it counts as a failed request.
                if (httpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                    failed(new GdxRuntimeException("HTTP status " + httpResponse.getStatus().getStatusCode()));
                    return;
                }
                // The body is read on the network callback thread, then the byte array is handed
                // to the render thread, where textures may be created and the shared counter is
                // updated.
                byte[] resultAsBytes = httpResponse.getResult();

                Gdx.app.postRunnable(() -> {
                    // The texture is built before the file is written, so isInitialized below
                    // already tells whether this image completed the pair.
                    initializeIcon(resultAsBytes);
                    FileHandle iconFileHandle = Gdx.files.local("my_advertise_popup/icon.png");
                    iconFileHandle.writeBytes(resultAsBytes, false);
                    FileHandle versionFileHandle = Gdx.files.local("my_advertise_popup/version.txt");
                    // version.txt is written by whichever image completes the popup, so it marks
                    // the cache current only once both images are on disk. Files are overwritten
                    // rather than appended, so the next launch can load them from disk.
                    if (isInitialized()) {
                        versionFileHandle.writeString(version.getString("versionNumber"), false);
                    }
                });
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log(TAG, "Fetching icon request failed.");
                t.printStackTrace();
                // Textures are GL objects and the counter belongs to the render thread.
                Gdx.app.postRunnable(() -> dispose());
            }

            @Override
            public void cancelled() {
                Gdx.app.postRunnable(() -> dispose());
            }
        });
    }

    private void sendFeatureRequest() {
        Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
        // Same flow as sendIconRequest, using featureLink and the feature.png cache file.
        httpRequest.setUrl(parameters.getString("featureLink"));
        httpRequest.setContent(null);

        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if (httpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                    failed(new GdxRuntimeException("HTTP status " + httpResponse.getStatus().getStatusCode()));
                    return;
                }
                byte[] resultAsBytes = httpResponse.getResult();

                Gdx.app.postRunnable(() -> {
                    initializeFeature(resultAsBytes);
                    FileHandle featureFileHandle = Gdx.files.local("my_advertise_popup/feature.png");
                    featureFileHandle.writeBytes(resultAsBytes, false);
                    // Only the image that completes the pair stamps version.txt, matching the icon
                    // path.
                    if (isInitialized()) {
                        Gdx.files.local("my_advertise_popup/version.txt").writeString(version.getString("versionNumber"), false);
                    }
                });
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log(TAG, "Fetching feature request failed.");
                t.printStackTrace();
                // Textures are GL objects and the counter belongs to the render thread.
                Gdx.app.postRunnable(() -> dispose());
            }

            @Override
            public void cancelled() {
                Gdx.app.postRunnable(() -> dispose());
            }
        });
    }

    public void tryToDisplay() {
        // Requires all of: initialized, not yet shown by this instance, and either force or
        // (no-ads not activated and at least 10 levels completed). For example, 9 completed levels
        // keep it hidden unless forced, while 10 allow it.
        if (isInitialized() &&
                (!shownOnceAlreadyDuringSession) &&
                (force ||
                        (!game.preferences.isNoAdsActivated() &&
                                Utils.getTotalLevelCompleteCount(game.preferences.getLevelStates()) >= 10))) {

            Gdx.app.log(TAG, "Showing advertising pop up.");

            // Recording the version before showing means a later tryToFetch skips this version
            // unless forced, even if the player never taps a button.
            game.preferences.setAdvertisePopupLastShownVersion(version.getString("versionNumber"));

            // Sized to the current screen's stage so the dimmed background covers it; this assumes
            // the active screen is a BaseScreen.
            setWidth(((BaseScreen) game.getScreen()).stage.getWidth());
            setHeight(((BaseScreen) game.getScreen()).stage.getHeight());

            setTouchable(Touchable.enabled);
            setVisible(true);
            addAction(Actions.fadeIn(0.2f));
            shownOnceAlreadyDuringSession = true;
        } else {
            Gdx.app.log(TAG, "Could not show pop up.");
        }
    }

    /**
     * Visibility is turned off before the fade, so the popup disappears at once. dispose then
     * frees the textures the images draw and clears isInitialized, so tryToDisplay refuses until a
     * new fetch completes.
     */
    public void hide() {
        setTouchable(Touchable.disabled);
        setVisible(false);
        addAction(Actions.fadeOut(0.2f));
        dispose();
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Builds the title and message from the JSON parameters and two buttons sharing one style: the
     * button texture tinted white when up and 60% white when pressed.
     */
    private void initializeLabels() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = game.mediumFont;
        labelStyle.fontColor = Utils.WHITE;
        Label.LabelStyle messageLabelStyle = new Label.LabelStyle();
        messageLabelStyle.font = game.smallFont;
        messageLabelStyle.fontColor = Utils.WHITE;

        title = new Label(parameters.getString("title"), labelStyle);
        title.setTouchable(Touchable.disabled);
        title.setFontScale(.85f);
        message = new Label(parameters.getString("message"), messageLabelStyle);
        message.setTouchable(Touchable.disabled);
        // A wrapping label needs a width from its cell; createTable gives it the table's width
        // with 50 pixel side pads.
        message.setWrap(true);
        message.setAlignment(Align.center);

        TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(new TextureRegion(game.assets.levelPackButtonTexture));
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = textureRegionDrawable.tint(Utils.WHITE);
        textButtonStyle.down = textureRegionDrawable.tint(Utils.WHITE_OPACITY_60);
        textButtonStyle.font = game.smallFont;
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;
        tryNow = new TextButton(OrixoWormhole.myBundle.get(MyBundle.TRY_NOW.value), textButtonStyle);
        maybeLater = new TextButton(OrixoWormhole.myBundle.get(MyBundle.CLOSE.value), textButtonStyle);

        tryNow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only Android and iOS open a store link; on any other platform the tap is still
                // logged and the popup still closes.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI(parameters.getString("androidLink"));
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI(parameters.getString("iosLink"));
                }

                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADVERTISE_POPUP_EVENT.value, "tryNow");

                ((BaseScreen) game.getScreen()).playSoundClick();

                hide();
            }
        });

        maybeLater.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADVERTISE_POPUP_EVENT.value, "maybeLater");

                ((BaseScreen) game.getScreen()).playSoundClick();

                hide();
            }
        });
    }

    private void createTable() {
        // Drops any table from an earlier initialization, so only one is ever added to the window.
        clearChildren();
        isInitialized = true;
        table = new Table();
        table.setWidth(918.0f);
        table.setHeight(243.00002f);
        table.setOrigin(Align.center);
        table.align(Align.center);
        table.setBackground(new TextureRegionDrawable(
                new TextureRegion(game.assets.unitPixelTextureWhite)).tint(Utils.POP_UP_DIALOG_BACKGROUND));
        tryNow.getLabelCell().pad(0, 50, 0, 50);
        maybeLater.getLabelCell().pad(0, 50, 0, 50);

        Cell iconCell = table.add(appIcon);
        iconCell.padBottom(50);
        // A negative top pad of half the icon height pulls the icon up so it straddles the table's
        // top edge; a 200 pixel icon gets -100.
        iconCell.padTop(-appIcon.getHeight() / 2);
        table.row();
        Cell titleCell = table.add(title);
        titleCell.padBottom(50);
        titleCell.padTop(0);
        table.row();
        Cell messageCell = table.add(message);
        messageCell.expandX();
        messageCell.prefWidth(table.getWidth());
        messageCell.pad(0, 50, 50, 50);
        table.row();
        table.add(appFeaturedGraphics).padBottom(50);
        table.row();
        table.add(tryNow).padBottom(25);
        table.row();
        table.add(maybeLater).padBottom(100);
        add(table);
    }

    /**
     * Resets to the state a fresh fetch expects: counter back to 2, force and isInitialized false.
     * Either texture may be null if its download never decoded, hence the checks.
     */
    private void dispose() {
        Gdx.app.log(TAG, "Disposing.");
        if (appIconTexture != null) {
            appIconTexture.dispose();
        }
        if (appFeaturedGraphicsTexture != null) {
            appFeaturedGraphicsTexture.dispose();
        }
        force = false;
        isInitialized = false;
        numberOfRequestsLeft = 2;
    }
}
