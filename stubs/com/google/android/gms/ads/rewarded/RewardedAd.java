// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads SDK): a show
// opens, rewards one item and closes at once on the main looper; a second show of the same ad fails.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private FullScreenContentCallback callback = new FullScreenContentCallback() {
	};
	private boolean shown;

	private RewardedAd() {
	}

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		MobileAds.answerLoad(adUnitId, request, () -> loadCallback.onAdLoaded(new RewardedAd()), loadCallback::onAdFailedToLoad);
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	/**
	 * Unlike the SDK, the activity is ignored, the reward is fixed (1, "reward") instead of coming
	 * from the ad unit, and dismissal comes at once.
	 */
	public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (shown) {
				callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
				return;
			}
			shown = true;
			callback.onAdShowedFullScreenContent();
			rewardListener.onUserEarnedReward(new RewardItem() {
				@Override
				public int getAmount() {
					return 1;
				}

				@Override
				public String getType() {
					return "reward";
				}
			});
			callback.onAdDismissedFullScreenContent();
		});
	}
}
