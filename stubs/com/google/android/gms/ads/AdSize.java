// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK): an anchored adaptive
// banner is as wide as asked and 15% of that high, kept within 50..90 dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
	private final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(width, Math.max(50, Math.min(90, Math.round(width * 0.15f))));
	}

	public int getHeightInPixels(Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}
}
