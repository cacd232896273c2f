package com.miriro.orixoWormhole.stubs;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the billing service behind gdx-pay, for both starts. It installs, lists each
 * configured offer with a price, and answers every purchase unpaid (a purchase error). Restoring
 * gives back only purchases that a test reported paid through {@link #reportPaidPurchase}.
 */
public class LocalPurchaseManager implements PurchaseManager {
    private PurchaseObserver observer;
    private PurchaseManagerConfig config;
    private boolean installed = false;
    private boolean pricesAvailable = true;
    private final List<Transaction> paid = new ArrayList<>();

    @Override
    public String storeName() {
        return "LocalStore";
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        installed = true;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return installed;
    }

    @Override
    public void dispose() {
        installed = false;
    }

    @Override
    public Information getInformation(String identifier) {
        if (!pricesAvailable || config == null || config.getOffer(identifier) == null) return Information.UNAVAILABLE;
        return Information.newBuilder().localName(identifier).localPricing("1.99").priceCurrencyCode("EUR").build();
    }

    @Override
    public void purchase(String identifier) {
        observer.handlePurchaseError(new GdxPayException("Payment for " + identifier + " was not made."));
    }

    @Override
    public void purchaseRestore() {
        observer.handleRestore(paid.toArray(new Transaction[0]));
    }

    /**
     * For tests only: the store reports a paid purchase of the given offer.
     */
    public void reportPaidPurchase(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        transaction.setPurchaseTime(new Date());
        paid.add(transaction);
        observer.handlePurchase(transaction);
    }

    /**
     * For tests only: the store fails to give prices.
     */
    public void setPricesAvailable(boolean available) {
        pricesAvailable = available;
    }
}
