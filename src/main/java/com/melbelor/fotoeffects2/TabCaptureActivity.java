/*
 * Hosts three tabs, each running its own child activity through an intent: an album, an image
 * decorator and an about screen. The tab bar is restyled when the activity is created and again on
 * every tab change. Switching to the tab tagged "camera" fetches that child activity and asks it
 * to show its dialog. A banner ad loads on every create, while an interstitial loads only while
 * the shared Utils.CountPop counter is 0. Leaving takes two back presses, and the confirmed exit
 * resets the counter so the next launch can load the interstitial again.
 */
package com.melbelor.fotoeffects2;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class TabCaptureActivity extends TabActivity {

    /**
     * Created and loaded only by initAds, so it stays null whenever onCreate skipped that call.
     */
    private InterstitialAd interstitial;
    /**
     * Set by the first back press and cleared on any tab change, so back, switch tab, back needs
     * one more press to exit.
     */
    public boolean doubleBackToExitPressedOnce = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Only a hint to the VM to collect garbage before the layout is inflated.
            System.gc();
        } catch (Exception e) {

        }

        setContentView(R.layout.activity_tab);

        final TabHost tabHost = getTabHost();


        // Tab for Home
        TabSpec homespec = tabHost.newTabSpec("home");
        homespec.setIndicator("Home");
        // TabSpec setContent
        Intent homeIntent = new Intent().setClass(this, AlbumActivity.class);
        homespec.setContent(homeIntent);

        // Tab for Decorate
        TabSpec decoratespec = tabHost.newTabSpec("camera");
        decoratespec.setIndicator("Decorate");
        // TabSpec setContent
        Intent decorateIntent = new Intent().setClass(this, DecorateImageActivity.class);
        decoratespec.setContent(decorateIntent);


        // Tab for HOT
        TabSpec hotspec = tabHost.newTabSpec("about");
        hotspec.setIndicator("HOT");
        // TabSpec setContent
        Intent hotIntent = new Intent().setClass(this, AboutActivity.class);
        hotspec.setContent(hotIntent);


        // Adding all TabSpec to TabHost
        tabHost.addTab(homespec); // Adding home tab
        tabHost.addTab(decoratespec); // Adding decorate tab
        tabHost.addTab(hotspec); // Adding hot tab

        // The change listener is attached after the tabs are added and selected, so this first
        // selection does not trigger the decorate dialog.
        tabHost.setCurrentTab(0);

        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                //Refresh tab title style
                tabStyling(tabHost);

                TabCaptureActivity.this.doubleBackToExitPressedOnce = false;

                // The Decorate tab's tag doubles as its activity id in the local activity manager,
                // so this lookup breaks if the tag given to it in onCreate changes.
                if (tabHost.getCurrentTabTag().equals("camera")) {
                    // The cast depends on the child activity for this tag already being a
                    // DecorateImageActivity started by the tab host.
                    DecorateImageActivity bActivity = (DecorateImageActivity) getLocalActivityManager().getActivity(
                            tabHost.getCurrentTabTag()
                    );
                    bActivity.callShowDialog();
                }
            }

        });


        // Create banner
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        // The banner request is made on every create, whatever the value of CountPop.
        AdRequest adRequest = (new AdRequest.Builder()).build();
        adView.loadAd(adRequest);
        // A CountPop of 0 means no interstitial has loaded since the last confirmed exit.
        if (Utils.CountPop == 0) {
            initAds();
        }

        tabStyling(tabHost);
    }

    public void initAds() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(Utils.InitCode);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);

        // The ad is shown as soon as it finishes loading. A failed load leaves CountPop at 0, so
        // the next onCreate tries again.
        interstitial.setAdListener(new AdListener() {

            public void onAdLoaded() {
                Utils.CountPop = 1;
                displayInterstitial();
            }

            public void onAdFailedToLoad(int i) {

            }
        });
    }

    public void displayInterstitial() {
        // Guards show() for a direct call made before any ad has finished loading.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Sets every tab's background, a 36 dp height and a grey 18 sp title. The Home tab also gets a
     * 28 dp icon on its left, with its title placed to the right of it. Because the loop resets
     * every title, the tab that was previously selected goes back to grey.
     */
    private void tabStyling(TabHost tabHost) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); ++i) {
            TextView tv;
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#bd7675"));
            // The height is changed in place on the tab view's existing layout params.
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = convertDpToPixel(36);

            // The Home tab is found by its title text, so renaming its indicator in onCreate drops
            // its icon styling.
            if (((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).getText().equals("Home")) {
                ImageView im = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);
                im.setImageResource(R.drawable.icon);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        convertDpToPixel(28), convertDpToPixel(28)
                );
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                // This left margin is in raw pixels, unlike the sizes around it, which are
                // converted from dp.
                params.setMargins(10, 0, 0, 0);
                im.setLayoutParams(params);

                tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(Color.parseColor("#dedede"));
                tv.setTextSize(18);
                RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
                tableRowParams.addRule(RelativeLayout.RIGHT_OF, im.getId());
                tableRowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                tv.setLayoutParams(tableRowParams);
                tv.setGravity(Gravity.CENTER);
            } else {
                tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(Color.parseColor("#dedede"));
                tv.setTextSize(18);
                RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
                tableRowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                tv.setLayoutParams(tableRowParams);
                tv.setGravity(Gravity.CENTER);
            }
        }
        // Runs after the loop so the selected tab's title ends white while the others stay grey.
        TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setTextSize(18);
    }

    public int convertDpToPixel(int dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales dp by the density ratio and truncates toward zero. At 480 dpi, 36 dp becomes 36 ×
        // 3.0 = 108 px. At 213 dpi it becomes 36 × 1.33125 = 47.925, which truncates to 47 px.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    public void switchTab(int tabId) {
        TabHost tabHost = getTabHost();
        // The index follows the order of the addTab calls: 0 is Home, 1 is Decorate and 2 is HOT.
        tabHost.setCurrentTab(tabId);
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // Resetting the counter before finishing lets the next onCreate request an
            // interstitial again.
            Utils.CountPop = 0;
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            // Nothing in this class times this flag out, so the second press can come at any later
            // time.
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
    }

}
