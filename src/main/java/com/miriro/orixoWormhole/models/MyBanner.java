/*
 * Shows a self-promotion banner whose button text, links and icon version come from a JSON string
 * read through the Firebase remote config service. It keeps a downloaded icon and its version
 * number in local storage under my_banner. The constructor parses the config at once.
 * fetchRemoteConfig parses it again and downloads the icon over HTTP when the local icon or
 * version file is missing or the stored version differs. initialize then builds the button, ad
 * label and icon texture and lays out the table once; only after that do tryToDisplay and hide
 * show or hide the banner. Every step shares the parsed parameters and version fields, so
 * initialize does nothing until a non-empty config has been parsed.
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
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.utils.Utils;
import com.miriro.orixoWormhole.utils.services.FirebaseServices;

public class MyBanner extends Table {
    private final String TAG = MyBanner.class.getSimpleName();

    private OrixoWormhole game;

    /**
     * Set only after the labels and icon were built and the table laid out, and never cleared, so
     * createBanner and its click listener run at most once per instance.
     */
    private boolean isInitialized;
    private Label adText;
    private TextButton textButton;
    private Texture appIconTexture;
    private Image icon;

    /**
     * Raw JSON text from the last config read; parameters and version hold its children of the
     * same names and keep their earlier values when the text is empty.
     */
    private String bannerConfig;
    private JsonValue parameters;
    private JsonValue version;

    public MyBanner(OrixoWormhole game) {
        this.game = game;
        setOrigin(Align.center);
        align(Align.center);

        // Starts transparent, untouchable and invisible, so nothing shows or takes taps until
        // tryToDisplay runs after a successful initialize.
        addAction(Actions.alpha(0f));
        setTouchable(Touchable.disabled);
        setVisible(false);

        fetchLocalConfig();
    }

    /**
     * Parses the config JSON into parameters and version without touching files or the network.
     */
    private void fetchLocalConfig() {
        Gdx.app.log(TAG, "Fetching local config.");
        bannerConfig = game.firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.MY_BANNER.value);
        if (!bannerConfig.isEmpty()) {
            Gdx.app.log(TAG, "Local config parameters found.");
            final JsonValue bannerConfigJsonValue = new JsonReader().parse(bannerConfig);
            parameters = bannerConfigJsonValue.get("parameters");
            version = bannerConfigJsonValue.get("version");
        } else {
            Gdx.app.log(TAG, "Local config parameters are empty. Cannot fetch.");
        }
    }

    /**
     * Parses the config like fetchLocalConfig, then decides whether the icon must be downloaded;
     * the download finishes in the background, so the new icon is only picked up by a later
     * initialize call.
     */
    public void fetchRemoteConfig() {
        Gdx.app.log(TAG, "Fetching remote config.");
        bannerConfig = game.firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.MY_BANNER.value);
        if (!bannerConfig.isEmpty()) {
            Gdx.app.log(TAG, "Remote config parameters found.");
            final JsonValue bannerConfigJsonValue = new JsonReader().parse(bannerConfig);
            parameters = bannerConfigJsonValue.get("parameters");
            version = bannerConfigJsonValue.get("version");

            final FileHandle icon = Gdx.files.local("my_banner/icon.png");
            final FileHandle localVersionFile = Gdx.files.local("my_banner/version.txt");
            // Both files must exist for the version check below to mean anything; a missing one
            // goes straight to the download, which writes both.
            if (!icon.exists() || !localVersionFile.exists()) {
                Gdx.app.log(TAG, "Icon or version file doesn't exist locally, fetching from firebase hosting using remote config parameters.");
                sendIconRequest();
                return;
            }

            // The stored text is compared as a string with versionNumber: a stored 3 against a
            // config 4 triggers a download, while an equal string does not, even if iconLink has
            // changed.
            if (!localVersionFile.readString().equals(version.getString("versionNumber"))) {
                Gdx.app.log(TAG, String.format("Remote config parameters version [%s] is different than local version [%s]. Fetching new icon from firebase hosting.",
                        version.getString("versionNumber"),
                        localVersionFile.readString()));

                sendIconRequest();
                return;
            }

            Gdx.app.log(TAG, "Local banner copy is up to date, nothing to fetch.");
        } else {
            Gdx.app.log(TAG, "Remote config parameters are empty. Cannot fetch.");
        }
    }

    public void initialize() {
        // These checks guard the getBoolean and getString calls below, which need a parsed config.
        if (!bannerConfig.isEmpty() && parameters != null && version != null) {
            if (!parameters.getBoolean("isEnabled")) {
                Gdx.app.log(TAG, "Local banner is not enabled. Abort initialization.");
                return;
            }

            // Repeated calls return here, so createBanner never adds a second icon cell or click
            // listener to the table.
            if (isInitialized()) {
                Gdx.app.log(TAG, "Local banner is already initialized, ignore initialization request.");
                return;
            }

            final FileHandle icon = Gdx.files.local("my_banner/icon.png");
            if (!icon.exists()) {
                Gdx.app.log(TAG, "Could not find local icon file, abort initialization.");
                return;
            }

            // isInitialized is set only when both steps return true, so an icon file that fails to
            // decode leaves the banner uninitialized and a later call can try again.
            if (initializeLabels() && initializeIcon(icon.readBytes())) {
                isInitialized = true;
                createBanner();
            }
        } else {
            Gdx.app.log(TAG, "Config parameters are empty. Cannot initialize.");
        }
    }

    /**
     * Builds the text button from the config label on the banner button texture, tinted with
     * OPACITY_60 when pressed, and the ad label from the localized bundle; it always returns true.
     */
    private boolean initializeLabels() {
        final TextureRegionDrawable buttonTextureRegionDrawable = new TextureRegionDrawable(new TextureRegion(game.assets.bannerButton));

        final TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = game.mediumFont;
        buttonStyle.fontColor = Utils.WHITE;
        buttonStyle.up = buttonTextureRegionDrawable;
        buttonStyle.down = buttonTextureRegionDrawable.tint(Utils.OPACITY_60);
        buttonStyle.downFontColor = Utils.OPACITY_60;

        textButton = new TextButton(parameters.getString("label"), buttonStyle);
        textButton.getLabel().setFontScale(0.5f);

        Label.LabelStyle adTextStyle = new Label.LabelStyle();
        adTextStyle.font = game.smallFont;
        adTextStyle.fontColor = Utils.WHITE;

        adText = new Label(OrixoWormhole.myBundle.get(MyBundle.AD.value), adTextStyle);

        return true;
    }

    /**
     * Decodes the bytes into a Pixmap, uploads it to a new Texture and wraps that in an Image
     * scaled to fit; a decode error surfaces as GdxRuntimeException and becomes false.
     */
    private boolean initializeIcon(byte[] icon) {
        Gdx.app.log(TAG, "Initializing icon.");
        try {
            Pixmap pixmap = new Pixmap(icon, 0, icon.length);

            // The old texture is released only after the new pixmap decoded, so a failed decode
            // keeps it.
            if (appIconTexture != null) {
                appIconTexture.dispose();
            }

            appIconTexture = new Texture(pixmap);
            pixmap.dispose();
            final TextureRegionDrawable iconDrawable = new TextureRegionDrawable(new TextureRegion(appIconTexture));
            this.icon = new Image(iconDrawable, Scaling.fit);
        } catch (GdxRuntimeException e) {
            Gdx.app.error(TAG, "Icon initialization failed. Abort.", e);
            return false;
        }

        return true;
    }

    /**
     * Downloads the icon from the iconLink parameter with a GET request; it relies on parameters
     * and version already parsed by fetchRemoteConfig.
     */
    private void sendIconRequest() {

        final Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
        httpRequest.setUrl(parameters.getString("iconLink"));
        httpRequest.setContent(null);

        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // An error status carries no icon, so it is a failure and nothing is written.
                if (httpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                    failed(new GdxRuntimeException("HTTP status " + httpResponse.getStatus().getStatusCode()));
                    return;
                }
                final byte[] result = httpResponse.getResult();

                // The response arrives on a network thread, so the files are written through
                // postRunnable on the application thread; the icon is written before the version
                // file within one runnable.
                Gdx.app.postRunnable(() -> {
                    Gdx.files.local("my_banner/icon.png").writeBytes(result, false);

                    Gdx.files.local("my_banner/version.txt").writeString(version.getString("versionNumber"), false);
                });
            }

            @Override
            public void failed(Throwable t) {
                // Failures, including the non-200 statuses forwarded above, are only logged, and
                // any earlier local files stay in place.
                Gdx.app.log(TAG, "Fetching icon request failed.");
                t.printStackTrace();
            }

            @Override
            public void cancelled() {
            }
        });
    }

    /**
     * Lays out one row, the icon cell and then the text group with the button above the ad label,
     * on a white pixel texture tinted black at 70 percent alpha.
     */
    private void createBanner() {
        setBackground(new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(new Color(0, 0, 0, 0.7f)));

        VerticalGroup textVertGroup = new VerticalGroup();
        textVertGroup.addActor(textButton);
        textVertGroup.addActor(adText);
        textVertGroup.columnAlign(Align.right);
        textVertGroup.space(4);

        // Height follows the text: for a text group preferred height of 100 the table is 110 tall,
        // the icon 99 by 99 and the text cell's top padding 10.
        setHeight(textVertGroup.getPrefHeight() * 1.1f);
        float iconSize = getHeight() * 0.9f;

        Cell<Image> iconCell = add(icon);
        iconCell.width(iconSize);
        iconCell.height(iconSize);
        iconCell.padRight(50);

        float adTextSize = textVertGroup.getPrefHeight();

        Cell<VerticalGroup> textAreaCell = add(textVertGroup);
        textAreaCell.padTop(adTextSize * 0.1f);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MY_BANNER_EVENT.value, "click");

                // Only Android and iOS open a link; on any other platform a click is only logged
                // as an analytics event.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI(parameters.getString("androidLink"));
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI(parameters.getString("iosLink"));
                }
            }
        });
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Does nothing before initialize succeeds; otherwise it restores touch and fades in from the
     * transparent state left by the constructor or by hide.
     */
    public void tryToDisplay() {
        if (isInitialized()) {
            setTouchable(Touchable.enabled);
            setVisible(true);
            addAction(Actions.fadeIn(0.1f));
        }
    }

    public void hide() {
        setTouchable(Touchable.disabled);
        setVisible(false);
        addAction(Actions.fadeOut(0.1f));
    }
}
