/*
 * Opens the store from the main menu and from a game screen, then checks the flags and messages
 * its purchases set. The start method replaces input and network: the MockInput keeps the last
 * processor a screen sets, so tests can see when the store takes input away and gives it back. The
 * HeadlessNet counts each request in probes and, depending on online, fails it or answers with an
 * empty response. The helpers chain screens (menu, openStore, play), and until steps until a
 * screen shows. Purchases go through the LocalPurchaseManager stub, and results are read from
 * preferences, button states and the store's info message.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.GDPRStatus;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.enums.StoreIdentifier;
import com.miriro.orixoWormhole.stubs.LocalFirebaseServices;
import com.miriro.orixoWormhole.stubs.LocalPurchaseManager;
import com.miriro.orixoWormhole.utils.Assets.RegionName;
import com.miriro.orixoWormhole.utils.GamePreferences;
import com.miriro.orixoWormhole.utils.services.GoogleAdsServices;
import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixoWormhole.Recorder.button;
import static com.miriro.orixoWormhole.Recorder.text;
import static org.junit.Assert.*;

/** The store as the main menu and a game screen open it, and the flags its purchases set. */
public class StoreScreenTest {
    private HeadlessGame h;
    /**
     * False by default, so every request fails with an IOException unless a test sets it.
     */
    private boolean online;
    /**
     * Counts the requests sent, as the check that watching an ad probes the network once.
     */
    private int probes;

    @After
    public void stop() {
        if (h != null) h.dispose();
    }

    private void start(Path profile) {
        // Starting on a profile directory keeps preferences across a dispose and a second start in
        // the same test.
        h = profile != null ? HeadlessGame.start(profile) : HeadlessGame.start();
        // Keeps the input processor the screens set, and answers every request here, off line or on.
        Gdx.input = new MockInput() {
            InputProcessor processor;
            @Override public void setInputProcessor(InputProcessor p) { processor = p; }
            @Override public InputProcessor getInputProcessor() { return processor; }
        };
        Gdx.net = new HeadlessNet(new HeadlessApplicationConfiguration()) {
            @Override
            public void sendHttpRequest(Net.HttpRequest request, Net.HttpResponseListener listener) {
                probes++;
                // The listener is called at once, inside sendHttpRequest; on line, every method of
                // the response proxy returns null.
                if (!online) listener.failed(new IOException("off line"));
                else listener.handleHttpResponse((Net.HttpResponse) Proxy.newProxyInstance(
                        getClass().getClassLoader(), new Class[]{Net.HttpResponse.class}, (p, m, a) -> null));
            }
        };
    }

    private <T extends BaseScreen> T until(Class<T> screen) {
        T shown = h.stepUntil(screen, 2);
        h.step(0.1f); // lays the new screen out
        return shown;
    }

    private MainMenuScreen menu() {
        start(null);
        return until(MainMenuScreen.class);
    }

    /** Taps the store button of the main menu that shows. */
    private StoreScreen openStore() {
        h.tap(button(h.screen().stage.getRoot(), RegionName.BUTTON_STORE));
        return until(StoreScreen.class);
    }

    private StoreScreen store() {
        menu();
        return openStore();
    }

    /** Quick play from the main menu that shows; the bottom menu opens locked, so the hint button is reachable. */
    private GameScreen play() {
        // The player may be on the main menu already, so this waits for it rather than starting a
        // game.
        until(MainMenuScreen.class);
        prefs().setGameScreenBottomMenuLocked(true);
        // The first child of the main menu's center group is the quick play button.
        h.tap(h.screen().centerGroup.getChildren().first());
        return until(GameScreen.class);
    }

    private static Actor field(GameScreen screen, String name) throws ReflectiveOperationException {
        // Reads a private GameScreen field by name; a renamed field throws NoSuchFieldException,
        // and a non-Actor value throws ClassCastException.
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Actor) field.get(screen);
    }

    private GamePreferences prefs() {
        return h.game.preferences;
    }

    private LocalPurchaseManager billing() {
        // The cast holds because the game runs with the local purchase stub, whose report and
        // restore calls stand in for the billing service.
        return (LocalPurchaseManager) h.game.iapManager.getPurchaseManager();
    }

    private static String say(MyBundle key) {
        return OrixoWormhole.myBundle.get(key.value);
    }

    private static String message(StoreScreen store) {
        return store.bottomGroupInfoMessage.getText().toString();
    }

    // The store from the main menu

    @Test
    public void balanceAndWatchingAnAdGrantsEightHintsAfterConsent() {
        StoreScreen store = store();
        // A new player starts with 20 hints.
        assertEquals("20 " + say(MyBundle.HINTS), store.summaryTextPart2.getText().toString());
        // A new player is asked for consent first; the answer starts the ad loads.
        h.tap(store.watchAdsButton).step(0.5f);
        assertTrue(store.gdprConsentWindow.isShown());
        // Choosing targeted ads, then closing the window, stores the answer.
        h.tap(text(store.gdprConsentWindow, say(MyBundle.GDPR_CONSENT_TARGETED_ADS))).step(0.5f);
        h.tap(text(store.gdprConsentWindow, say(MyBundle.CLOSE))).step(0.5f);

        // With consent given, the next tap grants the reward at once: 20 + 8 = 28, in preferences,
        // the balance label and the message.
        h.tap(store.watchAdsButton);
        assertEquals(28, prefs().getNumberOfHints());
        assertEquals("28 " + say(MyBundle.HINTS), store.summaryTextPart2.getText().toString());
        assertEquals("8 " + say(MyBundle.HINTS_ADDED_TO_BALANCE), message(store));
    }

    @Test
    public void videoNotLoadedSaysLoadingWhileOnline() {
        StoreScreen store = store();
        // Answered already, but no video has loaded yet in this session.
        prefs().setGdprConsentStatus(GDPRStatus.CONSENT_TARGETED.value);
        // On line, no video loaded: one probe goes out, the message says the video is loading, and
        // the balance stays at 20.
        online = true;
        h.tap(store.watchAdsButton);
        assertEquals(1, probes);
        assertEquals(say(MyBundle.VIDEO_IS_LOADING), message(store));
        assertEquals(20, prefs().getNumberOfHints());
    }

    @Test
    public void videoNotLoadedAndProbeFailingSaysNoInternet() {
        StoreScreen store = store();
        prefs().setGdprConsentStatus(GDPRStatus.CONSENT_TARGETED.value);
        // The probe's failure is shown on the next frame, on the render thread.
        h.tap(store.watchAdsButton).step(HeadlessGame.FRAME);
        assertEquals(say(MyBundle.NO_INTERNET), message(store));
        assertEquals(20, prefs().getNumberOfHints());
    }

    @Test
    public void unpaidPurchasesFailAndGiveInputsBack() {
        StoreScreen store = store();
        // Nothing is paid in the stub, so each purchase shows PROCESSING with no input processor
        // set, then fails after 0.1 s and hands input back to the store's multiplexer.
        for (TextButton buy : new TextButton[]{store.unlimitedHintsButton, store.removeAdsButton}) {
            h.tap(buy);
            assertEquals(say(MyBundle.PROCESSING), message(store));
            assertNull(Gdx.input.getInputProcessor());
            h.step(0.1f);
            assertEquals(say(MyBundle.TRANSACTION_FAILED), message(store));
            assertSame(store.multiplexer, Gdx.input.getInputProcessor());
        }
        // A failed purchase sets neither flag and leaves both buttons enabled.
        assertFalse(prefs().isUnlimitedHintsActivated() || prefs().isNoAdsActivated());
        assertFalse(store.unlimitedHintsButton.isDisabled() || store.removeAdsButton.isDisabled());
    }

    @Test
    public void restoreWithNothingSaysSo() {
        StoreScreen store = store();
        h.tap(store.restorePurchaseButton).step(0.1f);
        assertEquals(say(MyBundle.NOTHING_TO_RESTORE), message(store));
        // Restoring with nothing bought also hands input back to the multiplexer.
        assertSame(store.multiplexer, Gdx.input.getInputProcessor());
    }

    @Test
    public void restoreOfAPaidItemSetsItsFlagAndButton() {
        menu();
        // The paid purchase is reported on the main menu and processed during the step before the
        // flag is cleared.
        billing().reportPaidPurchase(StoreIdentifier.NO_ADS.value);
        h.step(0.1f);
        // As on a new install: the store still holds the purchase, the preferences do not.
        prefs().setNoAdsActivated(false);
        StoreScreen store = openStore();
        // The button follows the preferences flag when the store opens, so it is enabled though
        // the store holds the purchase.
        assertFalse(store.removeAdsButton.isDisabled());
        h.tap(store.restorePurchaseButton).step(0.1f);
        assertTrue(prefs().isNoAdsActivated());
        assertTrue(store.removeAdsButton.isDisabled());
        assertEquals(say(MyBundle.RESTORE_SUCCESSFUL), message(store));
    }

    @Test
    public void restoreAnsweredOnTheMainMenuDropsMyBanner() throws IOException {
        // A remote config that enables the banner at version "1" is read by LocalFirebaseServices
        // through the system property.
        Path config = Files.createTempFile("remote-config", ".json");
        Files.write(config, ("{\"my_banner_config\":{\"parameters\":{\"isEnabled\":true,\"label\":\"Play\",\"iconLink\":\"\"},"
                + "\"version\":{\"versionNumber\":\"1\"}}}").getBytes());
        System.setProperty(LocalFirebaseServices.CONFIG_FILE_PROPERTY, config.toString());
        try {
            start(null);
            // An 8x8 icon and a version file of "1" are written locally to match the configured
            // version.
            PixmapIO.writePNG(Gdx.files.local("my_banner/icon.png"), new Pixmap(8, 8, Pixmap.Format.RGBA8888));
            Gdx.files.local("my_banner/version.txt").writeString("1", false);
            MainMenuScreen menu = until(MainMenuScreen.class);
            // The banner is attached to the main menu's top group.
            assertSame(menu.topMenuGroup, h.game.myBanner.getParent());
            billing().reportPaidPurchase(StoreIdentifier.NO_ADS.value);
            // A restore answered while the main menu shows removes the banner from its parent and
            // hides it.
            billing().purchaseRestore();
            h.step(0.1f);
            assertNull(h.game.myBanner.getParent());
            assertFalse(h.game.myBanner.isVisible());
        } finally {
            // Clears the property so later tests do not read this config, and deletes the banner
            // files only if a game was started.
            System.clearProperty(LocalFirebaseServices.CONFIG_FILE_PROPERTY);
            if (h != null) Gdx.files.local("my_banner").deleteDirectory();
        }
    }

    @Test
    public void failedPricesDisableBothPurchasesWithTheirMessage() {
        menu();
        // Prices fail before the store opens, so both paid buttons start disabled while watching
        // and restoring stay usable.
        billing().setPricesAvailable(false);
        StoreScreen store = openStore();
        assertTrue(store.unlimitedHintsButton.isDisabled() && store.removeAdsButton.isDisabled());
        assertFalse(store.watchAdsButton.isDisabled() || store.restorePurchaseButton.isDisabled());
        assertEquals(say(MyBundle.FAILED_TO_LOAD_ITEMS_INFORMATION), message(store));
    }

    @Test
    public void backFromTheMenuStoreReturnsToTheMainMenu() {
        StoreScreen store = store();
        h.tap(store.backButton);
        assertTrue(h.screen() instanceof MainMenuScreen);
    }

    // Paid purchases, as the rest of the game reads them

    @Test
    public void paidUnlimitedHintsShowInfinityAndAHintCostsNothing() throws Exception {
        StoreScreen store = store();
        billing().reportPaidPurchase(StoreIdentifier.UNLIMITED_HINTS.value);
        h.step(0.1f);
        assertTrue(prefs().isUnlimitedHintsActivated());
        // Unlimited hints show the infinity sign as the balance, and both the buy button and the
        // watch button are disabled.
        assertEquals("\u221E " + say(MyBundle.HINTS), store.summaryTextPart2.getText().toString());
        assertEquals(say(MyBundle.UNLIMITED_HINTS_MESSAGE), message(store));
        assertTrue(store.unlimitedHintsButton.isDisabled() && store.watchAdsButton.isDisabled());
        assertFalse(store.removeAdsButton.isDisabled() || prefs().isNoAdsActivated());

        h.tap(store.backButton);
        // Storing consent keeps a consent window from opening on the game screen in front of the
        // hint button.
        prefs().setGdprConsentStatus(GDPRStatus.CONSENT_TARGETED.value);
        GameScreen game = play();
        assertEquals("(\u221E)", ((Label) field(game, "hintLabel")).getText().toString());
        h.tap(field(game, "hintButton")).step(1);
        // Using a hint with unlimited hints leaves the balance at 20.
        assertEquals(20, prefs().getNumberOfHints());
    }

    @Test
    public void paidNoAdsStopsInterstitialsConsentAndBanners() throws Exception {
        Path profile = Files.createTempDirectory("prefs");
        start(profile);
        // Stored before a dispose and a restart on the same profile, so the new start reads it.
        prefs().setTimeBeforeShowingAds(-1); // an interstitial is due from the next start on
        h.dispose();
        start(profile);
        until(MainMenuScreen.class);
        // Records what the game asks of the ads service from here on.
        List<String> asked = new ArrayList<>();
        GoogleAdsServices ads = h.game.googleAdsServices;
        // The proxy records each method name and forwards the call to the real service; unwrapping
        // InvocationTargetException lets callers see the original exception.
        h.game.googleAdsServices = (GoogleAdsServices) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{GoogleAdsServices.class}, (p, m, a) -> {
                    asked.add(m.getName());
                    try {
                        return m.invoke(ads, a);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        StoreScreen store = openStore();
        // The purchase is reported after the proxy is in place, so any ad call made from here on
        // is recorded.
        billing().reportPaidPurchase(StoreIdentifier.NO_ADS.value);
        h.step(0.1f);
        assertTrue(prefs().isNoAdsActivated());
        assertEquals(say(MyBundle.NO_ADS_MESSAGE), message(store));
        assertTrue(store.removeAdsButton.isDisabled());
        assertFalse(store.unlimitedHintsButton.isDisabled() || prefs().isUnlimitedHintsActivated());

        h.tap(store.backButton);
        GameScreen game = play(); // no consent answer stored, and the interstitial is due
        // With no ads, the game screen creates no consent window at all, though no answer is
        // stored.
        assertNull(game.gdprConsentWindow);
        assertFalse(game.isScreenAllowsBannerAds());
        // No load, show or tryToShow call was made; the recorded names are printed if the check
        // fails.
        assertTrue(asked.toString(), asked.stream().noneMatch(m -> m.matches("load.*|show.*|tryToShow.*")));
    }

    // The store from a game screen

    @Test
    public void hintWithNoneLeftOpensTheStoreAndBackReturnsToTheLevel() throws Exception {
        menu();
        // With 0 hints and consent stored, the hint button opens the store with a balance of 0,
        // and back returns to the same game screen object.
        prefs().setNumberOfHints(0);
        prefs().setGdprConsentStatus(GDPRStatus.CONSENT_TARGETED.value);
        GameScreen game = play();
        h.tap(field(game, "hintButton"));
        StoreScreen store = until(StoreScreen.class);
        assertEquals("0 " + say(MyBundle.HINTS), store.summaryTextPart2.getText().toString());
        h.tap(store.backButton);
        assertSame(game, h.screen());
    }

    @Test
    public void consentPayOpensTheStoreAndBackReturnsToTheLevel() {
        menu();
        GameScreen game = play();
        // With no consent stored, quick play shows the consent window, and choosing to pay opens
        // the store.
        assertTrue(game.gdprConsentWindow.isShown());
        h.step(0.5f).tap(text(game.gdprConsentWindow, say(MyBundle.GDPR_PAY_FOR_APP)));
        StoreScreen store = until(StoreScreen.class);
        h.tap(store.backButton);
        assertSame(game, h.screen());
    }
}
