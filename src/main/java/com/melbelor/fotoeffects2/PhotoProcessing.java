/*
 * Recolours every pixel of a bitmap in place with one of four fixed colour transforms, keeps each
 * pixel's alpha, and returns the same bitmap object.
 */
package com.melbelor.fotoeffects2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class PhotoProcessing {
	/** Applies effect_array's effect number filter (1..4) to the pixels of a mutable bitmap. */
	public static Bitmap filterPhoto(Bitmap bitmap, int filter, Context context) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] p = new int[w * h];
		bitmap.getPixels(p, 0, w, 0, 0, w, h);
		for (int i = 0; i < p.length; i++) {
			int r = Color.red(p[i]);
			int g = Color.green(p[i]);
			int b = Color.blue(p[i]);
			if (filter == 1) {
				// The luma weights sum to 1000, so grey never passes 255; white stays 255.
				r = g = b = (r * 299 + g * 587 + b * 114) / 1000;
			} else if (filter == 2) {
				// The sepia weights sum to more than 1000, so bright pixels overflow: white gives
				// r2 = 255 × 1351 / 1000 = 344, which is clamped to 255 below.
				int r2 = (r * 393 + g * 769 + b * 189) / 1000;
				int g2 = (r * 349 + g * 686 + b * 168) / 1000;
				b = (r * 272 + g * 534 + b * 131) / 1000;
				r = r2;
				g = g2;
			} else if (filter == 3) {
				r = 255 - r;
				g = 255 - g;
				b = 255 - b;
			} else if (filter == 4) {
				r += 50;
				g += 50;
				b += 50;
			}
			// Only an upper clamp is needed because no branch makes a channel negative. A filter
			// outside 1..4 writes the pixels back unchanged.
			p[i] = Color.argb(Color.alpha(p[i]), Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
		}
		bitmap.setPixels(p, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
