/*
 * Connects the game to a gdx-pay PurchaseManager: tryToInstallPurchaseManager registers one
 * entitlement offer per StoreIdentifier and installs an inner observer. The observer records when
 * installation ends, with or without error, and sends every purchase, restore, error and cancel
 * through onScreen. onScreen moves the work to the render thread, stores bought entitlements in
 * the game preferences and then passes the answer to the current screen.
 */
package com.miriro.orixoWormhole.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.StoreIdentifier;
import com.miriro.orixoWormhole.screens.BaseScreen;

import java.util.function.Consumer;

/**
 * Installs the purchase manager with the two offers. Its observer stores the purchased flags and
 * hands every answer to the current screen on the render thread.
 */
public class IAPManager {
    private final OrixoWormhole game;
    private final PurchaseManager purchaseManager;
    /**
     * Becomes true when the install callback arrives, on success or on error, not when install is
     * called, and stays false until then.
     */
    private boolean triedToInstall = false;

    public IAPManager(OrixoWormhole game, PurchaseManager purchaseManager) {
        this.game = game;
        this.purchaseManager = purchaseManager;
    }

    public void tryToInstallPurchaseManager() {
        PurchaseManagerConfig config = new PurchaseManagerConfig();
        for (StoreIdentifier identifier : StoreIdentifier.values()) {
            config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(identifier.value));
        }
        // The third argument asks the store to fetch offer information as part of the install.
        purchaseManager.install(new Observer(), config, true);
    }

    public boolean didTryToInstall() {
        return triedToInstall;
    }

    public PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    private void savePurchase(Transaction transaction) {
        // Only purchased transactions set a flag; an unknown identifier sets nothing, and neither
        // branch ever clears a flag.
        if (!transaction.isPurchased()) return;
        if (StoreIdentifier.NO_ADS.value.equals(transaction.getIdentifier())) {
            game.preferences.setNoAdsActivated(true);
        } else if (StoreIdentifier.UNLIMITED_HINTS.value.equals(transaction.getIdentifier())) {
            game.preferences.setUnlimitedHintsActivated(true);
        }
    }

    private void onScreen(final Transaction[] purchases, final Consumer<BaseScreen> call) {
        // postRunnable moves both the preference writes and the screen call onto the render
        // thread.
        Gdx.app.postRunnable(() -> {
            for (Transaction transaction : purchases) savePurchase(transaction);
            // The transactions are saved even when the current screen is not a BaseScreen; in that
            // case only the screen call is dropped.
            if (game.getScreen() instanceof BaseScreen) call.accept((BaseScreen) game.getScreen());
        });
    }

    private class Observer implements PurchaseObserver {
        @Override
        public void handleInstall() {
            Gdx.app.log("IAP", "Purchase manager installed: " + purchaseManager.storeName());
            triedToInstall = true;
        }

        @Override
        public void handleInstallError(Throwable e) {
            Gdx.app.log("IAP", "Purchase manager failed to install: " + e.getMessage());
            triedToInstall = true;
        }

        @Override
        public void handleRestore(final Transaction[] transactions) {
            onScreen(transactions, screen -> screen.handleRestore(transactions));
        }

        @Override
        public void handleRestoreError(final Throwable e) {
            // The empty array means that errors and cancels save nothing.
            onScreen(new Transaction[0], screen -> screen.handleRestoreError(e));
        }

        @Override
        public void handlePurchase(final Transaction transaction) {
            onScreen(new Transaction[]{transaction}, screen -> screen.handlePurchase(transaction));
        }

        @Override
        public void handlePurchaseError(final Throwable e) {
            onScreen(new Transaction[0], screen -> screen.handlePurchaseError(e));
        }

        @Override
        public void handlePurchaseCanceled() {
            onScreen(new Transaction[0], BaseScreen::handlePurchaseCanceled);
        }
    }
}
