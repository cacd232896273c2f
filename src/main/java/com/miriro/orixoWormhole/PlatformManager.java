/*
 * Wraps Google Play Games sign-in, achievements, cloud saves and the in-app review prompt behind
 * the PlatformServices interface for one Activity. setup must run first, because it builds the
 * sign-in client that login, loginSilently and the achievements flow use, and it also starts
 * fetching review info. A sign-in completes either in the silent task callback or in
 * onActivityResult, which the hosting activity has to forward. Both paths go through onConnected,
 * which replaces the snapshots client when the account changes and then starts a cloud load. save
 * and triggerLoad open the same named snapshot; the load stores its bytes in saveData and sets the
 * first-load flags that the game polls.
 */
package com.miriro.orixoWormhole;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.wrappers.InstantApps;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.miriro.orixoWormhole.utils.GamePreferences;
import com.miriro.orixoWormhole.utils.listeners.PlatformEventsListener;
import com.miriro.orixoWormhole.utils.services.PlatformServices;

import java.io.IOException;
import java.util.Iterator;

public class PlatformManager implements PlatformServices {

    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    /**
     * Account from the latest successful sign-in. onDisconnected does not clear it, so isLoggedIn
     * also checks mSnapshotsClient and the last signed-in account.
     */
    private GoogleSignInAccount mSignedInAccount = null;

    private GoogleSignInClient mGoogleSignInClient = null;

    private Activity activity;

    /**
     * Set by onAccountChanged and set back to null by onDisconnected; isLoggedIn treats a non-null
     * value as being connected.
     */
    private SnapshotsClient mSnapshotsClient = null;

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;

    // Request code used to sign in and then show achievements.
    private static final int RC_SHOW_ACHIEVEMENTS = 9002;

    // Request code used to open the achievements view.
    private static final int RC_ACHIEVEMENTS_RESULT = 9003;

    /**
     * Bytes of the last snapshot read by triggerLoad; null until a load succeeds.
     */
    private byte[] saveData;

    /**
     * Snapshot name shared by save and triggerLoad, so both read and write the same cloud slot.
     */
    private String currentSaveName = "saveGame";

    /**
     * Anchor for Play Games popups after an interactive sign-in; the silent path uses the
     * activity's content view instead.
     */
    private View gameView;

    private PlatformEventsListener platformEventsListener;

    /**
     * finishedFirstLoad is set when triggerLoad reads data, failedFirstLoad when any load step
     * fails, and failedInitialLogin when the interactive sign-in returns an error; none of them is
     * set back to false here.
     */
    private boolean finishedFirstLoad = false, failedFirstLoad = false, failedInitialLogin = false;

    private ReviewManager reviewManager;

    private ReviewInfo reviewInfo;

    /**
     * Set on the first failed review-info request, so a later failure stops retrying.
     */
    private boolean reviewInfoRetried;

    public PlatformManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity must forward its results here. Only the two sign-in request codes are handled;
     * other codes, such as RC_ACHIEVEMENTS_RESULT, are only logged. On success popups are anchored
     * to gameView, the listener is told, and RC_SHOW_ACHIEVEMENTS goes on to the achievements
     * screen. On failure the status code and message go to the listener and to a dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOGGER.log("GPGS", String.format("On activity result (requestCode, resultCode, intent): (%s, %s, %s)\n", requestCode, resultCode, intent));
        if (requestCode == RC_SIGN_IN || requestCode == RC_SHOW_ACHIEVEMENTS) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            if (result != null && result.isSuccess()) {
                // The signed in account is stored in the result.
                onConnected(result.getSignInAccount());
                // onConnected has just stored the account, so these clients belong to the new
                // sign-in.
                Games.getGamesClient(activity, mSignedInAccount).setViewForPopups(gameView);
                Games.getGamesClient(activity, mSignedInAccount).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                if (platformEventsListener != null) {
                    platformEventsListener.onSucceededToLogIn();
                }
                if (requestCode == RC_SHOW_ACHIEVEMENTS) {
                    showAchievements();
                }
            }
            else {
                // A null result yields code -1, and the message then falls back to the localized
                // generic sign-in error.
                int errorCode = (result == null) ? -1 : result.getStatus().getStatusCode();
                String message = result == null ? null : result.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                    message = activity.getString(R.string.signin_other_error);
                }
                if (platformEventsListener != null) {
                    platformEventsListener.onFailedToLogIn(errorCode, message);
                }

                new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
                // Makes failedFirstLoad() report true, so the game can stop waiting for cloud
                // data.
                failedInitialLogin = true;

                onDisconnected();
            }
        }
    }

    /**
     * Must run before login, loginSilently or showAchievementsView, which dereference
     * mGoogleSignInClient. The options add the Drive app-folder scope to the games sign-in, which
     * saved-game snapshots need.
     */
    public void setup() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER).build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
        reviewManager = ReviewManagerFactory.create(activity);
        fetchReviewInfo();
    }

    /**
     * Caches ReviewInfo asynchronously for tryToRequestReview; on failure it calls itself one more
     * time, guarded by reviewInfoRetried.
     */
    private void fetchReviewInfo() {
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();

        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                LOGGER.log("GPGS", "Successfully created review info.");
                reviewInfo = task.getResult();
            } else {
                LOGGER.error("GPGS", "There was an error creating review info.");
                if (reviewInfoRetried) {
                    return;
                }

                reviewInfoRetried = true;
                fetchReviewInfo();
            }
        });
    }

    /**
     * Launches the review flow only if review info has already been fetched, and otherwise does
     * nothing. It returns true in both cases and ignores the outcome of the flow.
     */
    public boolean tryToRequestReview() {
        ReviewInfo info = reviewInfo;
        if (info != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(activity, info);
            flow.addOnCompleteListener(task -> {
                return;
            });
        }
        return true;
    }

    /**
     * Tries to sign in without any UI; the listener is bound to the activity. On failure it clears
     * the snapshots client and falls back to the interactive login, whose result arrives in
     * onActivityResult.
     */
    public void loginSilently() {
        com.google.android.gms.tasks.Task<GoogleSignInAccount> signInTask = mGoogleSignInClient.silentSignIn();
        signInTask.addOnCompleteListener(activity, task -> {
            if (task.isSuccessful()) {
                // Continue with sign-in
                onConnected(task.getResult());

                // Show Play Games popups on top of the content view
                GamesClient gamesClient = Games.getGamesClient(activity, mSignedInAccount);

                // android.R.id.content is the root of the activity's layout, so popups appear over
                // whatever view the game is using.
                View view = activity.findViewById(android.R.id.content);
                gamesClient.setViewForPopups(view);
                gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            } else {
                // Disconnect from the Play Games APIs
                onDisconnected();

                // Fall back to the interactive sign-in flow
                login();
            }
        });
    }

    public void login() {
        // start the sign-in flow
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Requires all three: a snapshots client (cleared on disconnect), a stored account, and a last
     * signed-in account reported by Google Sign-In.
     */
    public boolean isLoggedIn() {
        return mSnapshotsClient != null && mSignedInAccount != null && GoogleSignIn.getLastSignedInAccount(this.activity) != null;
    }

    /**
     * True if either the interactive sign-in or the cloud load failed, which lets the game stop
     * waiting for finishedFirstLoad.
     */
    public boolean failedFirstLoad() {
        return failedInitialLogin || failedFirstLoad;
    }

    /**
     * Does nothing before setup. Once sign-out completes, the connection state and the listener
     * are updated whether or not it succeeded.
     */
    public void logout() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(activity, task -> {
                if (task.isSuccessful()) {
                    LOGGER.log("GPGS", "Logging out successful.");
                }
                else {
                    LOGGER.log("GPGS", "Logging out failed.");
                }
                onDisconnected();

                if (platformEventsListener != null) {
                    platformEventsListener.onLoggedOut();
                }
            });
        }
    }

    /**
     * Accounts are compared by reference, so a new but equal account object still rebuilds the
     * snapshots client. A cloud load starts on every connection, including repeated ones.
     */
    private void onConnected(GoogleSignInAccount account) {
        LOGGER.log("GPGS", "Connected to Google APIs.");
        if (mSignedInAccount != account) {

            mSignedInAccount = account;

            // update the clients
            onAccountChanged(account);
        }
        triggerLoad();
    }

    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
        LOGGER.log("GPGS", "Sign in successful, account changed.");
        mSnapshotsClient = Games.getSnapshotsClient(activity, googleSignInAccount);
    }

    private void onDisconnected() {
        LOGGER.log("GPGS", "Disconnected from google APIs.");
        mSnapshotsClient = null;
    }

    public void setPlatformEventsListener(PlatformEventsListener platformEventsListener) {
        LOGGER.log("GPGS", "Set platform events listener to: " + platformEventsListener);
        this.platformEventsListener = platformEventsListener;
    }

    /**
     * When not signed in the call is only logged. Otherwise Properties maps the enum to a Play
     * Games achievement id, and that achievement's steps are set to the given value.
     */
    public void setStepsAchievement(AchievementName identifier, int steps) {
        if (isLoggedIn()) {
            LOGGER.log("GPGS", String.format("Reporting achievement [%s] with steps [%s]", identifier, steps));
            String id = Properties.achievementIdentifierResolver(identifier);

            AchievementsClient achievementsClient = Games.getAchievementsClient(activity, mSignedInAccount);
            achievementsClient.setSteps(id, steps);
        }
        else {
            LOGGER.log("GPGS", "Cannot report achievement, user is not logged in.");
        }
    }

    /**
     * Reports the entries in map order through setStepsAchievement, so the login check runs once
     * per entry.
     */
    public void setStepsAchievements(ArrayMap<AchievementName, Integer> achievements) {
        Iterator<ObjectMap.Entry<AchievementName, Integer>> i = achievements.entries().iterator();

        while (i.hasNext()) {
            ObjectMap.Entry<AchievementName, Integer> entry = i.next();
            setStepsAchievement(entry.key, entry.value);
        }
    }

    public void showAchievementsView() {
        if (!isLoggedIn()) {
            // if not logged in, try to login,
            // then come back to UI and show
            // achievement UI
            loginAndShowAchievements();
        } else {
            // logged in already
            showAchievements();
        }
    }

    /**
     * Uses RC_SHOW_ACHIEVEMENTS so that onActivityResult opens the achievements screen after the
     * sign-in succeeds.
     */
    private void loginAndShowAchievements() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SHOW_ACHIEVEMENTS);
    }

    private void showAchievements() {
        // show achievements view
        Games.getAchievementsClient(activity, mSignedInAccount)
                .getAchievementsIntent()
                .addOnSuccessListener(intent -> activity.startActivityForResult(intent, RC_ACHIEVEMENTS_RESULT))
                .addOnFailureListener(e -> {
                    // Failures are matched on their message text. Only a "must be signed in" error
                    // leads to a logout and a new interactive sign-in that comes back to this
                    // screen; other errors are dropped.
                    if (e.getMessage() == null) {
                        return; // We got an unknown error
                    } else if (e.getMessage().contains("The user must be signed in")) {
                        logout();
                        loginAndShowAchievements();
                    }
                });
    }

    /**
     * Merges data into the stored snapshot rather than overwriting it: the snapshot is opened, its
     * current bytes are combined with data through GamePreferences.mergeBytes, and the result is
     * committed. Nothing happens when not logged in.
     */
    public void save(byte[] data) {
        if (isLoggedIn()) {
            LOGGER.log("GPGS", "Starting cloud saving process.");
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, mSignedInAccount);
            LOGGER.log("GPGS", String.format("Looking for snapshot [%s]\n", currentSaveName));

            // Passing true creates the snapshot if it does not exist, so a first save also works
            // on an account with no save yet.
            com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>> openingTask = snapshotsClient.open(currentSaveName, true, 3);

            openingTask.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict = task.getResult();

                    if (dataOrConflict == null) {
                        LOGGER.log("GPGS", "Snapshot opening task result is empty. Cannot proceed.");
                    } else {
                        Snapshot snapshot = null;
                        try {
                            if (dataOrConflict.isConflict()) {
                                SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
                                // The conflict is not resolved through the API; the conflicting
                                // snapshot is read and written directly.
                                snapshot = conflict.getConflictingSnapshot();
                            }
                            else {
                                snapshot = dataOrConflict.getData();
                            }

                            if (snapshot == null) {
                                LOGGER.log("GPGS", "Retrieved snapshot is null");
                            }
                            else {
                                byte[] snapshotContents = snapshot.getSnapshotContents().readFully();

                                byte[] mergedData = GamePreferences.mergeBytes(snapshotContents, data);
                                LOGGER.log("GPGS", "Snapshot found, writing to it.");
                                // writeSnapshot commits and closes the snapshot, so this path
                                // needs no separate discard.
                                com.google.android.gms.tasks.Task<SnapshotMetadata> writeTask = writeSnapshot(snapshot, mergedData, "gameSave");

                                writeTask.addOnCompleteListener(task1 -> {
                                    if (task1.isSuccessful()) {
                                        LOGGER.log("GPGS", "Snapshot written successfully to cloud.");
                                    }
                                    else {
                                        LOGGER.log("GPGS", "Error writing snapshot to cloud. " + task1.getException());
                                    }
                                });
                            }
                        } catch(NullPointerException | IOException e) {
                            LOGGER.log("GPGS", "Error while reading snapshot content: " + e.getMessage());
                            // Left open, the snapshot would make later opens of it fail.
                            if (snapshot != null) {
                                SnapshotCoordinator.getInstance().discardAndClose(snapshotsClient, snapshot);
                            }
                        }
                    }
                }
                else {
                    LOGGER.log("GPGS", "Opening task during save is unsuccessful: " + task.getException());
                }
            });
        }
        else {
            LOGGER.log("GPGS", "User is not logged in, cannot save to cloud.");
        }
    }

    /**
     * Replaces the snapshot's contents with data, sets desc as its description and commits.
     * Committing also closes the snapshot, so callers must not use it afterwards.
     */
    private com.google.android.gms.tasks.Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data, String desc) {
        // Set the data payload for the snapshot
        snapshot.getSnapshotContents().writeBytes(data);

        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription(desc)
                .build();

        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, mSignedInAccount);

        // Commit the operation
        return snapshotsClient.commitAndClose(snapshot, metadataChange);
    }

    /**
     * Returns null until triggerLoad has read a snapshot; callers should first check
     * finishedFirstLoad() or failedFirstLoad().
     */
    public byte[] getLoadedData() {
        return saveData;
    }

    /**
     * Read-only counterpart of save: it opens the same snapshot, copies its bytes into saveData
     * and then discards and closes it, leaving the cloud copy unchanged. Every failure path sets
     * failedFirstLoad; when not logged in, no flag changes.
     */
    public void triggerLoad() {
        if (isLoggedIn()) {
            LOGGER.log("GPGS", "Starting cloud loading process.");
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(activity, mSignedInAccount);
            LOGGER.log("GPGS", String.format("Looking for snapshot [%s]\n", currentSaveName));

            com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>> openingTask = snapshotsClient.open(currentSaveName, true, 3);

            openingTask.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict = task.getResult();

                    if (dataOrConflict == null) {
                        LOGGER.log("GPGS", "Snapshot opening task result is empty. Cannot proceed.");
                        failedFirstLoad = true;
                    } else {
                        Snapshot snapshot = null;
                        try {
                            if (dataOrConflict.isConflict()) {
                                SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
                                snapshot = conflict.getConflictingSnapshot();
                            }
                            else {
                                snapshot = dataOrConflict.getData();
                            }

                            if (snapshot == null) {
                                LOGGER.log("GPGS", "Retrieved snapshot is null");
                                failedFirstLoad = true;
                            }
                            else {
                                LOGGER.log("GPGS", "Snapshot found, loading from it.");
                                saveData = snapshot.getSnapshotContents().readFully();
                                finishedFirstLoad = true;
                                LOGGER.log("GPGS", "Data loaded.");
                                LOGGER.log("GPGS", "Discarding snapshot and closing.");
                                // Discarding releases the snapshot without committing it, so a
                                // load never writes to the cloud; a failed discard is only logged.
                                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
                                        .addOnFailureListener(e -> LOGGER.log("GPGS", "There was a problem discarding the snapshot!"));
                            }
                        } catch(IOException | NullPointerException e) {
                            LOGGER.log("GPGS", "Error while reading snapshot content: " + e.getMessage());
                            failedFirstLoad = true;
                            if (snapshot != null) {
                                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot);
                            }
                        }
                    }
                }
                else {
                    LOGGER.log("GPGS", "Opening task during load is unsuccessful: " + task.getException());
                    failedFirstLoad = true;
                }
            });
        }
    }

    public boolean finishedFirstLoad() {
        return finishedFirstLoad;
    }

    /**
     * True when the activity runs as a Google Play Instant app.
     */
    public boolean isInstant() {
        return InstantApps.isInstantApp(activity);
    }

    /**
     * Must be set before an interactive sign-in completes if popups are to attach to the game
     * view.
     */
    public void setGameView(View gameView) {
        this.gameView = gameView;
    }
}
