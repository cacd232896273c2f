/*
 * Shows a splash while it waits for the cloud save load and the IAP manager's install attempt to
 * finish. On each rendered frame it adds the frame time and checks both conditions. Once both are
 * ready, or once the time limit is passed, it opens the main menu with a fade-in and disposes
 * itself. The group initializers are empty, and input is disabled for the whole splash.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.miriro.orixoWormhole.OrixoWormhole;

@SuppressWarnings("ConstantConditions")
public class SplashScreen extends BaseScreen
{
    /**
    **************************     FIELDS      **************************
     **/

    final String TAG = SplashScreen.class.getSimpleName();

    // Time elapsed during the splash screen.
    private float elapsedTime = 0;

    /**
     * These flags are set in tryToSwitchToMainMenuScreen and are never reset, so each one stays
     * true after its first success.
     */
    private boolean cloudSavingReady = false, iapReady = false;

    /**
    ************************** INITIALIZER AND DISPOSER  **************************
     **/

    /**
     * Constructor.
     *
     * @param GAME The main Game object.
     */
    public SplashScreen(OrixoWormhole GAME)
    {
        super(GAME);

        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();

        disableInputs();
    }

    /**
     * Switches to MainMenuScreen once cloud saving and the IAPManager are ready,
     * or once the maximum wait time has passed.
     */
    private void tryToSwitchToMainMenuScreen()
    {
        // Wait for the cloud save to load, unless the user signed out explicitly.
        if(OrixoWormhole.isCloudSavingEnabled() &&
                !GAME.preferences.isUserSignedOutExplicitly())
        {
            Gdx.app.log(TAG, "Waiting for cloud to finish loading or for silent login to fail. Elapsed time : " +  elapsedTime);

            // A failed first load counts as ready just like a successful one. In both cases the
            // loaded data is handed to the preferences and, on Android, purchases are restored.
            if(GAME.platformServices.finishedFirstLoad() || GAME.platformServices.failedFirstLoad())
            {
                cloudSavingReady = true;
                // Load preferences from platform services.
                GAME.preferences.loadPreferencesFromBytes(GAME.platformServices.getLoadedData());
                // Restore IAPs on Android.
                if(Gdx.app.getType().equals(Application.ApplicationType.Android))
                    GAME.iapManager.getPurchaseManager().purchaseRestore();
            }
        }
        else
        {
            // When cloud saving is off, or the user signed out on purpose, there is no cloud load
            // to wait for.
            cloudSavingReady = true;
        }

        // The IAP manager only has to have tried to install, whether or not the install succeeded.
        if(GAME.iapManager.didTryToInstall())
            iapReady = true;
        else
            Gdx.app.log(TAG, "Waiting for IAPManager to install. Elapsed time : " + elapsedTime);


        // The comparison is strict. For example, with a 10-second limit the switch happens on the
        // first frame whose total passes 10, even if neither flag is set yet.
        if((cloudSavingReady && iapReady) || elapsedTime > OrixoWormhole.MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS)
        {
            if(elapsedTime > OrixoWormhole.MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS)
                Gdx.app.log(TAG, "Elapsed time longer then max allowed load time: "
                        + elapsedTime + " > " + OrixoWormhole.MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS);

            Gdx.app.log(TAG, "Switching to main menu screen.");
            // The menu is built with fade-in enabled, so it appears gradually after the splash.
            GAME.setScreen(new MainMenuScreen(GAME, true));
            dispose();
        }
    }

    public void initializeTopGroup()
    {
    }

    public void initializeMiddleGroup()
    {
    }

    public void initializeBottomGroup()
    {
    }

    /**
     ************************** INHERITED METHODS **************************
     **/

    @Override
    public void resize(int width, int height)
    {
    }

    @Override
    public void backAction()
    {
        Gdx.app.exit();
    }

    @Override
    public void render(float delta)
    {
        super.render(delta);
        // Time is added before the readiness check, so the first check already counts the first
        // frame's delta.
        elapsedTime += delta;
        tryToSwitchToMainMenuScreen();
    }

    @Override
    public void show()
    {
        super.show();
    }

    @Override
    public void hide()
    {
        super.hide();
    }

    @Override
    public void pause()
    {
        super.pause();
    }

    @Override
    public void resume()
    {
        super.resume();
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }
}
