/*
 * Collects what the game sends to the device and finds actors for the tests that drive screens.
 * install() swaps in three objects: a logger on the current Gdx.app, a Gdx.net proxy that records
 * the URIs it is asked to open, and a Gdx.app proxy that counts exit calls, reports the desktop
 * type and passes every other call to the previous application. It has to be called after
 * HeadlessGame.start(), because it wraps whatever Gdx.app is at that moment. find() and its
 * helpers search a stage depth-first for the first matching actor.
 */
package com.miriro.orixoWormhole;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.miriro.orixoWormhole.utils.Assets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Test helper: records what the game asks of the device (URIs opened through a Gdx.net that never
 * goes online, "Analytics" log lines, exits; the application reports the desktop type), and finds
 * actors in a screen's stage.
 */
public class Recorder {
    public final List<String> uris = new ArrayList<>();
    public final List<String> analytics = new ArrayList<>();
    /** Every log line, as "tag: message". */
    public final List<String> logs = new ArrayList<>();
    public int exits;

    public static Recorder install() {
        Recorder recorder = new Recorder();
        Application app = Gdx.app;
        // The logger goes onto the original application before Gdx.app is replaced; the proxy
        // forwards later logging calls to it.
        app.setApplicationLogger(new HeadlessApplicationLogger() {
            @Override
            public void log(String tag, String message) {
                if (tag.equals("Analytics")) recorder.analytics.add(message);
                recorder.logs.add(tag + ": " + message);
                // Lines are still printed after they are recorded.
                super.log(tag, message);
            }
        });
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class[]{Net.class}, (proxy, method, args) -> {
            if (method.getName().equals("openURI")) recorder.uris.add((String) args[0]);
            // Every boolean method, openURI included, reports success; all other methods return
            // null.
            return method.getReturnType() == boolean.class ? true : null;
        });
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class}, (proxy, method, args) -> {
            // exit is counted and not forwarded, so the headless application keeps running for the
            // rest of the test.
            if (method.getName().equals("exit")) recorder.exits++;
            else if (method.getName().equals("getType")) return Application.ApplicationType.Desktop;
            else try {
                return method.invoke(app, args);
            } catch (InvocationTargetException e) {
                // Unwrapping the reflective wrapper lets callers see the exception the real
                // application threw.
                throw e.getCause();
            }
            return null;
        });
        return recorder;
    }

    public static void back(HeadlessGame headless) {
        // Only a key-down is sent, straight to the screen's multiplexer.
        headless.screen().multiplexer.keyDown(Input.Keys.BACK);
    }

    /**
     * Depth-first and pre-order: a group is tested before its children, and the first match in
     * child order wins.
     */
    public static Actor find(Group root, Predicate<Actor> test) {
        for (Actor actor : root.getChildren()) {
            if (test.test(actor)) return actor;
            if (actor instanceof Group) {
                Actor found = find((Group) actor, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The image button drawn with the atlas region of that name. */
    public static Actor button(Group root, Assets.RegionName region) {
        // Matches on the atlas region's name equal to region.value; the region inside the drawable
        // is cast to AtlasRegion.
        return find(root, a -> a instanceof ImageButton && ((ImageButton) a).getStyle().imageUp instanceof TextureRegionDrawable
                && ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((ImageButton) a).getStyle().imageUp).getRegion()).name.equals(region.value));
    }

    /** The text button or label showing that text. */
    public static Actor text(Group root, String text) {
        // A TextButton is matched on its text; any other actor matches only if it is a Label with
        // that exact text.
        return find(root, a -> a instanceof TextButton ? ((TextButton) a).getText().toString().equals(text)
                : a instanceof Label && ((Label) a).getText().toString().equals(text));
    }
}
