/*
 * Presses back on each screen of a headless game and checks where it leads, counting application
 * exits in Recorder. Back exits from the splash and from a main menu with no window open. It steps
 * back through the levels browser's levels, packs and categories to the main menu, and returns
 * from the store, game-complete and credits screens to the menu. On the game screen it first
 * closes the rate window, then the remove-ads window, then leaves. A second test checks the
 * credits screen's texts, its mailing-list link and its back arrow.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.miriro.orixoWormhole.HeadlessGame;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.Recorder;
import com.miriro.orixoWormhole.enums.LevelCategory;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.utils.Assets.RegionName;
import org.junit.Test;

import static com.miriro.orixoWormhole.Recorder.back;
import static com.miriro.orixoWormhole.Recorder.button;
import static com.miriro.orixoWormhole.Recorder.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BackKeyTest {
    /**
     * Matches by label prefix, since the category and pack buttons carry more text after the name
     * or number.
     */
    private static Actor startingWith(Group root, String prefix) {
        return Recorder.find(root, a -> a instanceof TextButton && ((TextButton) a).getText().toString().startsWith(prefix));
    }

    @Test
    public void backKeyOnEveryScreen() {
        HeadlessGame headless = HeadlessGame.start();
        OrixoWormhole game = headless.game;
        Recorder recorder = Recorder.install();
        // Back during the splash exits at once: exit 1.
        back(headless);
        assertEquals(1, recorder.exits);

        // The main menu closes its windows first (SettingsWindowTest), then exits.
        MainMenuScreen menu = headless.stepUntil(MainMenuScreen.class, 2);
        headless.step(1);
        // With no window open, back on the main menu exits: exit 2.
        back(headless);
        assertEquals(2, recorder.exits);

        // Levels browser: levels -> packs -> categories -> main menu.
        headless.tap(button(menu.stage.getRoot(), RegionName.BUTTON_LEVELS));
        LevelsScreen levels = (LevelsScreen) headless.screen();
        Actor category = startingWith(levels.stage.getRoot(), LevelCategory.TUTORIAL.getLabelText());
        headless.step(0.1f).tap(category).step(0.1f);
        Actor pack = startingWith(levels.stage.getRoot(), OrixoWormhole.myBundle.get(MyBundle.LEVEL_PACK_LABEL.value) + "1");
        headless.tap(pack).step(0.1f);
        // Opening a pack hides the group holding the pack buttons; each back makes the previous
        // group visible again.
        assertFalse(pack.getParent().isVisible());
        back(headless);
        assertTrue(pack.getParent().isVisible());
        back(headless);
        assertTrue(category.getParent().isVisible());
        back(headless);
        // The third back leaves for the main menu; the cast throws if another screen is current.
        menu = (MainMenuScreen) headless.screen();

        headless.step(0.1f).tap(button(menu.stage.getRoot(), RegionName.BUTTON_STORE));
        assertTrue(headless.screen() instanceof StoreScreen);
        back(headless);
        menu = (MainMenuScreen) headless.screen();

        // The game screen closes its rate window, then its remove-ads window, then leaves.
        headless.step(0.1f).tap(text(menu.centerGroup, "T1-1")).step(0.5f);
        GameScreen play = (GameScreen) headless.screen();
        // Both windows are opened, the remove-ads window last; back closes the rate window first.
        play.getRateMe().display(true);
        play.removeAdsWindow.display(true);
        back(headless);
        assertFalse(play.getRateMe().isShown());
        back(headless);
        assertFalse(play.removeAdsWindow.isShown());
        // Closing the windows keeps the game screen current; only the third back leaves it.
        assertSame(play, headless.screen());
        back(headless);
        assertTrue(headless.screen() instanceof MainMenuScreen);

        game.setScreen(new GameCompleteScreen(game));
        back(headless);
        assertTrue(headless.screen() instanceof MainMenuScreen);
        game.setScreen(new CreditsScreen(game));
        back(headless);
        assertTrue(headless.screen() instanceof MainMenuScreen);
        // Every back after the menu's own exit changed screens without adding an exit.
        assertEquals(2, recorder.exits);
        headless.dispose();
    }

    @Test
    public void creditsScreenShowsItsTextsAndLinksAndGoesBackToTheMainMenu() {
        HeadlessGame headless = HeadlessGame.start();
        OrixoWormhole game = headless.game;
        headless.stepUntil(MainMenuScreen.class, 2);
        Recorder recorder = Recorder.install();
        game.setScreen(new CreditsScreen(game));
        headless.step(0.1f);
        Group root = headless.screen().stage.getRoot();
        for (MyBundle key : new MyBundle[]{MyBundle.CREDITS_LABEL, MyBundle.GAME_TITLE, MyBundle.DESIGNED_BY_LABEL,
                MyBundle.COMPANY_NAME_LABEL, MyBundle.SOUND_TRACK_NAME}) {
            assertNotNull(key.value, text(root, OrixoWormhole.myBundle.get(key.value)));
        }
        // The author line is one label: the preposition and the name joined with no separator.
        assertNotNull(text(root, OrixoWormhole.myBundle.get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value)
                + OrixoWormhole.myBundle.get(MyBundle.SOUND_TRACK_AUTHOR.value)));
        headless.tap(text(root, OrixoWormhole.myBundle.get(MyBundle.SUBSCRIBE_MAILING_LIST.value)));
        // Tapping the mailing-list text opens exactly one URI.
        assertEquals(1, recorder.uris.size());

        // The left arrow leads back to the main menu, as back does.
        headless.tap(button(root, RegionName.BUTTON_LEFT_ARROW));
        assertTrue(headless.screen() instanceof MainMenuScreen);
        headless.dispose();
    }
}
