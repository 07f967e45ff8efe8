package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, which is not served here: no ad ever loads. */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
