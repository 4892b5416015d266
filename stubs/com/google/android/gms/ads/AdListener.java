// Stand-in for the ad library's listener: the stand-in ads never load, so onAdLoaded is not called.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
