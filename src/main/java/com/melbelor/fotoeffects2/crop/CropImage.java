/*
 * Opens the photo at a path given by the launching intent and lets the user drag a fixed-shape box
 * over it. On save it writes the cut-out back over the same file as a JPEG. The shape comes from
 * outputX/outputY when both are positive, otherwise from aspectX/aspectY. CropView holds the full
 * bitmap and the box, and save reads both straight from it. The result is RESULT_OK with the path
 * under image-path, or RESULT_CANCELED on Cancel or when the file cannot be opened.
 */
package com.melbelor.fotoeffects2.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melbelor.fotoeffects2.R;

import java.io.FileOutputStream;
import java.io.IOException;

/** Cuts a box of the asked shape, moved by dragging, out of the photo at image-path. */
public class CropImage extends Activity {
	private String mImagePath;
	private int mOutputX;
	private int mOutputY;
	private boolean mScale;
	private boolean mScaleUp;
	private CropView mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		// The launching intent must carry extras. A missing flag reads as false and a missing size
		// as 0.
		Bundle extras = getIntent().getExtras();
		mImagePath = extras.getString("image-path");
		mOutputX = extras.getInt("outputX");
		mOutputY = extras.getInt("outputY");
		mScale = extras.getBoolean("scale");
		mScaleUp = extras.getBoolean("scaleUpIfNeeded");
		mView = (CropView) findViewById(R.id.image);
		// Decoded at full size, so the cut keeps the photo's own resolution.
		Bitmap bm = BitmapFactory.decodeFile(mImagePath);
		if (mOutputX > 0 && mOutputY > 0) {
			mView.setPhoto(bm, mOutputX, mOutputY);
		} else {
			mView.setPhoto(bm, extras.getInt("aspectX"), extras.getInt("aspectY"));
		}

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void save() {
		RectF r = mView.mBox;
		// Box edges and size are truncated to whole pixels; the clamp in onTouchEvent keeps the
		// box inside the bitmap.
		Bitmap out = Bitmap.createBitmap(mView.mBitmap, (int) r.left, (int) r.top,
				(int) r.width(), (int) r.height());
		// A smaller cut is only enlarged with scaleUpIfNeeded.
		if (mScale && mOutputX > 0 && (mScaleUp || out.getWidth() >= mOutputX)) {
			// Example with outputX 600, outputY 800 and scale set: a 900 × 1200 cut is always
			// scaled to 600 × 800.
			out = Bitmap.createScaledBitmap(out, mOutputX, mOutputY, true);
		}
		FileOutputStream os = null;
		try {
			// Writes over the source photo itself.
			os = new FileOutputStream(mImagePath);
			out.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			Util.closeSilently(os);
		}
		// The caller gets back the same path it passed in, now holding the cut.
		setResult(RESULT_OK, new Intent().putExtra("image-path", mImagePath));
		finish();
	}

	/** Shows the photo scaled to fit, with the crop box kept in photo pixels. */
	public static class CropView extends View {
		/**
		 * The full-resolution photo, also read by save.
		 */
		private Bitmap mBitmap;
		/**
		 * Set by setPhoto; after that its size stays fixed and only its position changes.
		 */
		private RectF mBox;
		/**
		 * The previous finger position in view coordinates, updated on every event.
		 */
		private float mLastX;
		private float mLastY;
		private final Paint mPaint = new Paint();

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
		}

		/** The largest box of shape ax:ay that fits, centred. */
		void setPhoto(Bitmap bm, int ax, int ay) {
			mBitmap = bm;
			float w = bm.getWidth();
			// w is a float, so ay / ax is not truncated. Example: a 1000 × 800 photo at 3:4 gives
			// h 1333, which is too tall. So h becomes 800 and w 600, and the box is offset 200
			// from the left.
			float h = w * ay / ax;
			if (h > bm.getHeight()) {
				h = bm.getHeight();
				w = h * ax / ay;
			}
			mBox = new RectF(0, 0, w, h);
			mBox.offset((bm.getWidth() - w) / 2, (bm.getHeight() - h) / 2);
		}

		private float scale() {
			// The fit factor, e.g. a 1000 × 800 photo in a 500 × 800 view gives 0.5. It needs a
			// laid-out view and a photo set first.
			return Math.min((float) getWidth() / mBitmap.getWidth(),
					(float) getHeight() / mBitmap.getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float s = scale();
			// Centres the scaled photo. After the scale, drawing is in photo pixels, so mBox is
			// drawn as it is.
			canvas.translate((getWidth() - mBitmap.getWidth() * s) / 2,
					(getHeight() - mBitmap.getHeight() * s) / 2);
			canvas.scale(s, s);
			canvas.drawBitmap(mBitmap, 0, 0, null);
			// Dividing by the scale keeps the outline 3 screen pixels wide.
			mPaint.setStrokeWidth(3 / s);
			canvas.drawRect(mBox, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float s = scale();
				// Screen movement divided by the scale is photo movement: 10 px at scale 0.5 moves
				// the box 20 photo pixels.
				float left = mBox.left + (event.getX() - mLastX) / s;
				float top = mBox.top + (event.getY() - mLastY) / s;
				// Clamped so the box never leaves the photo.
				mBox.offsetTo(Math.max(0, Math.min(left, mBitmap.getWidth() - mBox.width())),
						Math.max(0, Math.min(top, mBitmap.getHeight() - mBox.height())));
				invalidate();
			}
			// Also recorded on down events, so each drag is measured from its own touch-down.
			mLastX = event.getX();
			mLastY = event.getY();
			// Returning true keeps this view receiving the rest of the gesture.
			return true;
		}
	}
}
