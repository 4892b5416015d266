// Stand-in for the ad library's banner view: no ad server is reached here, so the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Measured on its own, the empty banner takes a standard banner's 50dp height.
		setMinimumHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
	}
}
