/*
 * Tracks the average position of the fingers on screen. On each move event it gives the listener
 * the distance that average moved since the previous event, which the listener reads through
 * getFocusDelta.
 */
package com.melbelor.fotoeffects2.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {
	private SimpleOnMoveGestureListener mListener;
	private PointF mFocus = new PointF();
	/**
	 * One object reused for every report, so a listener should copy values it wants to keep.
	 */
	private PointF mDelta = new PointF();

	public static class SimpleOnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// The finger going up is left out, so the focus does not jump when it lifts.
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		// n ends at 1 or more, because pointer-up only arrives while another finger stays down.
		int n = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				x += event.getX(i);
				y += event.getY(i);
				n++;
			}
		}
		x /= n;
		y /= n;
		if (action == MotionEvent.ACTION_MOVE) {
			// Example: fingers at (50,150) and (250,150) give focus (150,150). Moving the second
			// to (290,150) gives (170,150) and a delta of (20,0).
			mDelta.set(x - mFocus.x, y - mFocus.y);
			mListener.onMove(this);
		}
		// Stored on every event, so a finger landing or lifting resets the focus before the next
		// move.
		mFocus.set(x, y);
		return true;
	}

	public PointF getFocusDelta() {
		return mDelta;
	}
}
