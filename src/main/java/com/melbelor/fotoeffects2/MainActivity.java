/*
 * Splash screen that calls Utils.countryCodeG on a background thread and stores any non-empty
 * result in the shared Utils.CountryCode, which AboutActivity reads to choose its page. It then
 * finishes itself and opens TabCaptureActivity without animation.
 */
package com.melbelor.fotoeffects2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			System.gc();
		} catch (Exception e) {
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					String code = Utils.countryCodeG();
				    if (!code.equals("")) {
				    	Utils.CountryCode = code;
				    }
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					try {
						// The finally block opens the next screen even if the lookup throws.
						finish();
						Intent intent = new Intent(MainActivity.this,
								TabCaptureActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		splashTread.start();
	}

	/**
	 * Back is ignored while the splash waits.
	 */
	@Override
	public void onBackPressed() {
	}

}
