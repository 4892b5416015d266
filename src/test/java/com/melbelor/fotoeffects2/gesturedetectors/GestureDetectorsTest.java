/*
 * Feeds MoveGestureDetector and RotateGestureDetector synthetic finger events built by fingers,
 * summing each callback's delta into the fields. The sequences add a second finger and lift the
 * first mid-gesture, so a correct total proves that the focus and the angle don't jump when the
 * finger count changes.
 */
package com.melbelor.fotoeffects2.gesturedetectors;

import static com.melbelor.fotoeffects2.TabTestBase.fingers;
import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feeds the detectors finger events and sums their deltas as DecorateImageActivity does. */
@RunWith(RobolectricTestRunner.class)
public class GestureDetectorsTest {
	/**
	 * ACTION_POINTER_DOWN with pointer index 1 in the index bits, meaning a second finger lands.
	 */
	private static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	/**
	 * The index bits are zero, so this is pointer 0, the first finger, lifting.
	 */
	private static final int UP1 = MotionEvent.ACTION_POINTER_UP;
	/**
	 * JUnit makes a new instance per test, so each sum starts at zero.
	 */
	private float x, y, deg;

	@Test
	public void focusFollowsFingersWithoutJumps() {
		MoveGestureDetector d = new MoveGestureDetector(null,
				new MoveGestureDetector.SimpleOnMoveGestureListener() {
					@Override
					public boolean onMove(MoveGestureDetector detector) {
						PointF f = detector.getFocusDelta();
						x += f.x;
						y += f.y;
						return true;
					}
				});
		d.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 10, 10));
		d.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 30, 20));
		d.onTouchEvent(fingers(DOWN2, 30, 20, 130, 120));
		d.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 40, 20, 140, 120));
		d.onTouchEvent(fingers(UP1, 40, 20, 140, 120));
		d.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 150, 125));
		// One finger moves by (+20,+10), both fingers then move by (+10,0), and the remaining
		// finger moves by (+10,+5); the totals are 40 and 15, with no jump when fingers land or
		// lift.
		assertEquals(40, x, 0.01);
		assertEquals(15, y, 0.01);
	}

	@Test
	public void overlayTurnsWithTwoFingers() {
		RotateGestureDetector d = new RotateGestureDetector(null,
				new RotateGestureDetector.SimpleOnRotateGestureListener() {
					@Override
					public boolean onRotate(RotateGestureDetector detector) {
						// The assertion expects +90, so the deltas the detector reports for this
						// turn sum to -90.
						deg -= detector.getRotationDegreesDelta();
						return true;
					}
				});
		d.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 0));
		d.onTouchEvent(fingers(DOWN2, 0, 0, 100, 0));
		d.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
		d.onTouchEvent(fingers(UP1, 0, 0, 0, 100));
		// After the lift, a one-finger move must add no turn, so only the quarter turn from the
		// two-finger step counts.
		d.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50, 100));
		// Fingers turned clockwise on screen (y points down), as postRotate(90) turns the overlay.
		assertEquals(90, deg, 0.01);
	}
}
