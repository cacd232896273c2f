/*
 * Tests the banner and the advertise popup that a remote config drives. Each test writes a JSON
 * config to a temp file, and a system property points the game at it while the game starts. A
 * local HttpServer on a free port answers every path with one orange 96x96 PNG, except
 * /missing.png, which gets a 404 with a text body. The server records each requested path, and a
 * replacement logger records every log line plus the thread of each "Disposing." line. Tests
 * assert on those lists, on the game's popup and banner actors and on version.txt in the two cache
 * directories, which are deleted before and after each test. Frames are stepped in real time while
 * downloads finish on other threads.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.screens.MainMenuScreen;
import com.miriro.orixoWormhole.stubs.LocalFirebaseServices;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Cross-promotion from remote config: images served over HTTP on 127.0.0.1, cached in local files. */
public class CrossPromotionTest {
    /**
     * Cache directory names, relative to the working directory; deleteCaches removes exactly
     * these, and the tests read version.txt inside them.
     */
    private static final String[] CACHES = {"my_banner", "my_advertise_popup"};
    /**
     * Copy-on-write lists, since the server handler and logging may add to them from threads other
     * than the one the test reads them on.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> logs = new CopyOnWriteArrayList<>();
    /**
     * Threads that logged "Disposing.", used to check that the popup is undone on the thread that
     * steps the frames.
     */
    private final List<Thread> disposingThreads = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * The only image body the server sends and the content the tests seed caches with; compared
     * byte for byte after the failed download.
     */
    private byte[] png;
    private HeadlessGame headless;

    @Before
    public void serveImages() throws Exception {
        // Removes caches an earlier aborted run may have left before the game can read them.
        deleteCaches();
        // Pixmap needs the gdx natives, and the game that would load them is started only later,
        // in start.
        GdxNativesLoader.load();
        // 96 pixels square, so a cached icon can be recognised later by a region width of 96.
        Pixmap pixmap = new Pixmap(96, 96, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.ORANGE);
        pixmap.fill();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PixmapIO.PNG().write(out, pixmap);
        pixmap.dispose();
        png = out.toByteArray();
        // Port 0 lets the system pick a free port; config reads the chosen one back from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // Only /missing.png fails; every other path, including any the config does not name,
            // gets the PNG.
            byte[] body = exchange.getRequestURI().getPath().equals("/missing.png") ? "Not found".getBytes(StandardCharsets.UTF_8) : png;
            // The status is chosen by reference: body == png holds only when the PNG array was
            // picked, so the text body gets 404; the length argument makes the response a
            // fixed-length one.
            exchange.sendResponseHeaders(body == png ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() throws Exception {
        // headless stays null when a test fails before start, so dispose is skipped but the server
        // and caches are still cleaned.
        if (headless != null) headless.dispose();
        server.stop(0);
        deleteCaches();
    }

    @Test
    public void bannerAndForcedPopupShowWithImagesFetchedOverHttpAndButtonsLogEvents() throws Exception {
        // One preferences directory for both starts, so the second start sees what the first
        // stored.
        Path profile = Files.createTempDirectory("prefs");
        // Banner and popup both at version 1, popup forced.
        String config = config("1", "1", true);
        start(profile, config);
        MyAdvertisePopup popup = headless.game.myAdvertisePopup;
        // The popup shows and the banner cache is written while downloads complete on other
        // threads, so frames are stepped until both hold.
        assertTrue(runUntil(() -> popup.isVisible() && new File("my_banner/version.txt").exists()));
        assertTrue(headless.screen() instanceof MainMenuScreen);
        // The forced popup is added straight to the main menu's stage root.
        assertSame(headless.screen().stage.getRoot(), popup.getParent());
        assertTrue(requests.contains("/banner.png") && requests.contains("/icon.png") && requests.contains("/feature.png"));
        assertEquals("1", read("my_banner/version.txt"));
        assertEquals("1", read("my_advertise_popup/version.txt"));
        // Close is logged as maybeLater; Try now, below, as tryNow.
        headless.tap(button(popup, "Close")).step(0.3f);
        assertFalse(popup.isVisible());
        assertTrue(logs.contains("Analytics advertise_popup generic_value=maybeLater"));

        // Next start: the banner is built from the cached icon, the forced popup shows again, nothing is fetched.
        headless.dispose();
        // Requests made by the first run; the second run must not add any, since both caches and
        // the config are at version 1.
        int fetched = requests.size();
        start(profile, config);
        MyAdvertisePopup popupAgain = headless.game.myAdvertisePopup;
        assertTrue(runUntil(popupAgain::isVisible));
        MyBanner banner = headless.game.myBanner;
        assertTrue(banner.isVisible());
        // The banner's first child shows the cached icon, recognised as the 96-pixel PNG.
        assertEquals(96, ((TextureRegionDrawable) ((Image) banner.getChildren().first()).getDrawable()).getRegion().getRegionWidth());
        assertSame(((MainMenuScreen) headless.screen()).topMenuGroup, banner.getParent());
        // The banner's top edge, in stage coordinates, lies within the stage height, so the banner
        // is not placed above the screen.
        assertTrue(banner.localToStageCoordinates(new Vector2(0, banner.getHeight())).y <= headless.screen().stage.getHeight());
        headless.tap(button(popupAgain, "Try now")).step(0.3f);
        assertTrue(logs.contains("Analytics advertise_popup generic_value=tryNow"));
        headless.tap(banner);
        assertTrue(logs.contains("Analytics my_banner generic_value=click"));
        assertEquals(fetched, requests.size());
    }

    @Test
    public void cachedImagesOfAnotherVersionAreFetchedAgain() throws Exception {
        // Seeds both caches with the same three files at version 1, while the config below asks
        // for version 2.
        for (String cache : CACHES) {
            Files.createDirectories(Paths.get(cache));
            Files.write(Paths.get(cache, "icon.png"), png);
            Files.write(Paths.get(cache, "feature.png"), png);
            Files.write(Paths.get(cache, "version.txt"), "1".getBytes(StandardCharsets.UTF_8));
        }
        start(Files.createTempDirectory("prefs"), config("2", "2", false));
        // The config names three images, so three requests, after which both caches record version
        // 2.
        assertTrue(runUntil(() -> requests.size() == 3 && read("my_banner/version.txt").equals("2")
                && read("my_advertise_popup/version.txt").equals("2")));
        // The cached banner version now equals the config's: a new fetch of the config asks for nothing.
        headless.game.myBanner.fetchRemoteConfig();
        headless.step(0.5f);
        assertEquals(3, requests.size());
    }

    @Test
    public void aFailedFeatureDownloadLeavesTheCacheOfTheOldVersionAndIsUndoneOnTheRenderThread() throws Exception {
        // Only the popup cache is seeded at version 1; the config asks for popup version 2 and
        // points the feature link at the 404 path.
        Files.createDirectories(Paths.get("my_advertise_popup"));
        Files.write(Paths.get("my_advertise_popup", "icon.png"), png);
        Files.write(Paths.get("my_advertise_popup", "feature.png"), png);
        Files.write(Paths.get("my_advertise_popup", "version.txt"), "1".getBytes(StandardCharsets.UTF_8));
        start(Files.createTempDirectory("prefs"), config("1", "2", true).replace("/feature.png", "/missing.png"));
        // The wait ends once the icon was handled and either of the two later messages appeared.
        assertTrue(runUntil(() -> logs.contains("MyAdvertisePopup Initializing icon.") && (logs.contains("MyAdvertisePopup Disposing.")
                || logs.contains("MyAdvertisePopup Initializing feature graphics."))));
        // One more half second lets the frames run any work still queued for the render thread.
        headless.step(0.5f);
        // The new icon alone does not make the cache current, and the error body is no image.
        assertEquals("1", read("my_advertise_popup/version.txt"));
        assertTrue(Arrays.equals(png, Files.readAllBytes(Paths.get("my_advertise_popup", "feature.png"))));
        // Exactly one "Disposing." line was logged, and on the test thread, which is the one
        // stepping frames.
        assertEquals(Collections.singletonList(Thread.currentThread()), disposingThreads);
        assertFalse(headless.game.myAdvertisePopup.isVisible());
    }

    @Test
    public void popupShowsOncePerSessionEvenWhenForcedAgain() throws Exception {
        start(Files.createTempDirectory("prefs"), config("1", "1", true));
        MyAdvertisePopup popup = headless.game.myAdvertisePopup;
        assertTrue(runUntil(popup::isVisible));
        headless.tap(button(popup, "Close")).step(0.3f);
        // Forcing again after Close initializes the popup anew, yet it must not show twice in one
        // session.
        headless.game.onMyAdvertisePopupForceShow();
        // After initialization one more second passes, so a show that would follow it has had time
        // to happen.
        assertTrue(runUntil(popup::isInitialized));
        headless.step(1);
        assertFalse(popup.isVisible());
    }

    @Test
    public void popupWithoutForceNeedsTenCompletedLevels() throws Exception {
        start(Files.createTempDirectory("prefs"), config("1", "1", false));
        OrixoWormhole game = headless.game;
        assertTrue(runUntil(game.myAdvertisePopup::isInitialized));
        // A fresh MainMenuScreen decides whether to show the popup; with no completed levels it
        // stays hidden.
        game.setScreen(new MainMenuScreen(game));
        headless.step(1);
        assertFalse(game.myAdvertisePopup.isVisible());
        // One completely solved level and nine partially solved, ten in all; the passing assertion
        // shows partial solves count toward the ten.
        StringBuilder states = new StringBuilder("T1-1:COMPLETELY_SOLVED");
        for (int i = 2; i <= 10; i++) states.append(",T1-").append(i).append(":PARTIALLY_SOLVED");
        game.preferences.setLevelStates(states.toString());
        game.setScreen(new MainMenuScreen(game));
        headless.step(1);
        assertTrue(game.myAdvertisePopup.isVisible());
        // Showing the popup stores its config version in preferences.
        assertEquals("1", game.preferences.getAdvertisePopupLastShownVersion());
    }

    @Test
    public void emptyConfigShowsNeither() throws Exception {
        // An empty config has neither section: nothing may be requested, shown, attached or
        // cached.
        start(Files.createTempDirectory("prefs"), "{}");
        headless.stepUntil(MainMenuScreen.class, 2);
        headless.step(1);
        assertFalse(headless.game.myBanner.isVisible());
        assertNull(headless.game.myBanner.getParent());
        assertFalse(headless.game.myAdvertisePopup.isVisible());
        assertTrue(requests.isEmpty());
        assertFalse(new File("my_banner").exists() || new File("my_advertise_popup").exists());
    }

    /**
     * Written with single quotes for readability and swapped to double quotes at the end; force
     * becomes a JSON boolean, and only base carries the server port.
     */
    private String config(String bannerVersion, String popupVersion, boolean force) {
        // base begins with the quote that opens each link value, so every link is that quote, the
        // host and port, then the path.
        String base = "'http://127.0.0.1:" + server.getAddress().getPort();
        return ("{'my_banner_config':{'parameters':{'isEnabled':true,'label':'More puzzles','iconLink':" + base
                + "/banner.png','androidLink':'market://details?id=example','iosLink':'https://example.invalid/app'},"
                + "'version':{'versionNumber':'" + bannerVersion + "'}},"
                + "'my_advertise_popup_config':{'parameters':{'isEnabled':true,'title':'A new puzzle','message':'Try it',"
                + "'iconLink':" + base + "/icon.png','featureLink':" + base + "/feature.png',"
                + "'androidLink':'market://details?id=example','iosLink':'https://example.invalid/app'},"
                + "'version':{'versionNumber':'" + popupVersion + "'}},'show_my_advertise_popup':" + force + "}")
                .replace('\'', '"');
    }

    /**
     * The property is set only while HeadlessGame.start runs and is cleared in finally, so a
     * failing start does not leave it set for the next test.
     */
    private void start(Path profile, String config) throws Exception {
        Path file = Files.createTempFile("remote-config", ".json");
        Files.write(file, config.getBytes(StandardCharsets.UTF_8));
        System.setProperty(LocalFirebaseServices.CONFIG_FILE_PROPERTY, file.toString());
        try {
            headless = HeadlessGame.start(profile);
        } finally {
            System.clearProperty(LocalFirebaseServices.CONFIG_FILE_PROPERTY);
        }
        // Installed after start, so log lines from start itself are not captured; each line is
        // stored as tag, a space and the message, the form the assertions compare.
        Gdx.app.setApplicationLogger(new HeadlessApplicationLogger() {
            @Override
            public void log(String tag, String message) {
                logs.add(tag + " " + message);
                if (message.equals("Disposing.")) disposingThreads.add(Thread.currentThread());
            }
        });
    }

    /** Runs frames in real time, as the HTTP answers come from other threads, for at most 5 s. */
    private boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of one frame plus a 10 ms sleep; the condition is checked once more
        // after the loop, so a result reached on the last round still counts.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            headless.step(HeadlessGame.FRAME);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * Depth-first search for a text button by exact label; a group holding a match is searched
     * twice, once to test and once to return.
     */
    private static TextButton button(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) return (TextButton) actor;
            if (actor instanceof Group && button((Group) actor, text) != null) return button((Group) actor, text);
        }
        return null;
    }

    /**
     * An unreadable or absent file gives an empty string, so version checks inside runUntil fail
     * instead of throwing.
     */
    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static void deleteCaches() throws Exception {
        for (String cache : CACHES) {
            if (!Files.exists(Paths.get(cache))) continue;
            try (Stream<Path> paths = Files.walk(Paths.get(cache))) {
                // Reverse order puts each directory's contents before the directory itself, so
                // each directory is empty when deleted.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }
}
