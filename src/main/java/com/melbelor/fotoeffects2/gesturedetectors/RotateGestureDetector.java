/*
 * Measures the angle of the line between two fingers. On each move event it gives the listener the
 * change since the previous event in degrees, which the listener reads through
 * getRotationDegreesDelta.
 */
package com.melbelor.fotoeffects2.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {
	private SimpleOnRotateGestureListener mListener;
	/**
	 * NaN until an event with two fingers has been seen. So the first two-finger move after fewer
	 * fingers only sets a baseline.
	 */
	private float mAngle = Float.NaN;
	private float mDelta;

	public static class SimpleOnRotateGestureListener {
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}

	public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		// Angle of the line between the first two fingers that stay down (NaN with fewer).
		float angle = Float.NaN;
		int a = -1;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skip) {
				continue;
			}
			if (a < 0) {
				a = i;
			} else {
				// Screen y grows downward, so a clockwise turn raises the angle: (50,150) to
				// (290,150) is 0°, and (50,150) to (50,450) is 90°.
				angle = (float) Math.toDegrees(Math.atan2(event.getY(i) - event.getY(a),
						event.getX(i) - event.getX(a)));
				break;
			}
		}
		if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(angle) && !Float.isNaN(mAngle)) {
			// Old minus new, so that clockwise quarter turn gives −90.
			mDelta = mAngle - angle;
			mListener.onRotate(this);
		}
		// Stored even when NaN, so dropping to one finger clears the baseline.
		mAngle = angle;
		return true;
	}

	public float getRotationDegreesDelta() {
		return mDelta;
	}
}
