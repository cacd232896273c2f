package com.miriro.orixoWormhole;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.miriro.orixoWormhole.desktop.DesktopLauncher;
import com.miriro.orixoWormhole.screens.BaseScreen;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Test helper: the game as DesktopLauncher creates it, on the headless backend with a 1080x1620
 * screen, a GL that does nothing, fresh preferences, and frames stepped by the test itself.
 */
public class HeadlessGame {
    public static final float FRAME = 1 / 60f;

    public final OrixoWormhole game;
    private final HeadlessApplication app;

    private static class FixedGraphics extends MockGraphics {
        @Override public int getWidth() { return 1080; }
        @Override public int getHeight() { return 1620; }
        @Override public int getBackBufferWidth() { return 1080; }
        @Override public int getBackBufferHeight() { return 1620; }
        @Override public float getDeltaTime() { return FRAME; }
    }

    private HeadlessGame(String preferencesDirectory) {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        config.preferencesDirectory = preferencesDirectory;
        // The application only provides Gdx.*; the test thread creates and renders the game.
        app = new HeadlessApplication(new ApplicationAdapter() {}, config);
        Gdx.graphics = new FixedGraphics();
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv")) {
                        ((IntBuffer) args[2]).put(0, 1);
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return method.getName().startsWith("glGen") || method.getName().startsWith("glCreate") ? 1 : 0;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0f;
                    if (type == String.class) return "";
                    return null;
                });
        game = DesktopLauncher.createGame();
        game.create();
        game.resize(1080, 1620);
    }

    /** A game on a new, empty profile. */
    public static HeadlessGame start() {
        try {
            Path directory = Files.createTempDirectory("prefs");
            directory.toFile().deleteOnExit();
            return start(directory);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A game on the profile kept in the given folder, as after a restart. */
    public static HeadlessGame start(Path preferencesDirectory) {
        Path home = Paths.get(System.getProperty("user.home")).toAbsolutePath();
        return new HeadlessGame(home.relativize(preferencesDirectory.toAbsolutePath()) + File.separator);
    }

    /** Runs frames, with the posted runnables first as the backend does, for the given seconds. */
    public HeadlessGame step(float seconds) {
        for (float t = 0; t < seconds; t += FRAME) {
            app.executeRunnables();
            game.render();
        }
        return this;
    }

    /** Runs frames until the screen is of the given type, for at most the given seconds. */
    public <T> T stepUntil(Class<T> screenType, float maxSeconds) {
        for (float t = 0; t < maxSeconds && !screenType.isInstance(game.getScreen()); t += FRAME) step(FRAME);
        return screenType.cast(game.getScreen());
    }

    public BaseScreen screen() {
        return (BaseScreen) game.getScreen();
    }

    private Vector2 toScreen(Actor actor, float x, float y) {
        return screen().stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
    }

    /** Presses and releases the first pointer on the actor's centre, through the screen's input. */
    public HeadlessGame tap(Actor actor) {
        return drag(actor, actor, 0);
    }

    /** Presses on the centre of one actor, drags to the centre of another, and releases there. */
    public HeadlessGame drag(Actor from, Actor to, int pointer) {
        InputProcessor input = screen().multiplexer;
        Vector2 start = toScreen(from, from.getWidth() / 2, from.getHeight() / 2);
        Vector2 end = toScreen(to, to.getWidth() / 2, to.getHeight() / 2);
        input.touchDown((int) start.x, (int) start.y, pointer, 0);
        for (int i = 1; i <= 4; i++) {
            input.touchDragged((int) (start.x + (end.x - start.x) * i / 4), (int) (start.y + (end.y - start.y) * i / 4), pointer);
        }
        input.touchUp((int) end.x, (int) end.y, pointer, 0);
        return this;
    }

    public void dispose() {
        app.exit();
    }
}
