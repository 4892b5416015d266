package com.melbelor.fotoeffects2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Starts the tab screen as the app does and drives its tabs as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class TabTestBase {
	protected TabCaptureActivity tab;

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected TabCaptureActivity startTabs() {
		tab = Robolectric.buildActivity(TabCaptureActivity.class).setup().get();
		idle();
		return tab;
	}

	/** Opens the Decorate tab and returns its activity. */
	protected DecorateImageActivity decorate() {
		if (tab == null) {
			startTabs();
		}
		tab.getTabHost().setCurrentTab(1);
		idle();
		return (DecorateImageActivity) tab.getLocalActivityManager().getActivity("camera");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** A touch event with one pointer for each x, y pair. */
	public static MotionEvent fingers(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The next activity that the app asked to start, from any screen. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands a result to a screen, the way the host hands it back after a started activity. */
	protected static void deliver(Activity activity, int request, int result, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
				ClassParameter.from(int.class, request), ClassParameter.from(int.class, result),
				ClassParameter.from(Intent.class, data));
		idle();
	}
}
