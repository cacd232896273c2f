package com.miriro.orixoWormhole;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseManager;
import com.miriro.orixoWormhole.stubs.LocalFirebaseServices;
import com.miriro.orixoWormhole.stubs.LocalPurchaseManager;
import com.miriro.orixoWormhole.utils.services.FirebaseServices;

/**
 * The Android start: the game view from libGDX, with the banner laid over it by GoogleAdsManager.
 * Firebase and billing are the local stand-ins.
 */
public class AndroidLauncher extends AndroidApplication {
	GoogleAdsManager googleAdsManager;

	PlatformManager platformManager;

	FirebaseServices firebaseServices;

	PurchaseManager purchaseManager;

	OrixoWormhole game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;

		this.googleAdsManager = new GoogleAdsManager(this);
		this.platformManager = new PlatformManager(this);
		this.firebaseServices = new LocalFirebaseServices();
		this.purchaseManager = new LocalPurchaseManager();
		this.game = new OrixoWormhole(this.googleAdsManager, this.platformManager, this.firebaseServices, this.purchaseManager);

		View gameView = initializeForView(this.game, config);

		// Both managers need the view: the ads manager lays the banner over it, the platform
		// manager anchors the Play Games popups to it.
		this.googleAdsManager.setGameView(gameView);
		this.platformManager.setGameView(gameView);

		this.googleAdsManager.setup();
		this.googleAdsManager.updateView();
		this.platformManager.setup();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.platformManager.onActivityResult(requestCode, resultCode, data);
	}
}
