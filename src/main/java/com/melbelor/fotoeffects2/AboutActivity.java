/*
 * Shows a promotional web page in an embedded WebView, picking the page from the country code held
 * in Utils.CountryCode. Taps on http or https links are handed to another app instead of loading
 * in place. Links that contain an '=' become market details intents, and any others, or any that
 * fail, open as plain view intents.
 */
package com.melbelor.fotoeffects2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AboutActivity extends Activity {
    private WebView wview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            System.gc();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_about);
        try {
            wview = (WebView) findViewById(R.id.wview);
            wview.getSettings().setJavaScriptEnabled(true);
            wview.setScrollbarFadingEnabled(false);
            wview.setVerticalScrollBarEnabled(false);
            wview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String[] strtmp;
                    // Only http and https URLs are intercepted and return true; anything else
                    // returns false so the WebView loads it itself.
                    if (url != null && url.startsWith("http")) {
                        try {
                            strtmp = url.split("\\=");
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id="
                                                    + strtmp[1])));
                        } catch (Exception e) {
                            // Reached when the URL has no '=', so strtmp[1] is out of bounds, or
                            // when the market intent cannot be started; the raw URL is opened
                            // instead.
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // clearCache(true) also deletes disk files, so each visit fetches the page
                    // again.
                    view.clearCache(true);
                }
            });
            if (Utils.CountryCode.equals("VN")) {
                wview.loadUrl("https://promo.example/ads/intro.html");
            } else {
                wview.loadUrl("https://promo.example/apps/index.html");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded to the hosting parent activity rather than finishing this one.
        getParent().onBackPressed();
    }

}
