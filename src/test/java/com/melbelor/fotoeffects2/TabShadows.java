/*
 * Robolectric shadows for the tab screen. The three empty classes add no @Implementation, so
 * TabActivity, TabHost and TabSpec run the framework's own code. NoSdkSandbox reports that no
 * intent belongs to the SDK sandbox. RealParent makes getParent return the activity's real
 * mParent.
 */
package com.melbelor.fotoeffects2;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** Shadows that give back the framework's own tab code, as android-notes.md describes. */
public class TabShadows {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * The class is not in the public SDK, so it is named by string with isInAndroidSdk=false.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			// Reading the field lets a child activity inside the tab host see the tab activity as
			// its parent.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}
}
