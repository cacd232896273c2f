/*
 * Builds the store screen: a header with a back button, a hint-balance summary, buttons to watch a
 * rewarded ad for 8 hints, buy unlimited hints, buy ad removal and restore purchases, and a footer
 * line for status messages. Clicks hand work to the purchase manager or the ad service. Results
 * come back through the handlePurchase/handleRestore overrides and the reward listener, which
 * re-enable input, refresh the hint label and call updateStoreState. That method reads the
 * ownership flags from GAME.preferences and disables buttons to match. All widgets must exist
 * before updateStoreState or any message method runs, which is why the constructor calls the three
 * initialize methods first.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.enums.StoreIdentifier;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.Utils;
import com.miriro.orixoWormhole.utils.listeners.ConsentEventListener;
import com.miriro.orixoWormhole.utils.listeners.RewardedAdEventListener;
import com.miriro.orixoWormhole.utils.services.GoogleAdsServices;

/**
 * The screen is its own Net.HttpResponseListener, used only for the connectivity probe sent by
 * checkIfInternetConnection.
 */
public class StoreScreen extends BaseScreen implements Net.HttpResponseListener {

    /*
       DECLARATIONS
     */

    // Labels
    public final String TITLE = OrixoWormhole.myBundle.get(MyBundle.STORE_LABEL.value);
    /**
     * These localized texts are looked up once, when the screen is constructed, and reused for
     * every footer message.
     */
    public final String NOTHING_TO_RESTORE = OrixoWormhole.myBundle.get(MyBundle.NOTHING_TO_RESTORE.value);
    public final String RESTORE_SUCCESSFUL = OrixoWormhole.myBundle.get(MyBundle.RESTORE_SUCCESSFUL.value);
    public final String TRANSACTION_FAILED = OrixoWormhole.myBundle.get(MyBundle.TRANSACTION_FAILED.value);
    public final String TRANSACTION_CANCELED = OrixoWormhole.myBundle.get(MyBundle.TRANSACTION_CANCELED.value);
    public final String HINTS_ADDED_TO_BALANCE = OrixoWormhole.myBundle.get(MyBundle.HINTS_ADDED_TO_BALANCE.value);
    public final String VIDEO_IS_LOADING = OrixoWormhole.myBundle.get(MyBundle.VIDEO_IS_LOADING.value);
    public final String PROCESSING = OrixoWormhole.myBundle.get(MyBundle.PROCESSING.value);

    // Widgets
    ImageButton backButton;
    Label title;
    Label summaryTextPart1;
    Label summaryTextPart2;
    Image bulb;
    TextButton watchAdsButton;
    TextButton unlimitedHintsButton;
    TextButton removeAdsButton;
    TextButton restorePurchaseButton;
    /**
     * One shared footer label; every status message below rewrites it, so a newer message always
     * replaces the one before.
     */
    Label bottomGroupInfoMessage;

    // Variables
    private boolean failedToLoadItemsInformation = false;
    /**
     * Set to true in initializeMiddleGroup when either price could not be read; updateStoreState
     * then disables both paid-item buttons.
     */
    BaseScreen goBackTo;

    /*
       CONSTRUCTOR
     */

    public StoreScreen(OrixoWormhole game, BaseScreen screenToGoBackTo) {
        super(game);
        // May be null; backAction then falls back to a new MainMenuScreen.
        goBackTo = screenToGoBackTo;
        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();

        // Runs after the widgets exist because it disables buttons. Not silent, so a fully owned
        // store or a failed price load shows its persistent notice on opening.
        updateStoreState(false);
    }

    /*
       WIDGETS INITIALIZATION
     */

    public void initializeTopGroup() {
        // title
        Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
        titleLabelStyle.font = GAME.mediumFont;
        titleLabelStyle.fontColor = Utils.WHITE;

        title = new Label(TITLE, titleLabelStyle);
        // Centers the title inside topMenuGroup on both axes using the label's preferred size.
        title.setPosition((topMenuGroup.getWidth() - title.getWidth()) / 2, (topMenuGroup.getHeight() - title.getHeight()) / 2);

        // back button
        TextureRegionDrawable backButtonTexture = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_LEFT_ARROW.value));
        // The pressed state uses a tinted copy of the same arrow region.
        backButton = new ImageButton(backButtonTexture, backButtonTexture.tint(Utils.OPACITY_60));
        backButton.setSize(100, 100);
        // Vertically centers the 100x100 button on the title. For example, a title at y 20 with
        // height 60 gives 20 + (60 - 100) / 2 = 0.
        backButton.setPosition(72, title.getY() + (title.getHeight() - backButton.getHeight()) / 2);

        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playSoundClick();
                backAction();
            }
        });


        topMenuGroup.addActor(title);
        topMenuGroup.addActor(backButton);
    }

    private void initializeMiddleGroup() {

        int hintsNumber = GAME.preferences.getNumberOfHints();
        boolean unlimitedHintsActivated = GAME.preferences.isUnlimitedHintsActivated();

        // you have xx hints
        Label.LabelStyle hintsSummaryLabelStyle = new Label.LabelStyle();
        hintsSummaryLabelStyle.font = GAME.smallFont;
        hintsSummaryLabelStyle.fontColor = Utils.WHITE;

        summaryTextPart1 = new Label(OrixoWormhole.myBundle.get(MyBundle.YOU_HAVE.value), hintsSummaryLabelStyle);
        summaryTextPart1.setAlignment(Align.center);
        // Shows the infinity sign instead of a count once unlimited hints are active;
        // refreshHintCountDisplay rebuilds the same text later.
        summaryTextPart2 = new Label(
            (unlimitedHintsActivated ? "\u221E" : hintsNumber) + " " +
                OrixoWormhole.myBundle.get(MyBundle.HINTS.value),
            hintsSummaryLabelStyle
        );
        summaryTextPart2.setAlignment(Align.center);

        // bulb image
        bulb = new Image(
            new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_HINT.value)),
            Scaling.none
        );
        // The bulb is decoration only, so it must not catch touches meant for the rows.
        bulb.setTouchable(Touchable.disabled);

        // all other buttons
        TextureRegionDrawable buttonTexture = new TextureRegionDrawable(new TextureRegion(GAME.assets.storeButtonTexture));

        // store items prices
        String unlimitedHintsPrice = GAME.iapManager.getPurchaseManager().getInformation(StoreIdentifier.UNLIMITED_HINTS.value).getLocalPricing() + " " +
            GAME.iapManager.getPurchaseManager().getInformation(StoreIdentifier.UNLIMITED_HINTS.value).getPriceCurrencyCode();
        // Concatenating a null reference in Java yields the text "null", so a price or currency
        // code the purchase manager could not supply shows up in the check below.
        String noAdsPrice = GAME.iapManager.getPurchaseManager().getInformation(StoreIdentifier.NO_ADS.value).getLocalPricing() + " " +
            GAME.iapManager.getPurchaseManager().getInformation(StoreIdentifier.NO_ADS.value).getPriceCurrencyCode();

        // Example: a missing local price gives "null EUR", which contains "null", so both prices
        // become "N/A" and the flag disables both purchase buttons.
        if (unlimitedHintsPrice.contains("null") || noAdsPrice.contains("null")) {
            failedToLoadItemsInformation = true;
            unlimitedHintsPrice = "N/A";
            noAdsPrice = "N/A";
        }

        // watch ads button
        TextButton.TextButtonStyle watchAdsButtonStyle = new TextButton.TextButtonStyle();
        watchAdsButtonStyle.font = GAME.smallFont;
        watchAdsButtonStyle.fontColor = Utils.WHITE;
        watchAdsButtonStyle.up = buttonTexture;
        watchAdsButtonStyle.down = buttonTexture.tint(Utils.OPACITY_60);
        watchAdsButtonStyle.downFontColor = Utils.OPACITY_60;
        watchAdsButtonStyle.disabled = buttonTexture.tint(Utils.DARKEN_40);
        watchAdsButtonStyle.disabledFontColor = Utils.DARKEN_40;

        // The "8" in this label must match the 8 hints granted in showReward8HintsDialog; change
        // both together. 920 is the width passed for laying out the two texts.
        watchAdsButton = new TextButton(generateTextWithSpacing("8 " + OrixoWormhole.myBundle.get(MyBundle.HINTS.value), OrixoWormhole.myBundle.get(MyBundle.WATCH_AD.value), 920, GAME.smallFont), watchAdsButtonStyle);

        // unlimited hints button
        TextButton.TextButtonStyle unlimitedHintsButtonStyle = new TextButton.TextButtonStyle();
        unlimitedHintsButtonStyle.font = GAME.smallFont;
        unlimitedHintsButtonStyle.fontColor = Utils.WHITE;
        unlimitedHintsButtonStyle.up = buttonTexture;
        unlimitedHintsButtonStyle.down = buttonTexture.tint(Utils.OPACITY_60);
        unlimitedHintsButtonStyle.downFontColor = Utils.OPACITY_60;
        unlimitedHintsButtonStyle.disabled = buttonTexture.tint(Utils.DARKEN_40);
        unlimitedHintsButtonStyle.disabledFontColor = Utils.DARKEN_40;

        unlimitedHintsButton = new TextButton(generateTextWithSpacing(OrixoWormhole.myBundle.get(MyBundle.UNLIMITED_HINTS.value), unlimitedHintsPrice, 920, GAME.smallFont), unlimitedHintsButtonStyle);

        // remove ads button
        TextButton.TextButtonStyle removeAdsButtonStyle = new TextButton.TextButtonStyle();
        removeAdsButtonStyle.font = GAME.smallFont;
        removeAdsButtonStyle.fontColor = Utils.WHITE;
        removeAdsButtonStyle.up = buttonTexture;
        removeAdsButtonStyle.down = buttonTexture.tint(Utils.OPACITY_60);
        removeAdsButtonStyle.downFontColor = Utils.OPACITY_60;
        removeAdsButtonStyle.disabled = buttonTexture.tint(Utils.DARKEN_40);
        removeAdsButtonStyle.disabledFontColor = Utils.DARKEN_40;

        removeAdsButton = new TextButton(generateTextWithSpacing(OrixoWormhole.myBundle.get(MyBundle.NO_AD.value) + " ", noAdsPrice, 920, GAME.smallFont), removeAdsButtonStyle);

        // restore button
        TextButton.TextButtonStyle restorePurchaseStyle = new TextButton.TextButtonStyle();
        restorePurchaseStyle.font = GAME.smallFont;
        restorePurchaseStyle.fontColor = Utils.WHITE;
        restorePurchaseStyle.up = buttonTexture;
        restorePurchaseStyle.down = buttonTexture.tint(Utils.OPACITY_60);
        restorePurchaseStyle.downFontColor = Utils.OPACITY_60;
        restorePurchaseStyle.disabled = buttonTexture.tint(Utils.DARKEN_40);
        restorePurchaseStyle.disabledFontColor = Utils.DARKEN_40;

        restorePurchaseButton = new TextButton(OrixoWormhole.myBundle.get(MyBundle.RESTORE_PURCHASE.value), restorePurchaseStyle);
        // The actor color tints the whole button, so the restore row is drawn in scarlet over the
        // shared store texture.
        restorePurchaseButton.setColor(Color.SCARLET);

        // group everything
        Table summaryTable = new Table();
        Table storeTable = new Table();

        // top of the list, summary
        summaryTable.align(Align.center);
        summaryTable.add(summaryTextPart1).pad(40, 30, 20, 30);
        summaryTable.add(bulb);
        summaryTable.add(summaryTextPart2).pad(40, 30, 20, 30);
        // The summary row goes first, with extra bottom padding to separate it from the item
        // buttons.
        storeTable.add(summaryTable).pad(25, 0, 55, 0);
        storeTable.row();

        // first part, purchase items
        storeTable.add(watchAdsButton).pad(25, 0, 25, 0);
        storeTable.row();
        storeTable.add(unlimitedHintsButton).pad(25, 0, 25, 0);
        storeTable.row();
        storeTable.add(removeAdsButton).pad(25, 0, 25, 0);
        storeTable.row();
        // The larger top padding sets the restore button apart from the three item buttons.
        storeTable.add(restorePurchaseButton).pad(50, 0, 25, 0);
        storeTable.row();

        // set it to the center of the group
        storeTable.setPosition(centerGroup.getWidth() / 2, centerGroup.getHeight() / 2);

        // final step: add everything to center group
        centerGroup.addActor(storeTable);

        /*
            LISTENERS
         */

        // watch ad button action
        watchAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With unlimited hints active an ad reward is pointless, so the click does
                // nothing, even if the button was not disabled.
                if (!GAME.preferences.isUnlimitedHintsActivated()) {
                    checkConsentRequirement();
                }
            }
        });

        // unlimited hints button action
        unlimitedHintsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Input stays disabled and "processing" stays on screen until one of the purchase
                // callbacks below re-enables input and replaces the message.
                disableInputs();
                updateBottomGroupInfoMessagePersist(PROCESSING);
                GAME.iapManager.getPurchaseManager().purchase(StoreIdentifier.UNLIMITED_HINTS.value);
            }
        });

        removeAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same flow as the unlimited-hints purchase; the result arrives through
                // handlePurchase or one of its error or cancel callbacks.
                disableInputs();
                updateBottomGroupInfoMessagePersist(PROCESSING);
                GAME.iapManager.getPurchaseManager().purchase(StoreIdentifier.NO_ADS.value);
            }
        });

        restorePurchaseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The outcome arrives through handleRestore or handleRestoreError, each of which
                // re-enables input.
                disableInputs();
                updateBottomGroupInfoMessagePersist(PROCESSING);
                GAME.iapManager.getPurchaseManager().purchaseRestore();
            }
        });
    }

    public void initializeBottomGroup() {
        Label.LabelStyle smallLabelStyle = new Label.LabelStyle();
        smallLabelStyle.font = GAME.smallFont;
        smallLabelStyle.fontColor = Utils.WHITE;

        // Starts empty and fully transparent, because fadeOut(0) runs on the first frame; the
        // message methods fade it in.
        bottomGroupInfoMessage = new Label("", smallLabelStyle);
        // Fixed at 90% of the footer width with wrapping on, so long localized messages break into
        // lines instead of overflowing.
        bottomGroupInfoMessage.setWidth(bottomMenuGroup.getWidth() * 0.9f);
        bottomGroupInfoMessage.setWrap(true);
        bottomGroupInfoMessage.setAlignment(Align.center);
        bottomGroupInfoMessage.setTouchable(Touchable.disabled);
        bottomGroupInfoMessage.addAction(Actions.fadeOut(0));
        bottomGroupInfoMessage.setPosition((bottomMenuGroup.getWidth() - bottomGroupInfoMessage.getWidth()) / 2, (bottomMenuGroup.getHeight() - bottomGroupInfoMessage.getHeight()) / 2);

        bottomMenuGroup.addActor(bottomGroupInfoMessage);
    }

    /*
       METHODS
     */

    private void checkConsentRequirement() {

        // The reward ad is shown only when no consent answer is needed. Otherwise a consent dialog
        // opens instead, and the listener passed to the platform dialog overrides nothing, so that
        // path does not go on to the ad here.
        if (GAME.isConsentAnswerRequired()) {
            if (GAME.isGDPRDialogEnabled()) {
                showGDPRConsentDialog();
            } else {
                GAME.googleAdsServices.showPlatformConsentDialog(new ConsentEventListener() {});
            }
        } else {
            showReward8HintsDialog();
        }
    }

    // show the rewarded video ad that grants 8 hints
    private void showReward8HintsDialog() {
        // On success the stored balance grows by 8. For example, 5 hints becomes 13, and the label
        // reads "13" plus the localized hints word.
        GAME.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.HINT, new RewardedAdEventListener() {
            @Override
            public void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType) {
                updateHintCountInDatabase(8);
                refreshHintCountDisplay();
                updateBottomGroupInfoMessage("8 " + HINTS_ADDED_TO_BALANCE);
            }

            @Override
            public void onTriedToShowAdButVideoIsLoading() {
                // The loading message is shown first; if the probe below fails, failed() replaces
                // it with the no-internet message.
                updateBottomGroupInfoMessage(VIDEO_IS_LOADING);
                checkIfInternetConnection();
            }
        });
    }

    // check if it's the lack of internet connection that made the show method fail
    private void checkIfInternetConnection() {
        // A plain GET to a public site serves only as a reachability test; the response body is
        // not used.
        Net.HttpRequest httpRequest = new Net.HttpRequest();
        httpRequest.setMethod("GET");
        httpRequest.setContent("");
        httpRequest.setUrl("https://www.google.com");

        // The response arrives asynchronously on this screen's handleHttpResponse, failed or
        // cancelled.
        Gdx.net.sendHttpRequest(httpRequest, this);
    }

    // adds the given number of hints to the stored balance and refreshes the display
    public void updateHintCountInDatabase(int numberOfHintsGained) {
        // Reads the stored count, adds the gain and writes it back, so the balance persists across
        // screens. There is no cap or overflow check.
        int newNumberOfHints = GAME.preferences.getNumberOfHints() + numberOfHintsGained;
        GAME.preferences.setNumberOfHints(newNumberOfHints);
        refreshHintCountDisplay();
    }

    public void refreshHintCountDisplay() {
        int hintsNumber = GAME.preferences.getNumberOfHints();
        boolean unlimitedHintsActivated = GAME.preferences.isUnlimitedHintsActivated();
        // Rebuilt from preferences each time, so it also shows the infinity sign right after an
        // unlimited-hints purchase or restore.
        summaryTextPart2.setText((unlimitedHintsActivated ? "\u221E" : hintsNumber) + " " + OrixoWormhole.myBundle.get(MyBundle.HINTS.value));
    }

    public void updateBottomGroupInfoMessage(String message) {
        // Clearing actions cancels any pending fade-out left by an earlier timed message, so it
        // cannot hide this new text early.
        bottomGroupInfoMessage.clearActions();
        bottomGroupInfoMessage.setText(message);
        // The fade-in and the sequence below run in parallel: the label fades in over 0.2s, stays
        // about 5s and then fades out.
        bottomGroupInfoMessage.addAction(Actions.fadeIn(0.2f));
        bottomGroupInfoMessage.setPosition((bottomMenuGroup.getWidth() - bottomGroupInfoMessage.getWidth()) / 2, (bottomMenuGroup.getHeight() - bottomGroupInfoMessage.getHeight()) / 2);
        bottomGroupInfoMessage.addAction(Actions.sequence(Actions.delay(5), Actions.fadeOut(0.2f)));
    }

    public void updateBottomGroupInfoMessagePersist(String message) {
        // Same as updateBottomGroupInfoMessage but with no timed fade-out, so the text stays until
        // another message replaces it.
        bottomGroupInfoMessage.clearActions();
        bottomGroupInfoMessage.setText(message);
        bottomGroupInfoMessage.addAction(Actions.fadeIn(0.2f));
        bottomGroupInfoMessage.setPosition((bottomMenuGroup.getWidth() - bottomGroupInfoMessage.getWidth()) / 2, (bottomMenuGroup.getHeight() - bottomGroupInfoMessage.getHeight()) / 2);
    }

    /*
        METHODS OVERRIDE
     */

    @Override
    public void handleRestore(Transaction[] transactions) {
        // Input is re-enabled before any branch, so the screen never stays locked after a restore,
        // even one with nothing in it.
        enableInputs();
        // An empty array means the store returned nothing, so the success text is not shown.
        if (transactions.length == 0) {
            updateBottomGroupInfoMessage(NOTHING_TO_RESTORE);
        } else {
            // Only the two known identifiers have an effect; others are skipped, but any non-empty
            // result still ends in the success message.
            for (Transaction transaction : transactions) {
                if (transaction.getIdentifier().equals(StoreIdentifier.NO_ADS.value)) {
                    // This applies the restored state through updateStoreState, which reads
                    // ownership from preferences; this class never sets those flags itself.
                    handleNoAdsPurchase();
                } else if (transaction.getIdentifier().equals(StoreIdentifier.UNLIMITED_HINTS.value)) {
                    handleUnlimitedHintsPurchase();
                }
            }
            // Shown after the loop so it replaces nothing set inside it, since the handlers run
            // with silent set to true.
            updateBottomGroupInfoMessage(RESTORE_SUCCESSFUL);
        }
    }

    @Override
    public void handleRestoreError(Throwable e) {
        enableInputs();
        // Restore errors reuse the generic transaction-failed text.
        updateBottomGroupInfoMessage(TRANSACTION_FAILED);
    }


    @Override
    public void handlePurchase(Transaction transaction) {
        enableInputs();
        // A transaction whose identifier matches neither item only re-enables input and shows no
        // message.
        if (transaction.getIdentifier().equals(StoreIdentifier.NO_ADS.value)) {
            handleNoAdsPurchase();
            // updateStoreState was called silently above, so this item-specific message is the one
            // the user sees.
            updateBottomGroupInfoMessage(OrixoWormhole.myBundle.get(MyBundle.NO_ADS_MESSAGE.value));
        } else if (transaction.getIdentifier().equals(StoreIdentifier.UNLIMITED_HINTS.value)) {
            handleUnlimitedHintsPurchase();
            updateBottomGroupInfoMessage(OrixoWormhole.myBundle.get(MyBundle.UNLIMITED_HINTS_MESSAGE.value));
        }
    }

    @Override
    public void handlePurchaseError(Throwable e) {
        enableInputs();
        // on Android, an already owned item shows no failure message
        if (!(Gdx.app.getType() == Application.ApplicationType.Android && e instanceof ItemAlreadyOwnedException)) {
            // Every other error, on every platform, shows the generic failure message.
            updateBottomGroupInfoMessage(TRANSACTION_FAILED);
        }
    }

    @Override
    public void handlePurchaseCanceled() {
        enableInputs();
        // The base class's cancel handling runs between the input reset and this screen's message.
        super.handlePurchaseCanceled();
        updateBottomGroupInfoMessage(TRANSACTION_CANCELED);
    }

    private void handleNoAdsPurchase() {
        enableInputs();
        // Silent, so the caller's own message is not replaced by the nothing-else-to-purchase
        // notice.
        updateStoreState(true);
    }

    private void handleUnlimitedHintsPurchase() {
        enableInputs();
        // The hint label switches to the infinity sign before the buttons are updated.
        refreshHintCountDisplay();
        updateStoreState(true);
    }

    private void updateStoreState(boolean silent) {
        // The checks run in priority order. Owning both items locks all four buttons, including
        // restore. A failed price load then disables only the two paid buttons and leaves the ad
        // button usable. Otherwise each owned item disables its own button, and unlimited hints
        // also disables the ad button.
        if (GAME.preferences.isUnlimitedHintsActivated() && GAME.preferences.isNoAdsActivated()) {
            disableButton(watchAdsButton);
            disableButton(removeAdsButton);
            disableButton(unlimitedHintsButton);
            disableButton(restorePurchaseButton);
            if (!silent) updateBottomGroupInfoMessagePersist(OrixoWormhole.myBundle.get(MyBundle.NOTHING_ELSE_TO_PURCHASE.value));
        } else if (failedToLoadItemsInformation) {
            disableButton(removeAdsButton);
            disableButton(unlimitedHintsButton);
            if (!silent) updateBottomGroupInfoMessagePersist(OrixoWormhole.myBundle.get(MyBundle.FAILED_TO_LOAD_ITEMS_INFORMATION.value));
        } else if (GAME.preferences.isUnlimitedHintsActivated()) {
            disableButton(watchAdsButton);
            disableButton(unlimitedHintsButton);
        } else if (GAME.preferences.isNoAdsActivated()) {
            disableButton(removeAdsButton);
        }
    }

    private void disableButton(TextButton buttonToDisable) {
        // setDisabled switches the button to its darkened disabled style; making it untouchable
        // also keeps the click listeners added in initializeMiddleGroup from receiving clicks.
        buttonToDisable.setDisabled(true);
        buttonToDisable.setTouchable(Touchable.disabled);
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        // The result is read and discarded; a successful probe leaves the loading message as it
        // is.
        httpResponse.getResult();
    }

    @Override
    public void failed(Throwable t) {
        // Called on the network thread; the label is changed on the render thread.
        Gdx.app.postRunnable(() -> updateBottomGroupInfoMessage(OrixoWormhole.myBundle.get(MyBundle.NO_INTERNET.value)));
    }

    /**
     * A cancelled probe shows nothing, so the loading message stays.
     */
    @Override
    public void cancelled() {
    }

    @Override
    public void render(float delta) {
        // All drawing and stage updates are left to BaseScreen.
        super.render(delta);
    }

    @Override
    public void backAction() {
        // Input is disabled first so a second tap during the switch cannot run the back action
        // again.
        disableInputs();
        if (goBackTo != null) GAME.setScreen(goBackTo);
        else GAME.setScreen(new MainMenuScreen(GAME));
        // Disposed after the switch; this screen instance must not be reused once it has gone
        // back.
        dispose();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Resizing does nothing here, so widget positions stay as set at construction.
     */
    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
