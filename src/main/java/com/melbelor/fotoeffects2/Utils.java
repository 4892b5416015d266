/*
 * Static helpers shared by the app. They hold app-wide settings in mutable static fields and
 * convert dp to pixels. They decode asset images downsampled, swap one exact colour in a bitmap,
 * and render text into a bitmap. They also resize bitmaps, and remove tagged image views from a
 * layout while recycling their bitmaps.
 */
package com.melbelor.fotoeffects2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbelor.fotoeffects2.crop.Util;

import java.io.InputStream;
import java.util.Locale;

public class Utils {
	/**
	 * A mutable global; the start test expects it to hold the locale's country code after the
	 * splash screen.
	 */
	public static String CountryCode = "";
	public static int CountPop = 0;
	// Placeholder ad unit id for the interstitial stand-in.
	public static String InitCode = "interstitial-ad-unit";
	/**
	 * Folder name under external Pictures: saves go here and the album reads from here.
	 */
	public static String FolderSaved = "fotoeffects2";
	public static String mOriginalPhotoPath;

	public static String countryCodeG() {
		return Locale.getDefault().getCountry();
	}

	public static int convertDpToPixel(Context context, int dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// densityDpi / 160 is the scale factor, so 10 dp at 320 dpi gives 20 px, with fractions
		// truncated.
		return (int) (dp * (metrics.densityDpi / 160f));
	}

	/**
	 * path names a file inside the app's assets.
	 */
	public static Bitmap decodeSampledBitmapFromUri(String path, int reqWidth,
			int reqHeight, Context context) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = context.getAssets().open(path);
			// This pass reads only the bounds and uses up the stream, so a fresh stream is opened
			// for the real decode.
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int inSampleSize = 1;
			// The sample size doubles while the next halving still meets both limits. Example:
			// 1000 × 800 wanted at 200 × 200 goes 2, then 4 (250 × 200), and stops before 8, which
			// would be 125 wide.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			in = context.getAssets().open(path);
			Bitmap bm = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bm;
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		} finally {
			// Closes a stream that an exception left open.
			Util.closeSilently(in);
		}
		// Any exception or out-of-memory error ends here, and the caller gets null.
		return null;
	}

	public static Bitmap replaceColor(Bitmap src, int fromColor, int toColor) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			// Only an exact ARGB match is replaced; a pixel that differs in alpha or in one
			// channel stays as it is.
			if (pixels[i] == fromColor) {
				pixels[i] = toColor;
			}
		}
		// A new bitmap is returned and src is only read.
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap convertStringtoBitmap(String text, int color, Typeface tf) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(80);
		paint.setColor(color);
		paint.setTypeface(tf);
		// The text must measure wider than zero: an empty string gives width 0, and createBitmap
		// throws.
		int width = (int) Math.ceil(paint.measureText(text));
		// ascent is negative, so negating it gives the distance from the top edge down to the
		// baseline. The tallest glyph then starts at y = 0.
		float baseline = -paint.ascent();
		int height = (int) Math.ceil(baseline + paint.descent());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 0, baseline, paint);
		return bitmap;
	}

	public static void recycleImagesFromView(ViewGroup group, String tag) {
		// Walking backward keeps the indexes of children not yet visited valid while matches are
		// removed.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			// tag must not be null; children without a tag never match.
			if (tag.equals(child.getTag())) {
				group.removeViewAt(i);
				if (child instanceof ImageView) {
					Drawable drawable = ((ImageView) child).getDrawable();
					// Once recycled, these bitmaps must not be drawn again anywhere.
					if (drawable instanceof BitmapDrawable) {
						((BitmapDrawable) drawable).getBitmap().recycle();
					}
				}
			}
		}
	}

	public static Bitmap resizeImage(Bitmap bitmap, int width, int height,
			Bitmap.Config config, boolean filter) {
		Bitmap resized = Bitmap.createBitmap(width, height, config);
		Paint paint = new Paint();
		paint.setFilterBitmap(filter);
		// The whole source is stretched to fill width × height, so the aspect ratio is not kept.
		// filter turns on bilinear smoothing.
		new Canvas(resized).drawBitmap(bitmap, null,
				new Rect(0, 0, width, height), paint);
		return resized;
	}
}
