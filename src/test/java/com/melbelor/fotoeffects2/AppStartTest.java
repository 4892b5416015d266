/*
 * Starts the app under Robolectric with helpers inherited from TabTestBase. Checks the splash
 * screen, the styling and Back handling of the three-tab screen, and the promo page in the third
 * tab. The page's address depends on Utils.CountryCode, and store links are sent on with the
 * market scheme.
 */
package com.melbelor.fotoeffects2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

public class AppStartTest extends TabTestBase {

	/** The app's start: the splash, then the tab screen. */
	@Test
	public void splashOpensTabScreen() throws Exception {
		// The locale is set and CountryCode cleared before the splash starts, so VN at the end can
		// only come from reading the locale, as Utils.countryCodeG does.
		Locale.setDefault(new Locale("vi", "VN"));
		Utils.CountryCode = "";
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Intent next = null;
		// The tab screen starts after a delay, so this polls up to 100 times, 20 ms apart, about 2
		// s in all.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(20);
			next = nextStarted();
		}
		assertEquals(TabCaptureActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals("VN", Utils.CountryCode);
	}

	@Test
	public void tabScreenStylesTabsAndExitsOnSecondBack() {
		startTabs();
		TabWidget tabs = tab.getTabWidget();
		assertEquals(3, tabs.getChildCount());
		// The ad view is expected to be shown on the tab screen.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.adView).getVisibility());
		assertNotNull(((ImageView) tabs.getChildAt(0).findViewById(android.R.id.icon)).getDrawable());
		// The selected tab's title is white; the others are #dedede.
		assertEquals(Color.WHITE, title(tabs, 0).getCurrentTextColor());
		tab.getTabHost().setCurrentTab(2);
		idle();
		assertEquals("HOT", title(tabs, 2).getText().toString());
		assertEquals(Color.WHITE, title(tabs, 2).getCurrentTextColor());
		assertEquals(Color.parseColor("#dedede"), title(tabs, 0).getCurrentTextColor());

		// The first Back from the third tab only shows a prompt.
		tab.onBackPressed();
		assertEquals("Press back again to exit", lastToast());
		tab.getTabHost().setCurrentTab(0);
		idle();
		// Back on the first tab: one press leaves the screen open, and the next closes it.
		tab.onBackPressed();
		assertFalse(tab.isFinishing());
		tab.onBackPressed();
		assertTrue(tab.isFinishing());
	}

	private static TextView title(TabWidget tabs, int i) {
		return (TextView) tabs.getChildAt(i).findViewById(android.R.id.title);
	}

	@Test
	public void hotTabLoadsPromoPageAndOpensLinks() {
		WebView web = hotPage("");
		// With no country code, the promo index page is loaded.
		assertEquals("https://promo.example/apps/index.html", shadowOf(web).getLastLoadedUrl());

		// A link with an id query goes to the market details URI for that id. Other http links are
		// opened as given. Non-http links such as file: return false and stay in the WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://promo.example/go?id=com.some.app");
		assertEquals("market://details?id=com.some.app", nextStarted().getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://promo.example/page.html");
		assertEquals("http://promo.example/page.html", nextStarted().getDataString());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///x"));
	}

	@Test
	public void hotTabShowsIntroInVietnam() {
		// A VN country code loads the intro page instead.
		assertEquals("https://promo.example/ads/intro.html", shadowOf(hotPage("VN")).getLastLoadedUrl());
	}

	private WebView hotPage(String country) {
		// Set before the tabs start, so it is in place when the page is first loaded.
		Utils.CountryCode = country;
		startTabs();
		tab.getTabHost().setCurrentTab(2);
		// Idling lets the third tab's activity, registered as "about", be created before its
		// WebView is looked up.
		idle();
		return (WebView) tab.getLocalActivityManager().getActivity("about").findViewById(R.id.wview);
	}
}
