// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK). There is no ad
// server: every load answers on the main looper, filled unless failLoads was set when it started.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MobileAds {
	/** Stand-in settings: set failLoads to make loads fail; loads holds the unit id of every load. */
	public static boolean failLoads;
	public static final List<String> loads = new ArrayList<>();
	public static AdRequest lastRequest;
	private static float appVolume = 1f;

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
		}));
	}

	public static void setAppVolume(float volume) {
		appVolume = volume;
	}

	/** Stand-in only: answers a load of adUnitId later on the main looper. */
	public static void answerLoad(String adUnitId, AdRequest request, Runnable loaded, Consumer<LoadAdError> failed) {
		loads.add(adUnitId);
		lastRequest = request;
		boolean fail = failLoads;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (fail) {
				failed.accept(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
			} else {
				loaded.run();
			}
		});
	}
}
