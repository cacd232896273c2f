package com.miriro.orixoWormhole.stubs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.miriro.orixoWormhole.utils.listeners.FirebaseEventsListener;
import com.miriro.orixoWormhole.utils.services.FirebaseServices;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the Firebase remote config and analytics services, for both starts. The remote
 * config is read from the JSON file that the system property "game.remoteConfigFile" names (none:
 * every value is ""). Once the application runs it reports the config as fetched, and asks for the
 * advertise popup when the file sets "show_my_advertise_popup" to true. Analytics events are logged.
 */
public class LocalFirebaseServices implements FirebaseServices {
    public static final String CONFIG_FILE_PROPERTY = "game.remoteConfigFile";

    private final JsonValue config;
    private volatile boolean activated = false;
    private FirebaseEventsListener listener;

    public LocalFirebaseServices() {
        String file = System.getProperty(CONFIG_FILE_PROPERTY);
        JsonValue json = new JsonValue(JsonValue.ValueType.object);
        if (file != null) {
            try {
                json = new JsonReader().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                System.out.println("Remote config file could not be read: " + e.getMessage());
            }
        }
        config = json;
    }

    @Override
    public void setFirebaseEventsListener(FirebaseEventsListener firebaseEventsListener) {
        listener = firebaseEventsListener;
        // The game's callbacks post to Gdx.app, so they are sent once this game's application exists.
        Thread reporter = new Thread(() -> {
            for (int i = 0; i < 1200 && Gdx.app == null; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // The force notice comes first and the config counts as active only after its
            // callback ran on the render thread, so the popup is fetched once.
            if (config.getBoolean(NotificationDataKeys.SHOW_MY_ADVERTISE_POPUP.value, false)) {
                listener.onMyAdvertisePopupForceShow();
            }
            listener.onRemoteConfigFetchedAndActivated();
            Gdx.app.postRunnable(() -> activated = true);
        }, "remote-config");
        reporter.setDaemon(true);
        reporter.start();
    }

    @Override
    public boolean hasRemoteConfigFetchedAndActivated() {
        return activated;
    }

    @Override
    public String remoteConfigGetString(String key) {
        JsonValue value = config.get(key);
        if (value == null) return "";
        return value.isString() ? value.asString() : value.toJson(JsonWriter.OutputType.json);
    }

    @Override
    public void logSingleStringParamEvent(String event, String value) {
        Gdx.app.log("Analytics", event + " " + AnalyticsParams.GENERIC_VALUE.value + "=" + value);
    }

    @Override
    public void logLevelStart(String levelName) {
        Gdx.app.log("Analytics", "level_start " + levelName);
    }

    @Override
    public void logLevelComplete(String levelName) {
        Gdx.app.log("Analytics", "level_end " + levelName);
    }
}
