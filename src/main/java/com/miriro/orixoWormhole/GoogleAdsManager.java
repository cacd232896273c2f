/*
 * Wraps the Google Mobile Ads SDK behind GoogleAdsServices for one Activity, managing an adaptive
 * banner, one interstitial and a fixed array of rewarded-ad slots. The constructor reads the ad
 * unit IDs from string resources and starts the SDK; setGameView and setup, which builds the
 * banner, must run before updateView places both views in a new RelativeLayout. Loading and
 * showing are posted to the UI thread, where the cached ad references and the loading and retry
 * flags are read and changed, while the show methods return availability to the caller at once.
 * Each full-screen ad is dropped once it is dismissed or fails to show, and a replacement load
 * starts; a failed load is retried once, until a later success resets the flag. Every request
 * comes from createRequest, which adds the non-personalized flag unless
 * setPersonalizedStatus(true) was called.
 */
package com.miriro.orixoWormhole;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.miriro.orixoWormhole.utils.listeners.BannerAdEventListener;
import com.miriro.orixoWormhole.utils.listeners.ConsentEventListener;
import com.miriro.orixoWormhole.utils.listeners.RewardedAdEventListener;
import com.miriro.orixoWormhole.utils.services.GoogleAdsServices;

public class GoogleAdsManager implements GoogleAdsServices {
	/**
	 * The ad unit IDs are read once from string resources in the constructor and do not change
	 * afterwards.
	 */
	private final String BANNER_AD_UNIT_ID;

	private final String INTERSTITIAL_AD_UNIT_ID;

	private final String REWARD_VIDEO_AD_UNIT_ID;

	private Activity activity;
	private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

	/**
	 * Created by setupBannerAds; every banner method dereferences it, so setup must run before any
	 * of them.
	 */
	private AdView adView;
	/**
	 * Set by setGameView and placed under the banner by updateView, so it must be set before
	 * updateView runs.
	 */
	private View gameView;
	/**
	 * Each updateView call creates a new one; removeBannerAds detaches the banner from whichever
	 * layout was built last.
	 */
	private RelativeLayout layout;
	/**
	 * Null means no interstitial is ready; it is set when a load succeeds and cleared on dismissal
	 * or on a failure to show.
	 */
	private InterstitialAd mInterstitialAd;

	/**
	 * A null slot is empty. isRewardedAdsLoading and isRewardedAdsRetried are parallel arrays that
	 * use the same slot index.
	 */
	private RewardedAd[] mRewardedAds;

	private BannerAdEventListener bannerAdEventListener;

	/**
	 * True only between a successful banner load and the next failure or removeBannerAds; it gates
	 * both loadBannerAds and the reported height.
	 */
	private boolean isBannerLoaded;
	/**
	 * The loading flag blocks a second concurrent interstitial load; the retried flag allows one
	 * automatic reload after a failure, until a success clears it.
	 */
	private boolean isInterstitialLoading, isInterstitialRetried;
	private boolean[] isRewardedAdsLoading, isRewardedAdsRetried;

	/**
	 * Cached banner height in pixels, refreshed on the UI thread; it stays 0 until the first
	 * refresh has run.
	 */
	private int bannerAdHeight;

	/**
	 * False by default, so requests are non-personalized until setPersonalizedStatus(true) is
	 * called.
	 */
	private boolean isPersonalized;

	public GoogleAdsManager(Activity activity) {
		// A single rewarded slot; the flag arrays take its length, so all three arrays stay the
		// same size.
		this.mRewardedAds = new RewardedAd[1];
		this.isRewardedAdsLoading = new boolean[this.mRewardedAds.length];
		this.isRewardedAdsRetried = new boolean[this.mRewardedAds.length];

		this.bannerAdHeight = 0;

		this.isPersonalized = false;

		this.activity = activity;

		this.BANNER_AD_UNIT_ID = activity.getString(R.string.banner_ad_unit_id);

		this.INTERSTITIAL_AD_UNIT_ID = activity.getString(R.string.interstitial_ad_unit_id);

		this.REWARD_VIDEO_AD_UNIT_ID = activity.getString(R.string.rewarded_ad_unit_id);

		// The completion listener is empty, and loads are issued without waiting for
		// initialization to finish.
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Ad audio plays at 0.1 on the SDK's 0-to-1 volume scale.
		MobileAds.setAppVolume(0.1f);
	}

	/**
	 * Only builds the banner view. It must run before updateView and before any banner method.
	 */
	public void setup() {
		this.setupBannerAds();
	}

	public void setGameView(View view) {
		this.gameView = view;
	}

	@Override
	public void setPersonalizedStatus(boolean isPersonalized) {
		this.isPersonalized = isPersonalized;
	}

	private void setupBannerAds() {
		this.adView = new AdView(this.activity);
		this.adView.setAdUnitId(BANNER_AD_UNIT_ID);
		this.adView.setBackgroundColor(this.activity.getResources().getColor(android.R.color.transparent));

		Display display = this.activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Adaptive banner sizes take a width in density-independent pixels. For example, 1080 px
		// at density 2.625 gives 411.4, and the cast truncates it to 411 dp.
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		int adWidth = (int) (widthPixels / density);

		this.adView.setAdSize(AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth));

		// The height is read on the UI thread, so when setup is called from another thread,
		// bannerAdHeight can still be 0 after it returns.
		this.activity.runOnUiThread(() -> GoogleAdsManager.this.bannerAdHeight = GoogleAdsManager.this.adView.getAdSize().getHeightInPixels(activity));

		// Keeps isBannerLoaded in step with the latest load result and forwards each event to
		// bannerAdEventListener when one is set.
		this.adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", "on banner ad loaded");
				GoogleAdsManager.this.isBannerLoaded = true;

				if (GoogleAdsManager.this.bannerAdEventListener != null) {
					GoogleAdsManager.this.bannerAdEventListener.onAdLoaded();
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", "on banner ad failed to load: " + adError.getMessage());
				GoogleAdsManager.this.isBannerLoaded = false;

				if (GoogleAdsManager.this.bannerAdEventListener != null) {
					GoogleAdsManager.this.bannerAdEventListener.onAdFailedToLoad(adError.getMessage());
				}
			}

			@Override
			public void onAdOpened() {
				GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", "on banner ad opened");

				if (GoogleAdsManager.this.bannerAdEventListener != null) {
					GoogleAdsManager.this.bannerAdEventListener.onAdOpened();
				}
			}

			@Override
			public void onAdClosed() {
				GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", "on banner ad closed");

				if (GoogleAdsManager.this.bannerAdEventListener != null) {
					GoogleAdsManager.this.bannerAdEventListener.onAdClosed();
				}
			}
		});
	}

	@Override
	public int getBannerAdsHeightInPixels(boolean showOrHideAds) {

		// runOnUiThread runs the refresh at once when called on the UI thread but only queues it
		// from other threads. From other threads, the return below may use the height from an
		// earlier refresh.
		this.activity.runOnUiThread(() -> GoogleAdsManager.this.bannerAdHeight = GoogleAdsManager.this.adView.getAdSize().getHeightInPixels(activity));

		// Without the flag, the height only counts once the banner has loaded
		return (showOrHideAds || this.isBannerLoaded ? this.bannerAdHeight : 0);
	}

	@Override
	public boolean isConsentAnswerRequiredOnPlatformLevel() {
		// There is no platform-level consent flow: both checks return false, and
		// showPlatformConsentDialog never calls its listener.
		return false;
	}

	@Override
	public boolean isPlatformConsentSupported() {
		return false;
	}

	@Override
	public void showPlatformConsentDialog(ConsentEventListener cel) {
		// Do nothing
	}

	/**
	 * Each call builds a new root layout, adds the game view and then the banner aligned to the
	 * top-right corner, and installs the layout as the activity's content.
	 */
	public void updateView() {
		this.layout = new RelativeLayout(this.activity);
		// Fullscreen is set and the force-not-fullscreen flag is cleared, so the window stays in
		// fullscreen mode.
		this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		this.layout.addView(this.gameView);

		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);

		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// Added after the game view, so the banner is drawn above it.
		this.layout.addView(this.adView, adParams);

		this.activity.setContentView(this.layout);
	}

	@Override
	public void loadBannerAds() {
		// Skips the request while a loaded banner is held. The flag is set by onAdLoaded and
		// cleared by a failed load or by removeBannerAds.
		if (!this.isBannerLoaded) {
			this.LOGGER.log("ANDROID_ADS_SERVICE", "Loading Banner Ads");
			// The request is built when the runnable runs, so it uses the personalization status
			// in force at that moment.
			this.activity.runOnUiThread(() -> GoogleAdsManager.this.adView.loadAd(createRequest()));
		}
	}

	@Override
	public void hideBannerAds() {
		// Pausing before hiding stops the banner's activity while it is gone; showBannerAds
		// reverses both steps in the opposite order.
		this.activity.runOnUiThread(() -> {
			GoogleAdsManager.this.adView.pause();
			GoogleAdsManager.this.adView.setVisibility(View.GONE);
		});
	}

	@Override
	public void showBannerAds() {
		this.activity.runOnUiThread(() -> {
			GoogleAdsManager.this.adView.resume();
			GoogleAdsManager.this.adView.setVisibility(View.VISIBLE);
		});
	}

	@Override
	public void removeBannerAds() {
		// A removed banner has no height, and the next load starts a new one.
		this.isBannerLoaded = false;
		// The banner is paused and detached from the layout before destroy releases it.
		this.activity.runOnUiThread(() -> {
			GoogleAdsManager.this.adView.pause();
			GoogleAdsManager.this.layout.removeView(GoogleAdsManager.this.adView);
			GoogleAdsManager.this.layout.invalidate();
			GoogleAdsManager.this.adView.destroy();
		});
	}

	@Override
	public void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener) {
		this.LOGGER.log("ANDROID_ADS_SERVICE", "Set Banner Event listener to: "
				+ (bannerAdEventListener == null ? null : bannerAdEventListener.getClass().getSimpleName()));
		this.bannerAdEventListener = bannerAdEventListener;
	}

	@Override
	public void loadInterstitialAd() {
		// Runnables on the UI thread run one at a time, so two calls cannot both pass the check
		// for a null ad and no load in progress at the same moment.
		this.activity.runOnUiThread(() -> {
			if (GoogleAdsManager.this.mInterstitialAd == null && !GoogleAdsManager.this.isInterstitialLoading) {
				this.LOGGER.log("ANDROID_ADS_SERVICE", "Interstitial ad is loading. Retry: " + this.isInterstitialRetried);
				GoogleAdsManager.this.isInterstitialLoading = true;

				InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID,
						createRequest(), new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
								GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", "On interstitial ad loaded");
								// Success clears both flags, so the next failure earns a fresh
								// retry.
								GoogleAdsManager.this.mInterstitialAd = interstitialAd;
								GoogleAdsManager.this.isInterstitialLoading = false;
								GoogleAdsManager.this.isInterstitialRetried = false;

								// Set the ad reference to null so you don't show the ad a second time.
								GoogleAdsManager.this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdDismissedFullScreenContent() {
										GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", "Interstitial ad was dismissed.");
										// Dropping the shown ad and reloading keeps one
										// interstitial ready for the next tryToShowInterstitialAd.
										GoogleAdsManager.this.mInterstitialAd = null;
										GoogleAdsManager.this.loadInterstitialAd();
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", "Interstitial ad failed to show: " + adError.getMessage());
										GoogleAdsManager.this.mInterstitialAd = null;
										GoogleAdsManager.this.loadInterstitialAd();
									}

									@Override
									public void onAdShowedFullScreenContent() {
										GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", "Interstitial ad was shown.");
									}
								});
							}

							@Override
							public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
								GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", "Interstitial ad load error " + loadAdError.getMessage());
								GoogleAdsManager.this.isInterstitialLoading = false;
								GoogleAdsManager.this.mInterstitialAd = null;

								// Retries only once. For example, a first failure sets the flag
								// and reloads, and a second failure finds the flag set and stops.
								// The flag stays set until a load succeeds, so a later failed load
								// started by another call is not retried.
								if (!GoogleAdsManager.this.isInterstitialRetried) {
									GoogleAdsManager.this.isInterstitialRetried = true;
									GoogleAdsManager.this.loadInterstitialAd();
								}
							}
						});
			} else {
				if (GoogleAdsManager.this.mInterstitialAd != null) {
					this.LOGGER.log("ANDROID_ADS_SERVICE", "interstitial ad already loaded, ignoring.");
				} else {
					this.LOGGER.log("ANDROID_ADS_SERVICE", "interstitial ad already loading, ignoring.");
				}
			}
		});
	}

	@Override
	public void loadRewardedVideoAd(final RewardType rewardedAdTypes) {
		this.activity.runOnUiThread(() -> {
			String adId;
			RewardedAd[] ads;
			boolean[] adsIsLoading;
			boolean[] adsIsRetried;

			// Only HINT maps to slots; any other type is logged and the method returns without
			// loading.
			switch (rewardedAdTypes) {
				case HINT:
					adId = REWARD_VIDEO_AD_UNIT_ID;
					ads = GoogleAdsManager.this.mRewardedAds;
					adsIsLoading = GoogleAdsManager.this.isRewardedAdsLoading;
					adsIsRetried = GoogleAdsManager.this.isRewardedAdsRetried;
					break;

				default:
					LOGGER.log("ANDROID_ADS_SERVICE", String.format("Could not recognize reward type [%s]. Aborting load.", rewardedAdTypes));
					return;
			}

			// Starts a load for every slot that is empty and not already loading; with one slot,
			// that means at most one request per call.
			for (int i = 0; i < ads.length; i++) {
				if (ads[i] == null && !adsIsLoading[i]) {
					this.LOGGER.log("ANDROID_ADS_SERVICE",
							String.format("Reward video ad of type [%s] and index [%s] is loading. Retry: %s", rewardedAdTypes, i, adsIsRetried[i]));
					adsIsLoading[i] = true;
					// The callback writes its result back into this slot index through the
					// captured arrays.
					final int finalI = i;

					RewardedAd.load(this.activity,
							adId,
							createRequest(),
							new RewardedAdLoadCallback() {
								@Override
								public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
									GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", "On reward ad loaded");
									ads[finalI] = rewardedAd;
									adsIsLoading[finalI] = false;
									adsIsRetried[finalI] = false;

									ads[finalI].setFullScreenContentCallback(new FullScreenContentCallback() {
										@Override
										public void onAdDismissedFullScreenContent() {
											GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", String.format("Reward video ad of type [%s] and index [%s] dismissed.", rewardedAdTypes, finalI));
											// Clearing the slot before reloading lets the loop
											// above treat it as empty and load again.
											ads[finalI] = null;
											GoogleAdsManager.this.loadRewardedVideoAd(rewardedAdTypes);
										}

										@Override
										public void onAdFailedToShowFullScreenContent(AdError adError) {
											GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", String.format("Reward video ad of type [%s] and index [%s] failed to show: %s", rewardedAdTypes, finalI, adError.getMessage()));
											ads[finalI] = null;
											GoogleAdsManager.this.loadRewardedVideoAd(rewardedAdTypes);
										}

										@Override
										public void onAdShowedFullScreenContent() {
											GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", String.format("Reward video ad of type [%s] and index [%s] shown.", rewardedAdTypes, finalI));
										}
									});
								}

								@Override
								public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
									GoogleAdsManager.this.LOGGER.log("ANDROID_ADS_SERVICE", String.format("Reward video ad of type [%s] and index [%s] load error.", rewardedAdTypes, finalI));
									adsIsLoading[finalI] = false;
									ads[finalI] = null;

									// Follows the same once-after-failure rule as the
									// interstitial, tracked per slot.
									if (!adsIsRetried[finalI]) {
										adsIsRetried[finalI] = true;
										GoogleAdsManager.this.loadRewardedVideoAd(rewardedAdTypes);
									}
								}
							});
				} else {
					if (ads[i] != null) {
						this.LOGGER.log("ANDROID_ADS_SERVICE", String.format("Reward video ad of type [%s] is already loaded for index [%s]", rewardedAdTypes, i));
					} else {
						this.LOGGER.log("ANDROID_ADS_SERVICE", String.format("Reward video ad of type [%s] is already loading for index [%s]", rewardedAdTypes, i));
					}
				}
			}
		});
	}

	@Override
	public boolean tryToShowInterstitialAd() {
		this.activity.runOnUiThread(() -> {
			if (GoogleAdsManager.this.mInterstitialAd == null) {
				this.LOGGER.log("ANDROID_ADS_SERVICE", "Could not show interstitial ads since it was not ready yet.");
				GoogleAdsManager.this.loadInterstitialAd();
			} else {
				this.LOGGER.log("ANDROID_ADS_SERVICE", "Trying to show interstitial ads.");
				mInterstitialAd.show(activity);
			}
		});

		// Reports whether an ad was cached when this line runs. Off the UI thread, the posted show
		// may not have run yet; on the UI thread, the show has already started.
		return GoogleAdsManager.this.mInterstitialAd != null;
	}

	@Override
	public boolean tryToShowRewardedVideoAd(final RewardType rewardedAdTypes, final RewardedAdEventListener rewardedAdEventListener) {
		// The slot is chosen on the caller's thread, and the first loaded ad in slot order is
		// taken.
		RewardedAd tmpRewardedAd = null;

		switch (rewardedAdTypes) {
			case HINT:
				for (RewardedAd ad : GoogleAdsManager.this.mRewardedAds) {
					if (ad != null) {
						tmpRewardedAd = ad;
						break;
					}
				}
				break;

			default:
				LOGGER.log("ANDROID_ADS_SERVICE", String.format("Could not recognize reward type [%s]. Aborting load.", rewardedAdTypes));
				return false;
		}

		final RewardedAd mRewardedAd = tmpRewardedAd;

		this.activity.runOnUiThread(() -> {
			// With no ready ad, a load is started and the listener is told that a video is still
			// loading.
			if (mRewardedAd == null) {
				LOGGER.log("ANDROID_ADS_SERVICE", String.format("Could not show rewarded ad of type [%s] since it was not ready yet.", rewardedAdTypes));
				GoogleAdsManager.this.loadRewardedVideoAd(rewardedAdTypes);

				if (rewardedAdEventListener != null) {
					rewardedAdEventListener.onTriedToShowAdButVideoIsLoading();
				}
			} else {
				this.LOGGER.log("ANDROID_ADS_SERVICE", String.format("Trying to show rewarded ad of type [%s].", rewardedAdTypes));
				// The slot keeps this ad until its dismiss or show-failure callback clears it and
				// loads a replacement.
				mRewardedAd.show(activity, rewardItem -> {
					LOGGER.log("ANDROID_ADS_SERVICE", String.format("User earned reward of type [%s].", rewardedAdTypes));

					// Handle the reward.
					if (rewardedAdEventListener != null) {
						rewardedAdEventListener.onUserDidEarnReward(rewardedAdTypes);
					}
				});
			}
		});

		// True when an ad was found to show, not when the user earned the reward.
		return mRewardedAd != null;
	}

	/**
	 * Every ad request passes through here, so the personalization setting applies to banners,
	 * interstitials and rewarded ads alike.
	 */
	private AdRequest createRequest() {
		return this.isPersonalized ? new AdRequest.Builder().build() : getNonPersonalizedAdRequest();
	}

	private AdRequest getNonPersonalizedAdRequest() {
		Bundle extras = new Bundle();
		// Setting npa to 1 in the AdMob adapter's extras requests non-personalized ads.
		extras.putString("npa", "1");

		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

		return builder.build();
	}
}
