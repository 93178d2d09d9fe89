/*
 * Hosts the app's screens one fragment at a time in content_frame, opening with SplashFragment on
 * a fresh start, and keeps in resultmain the category rows that SplashFragment fills and
 * Get_Category lists.
 */
package com.obsaria.photoframe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher: holds one fragment at a time in content_frame, starting with the splash.
 */
public class HoardingFragmentActivity extends FragmentActivity {

	/** The categories, filled by SplashFragment and listed by Get_Category. */
	public static ArrayList<HashMap<String, String>> resultmain = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// After a restart the fragment manager brings the shown fragment back by itself.
		if (savedInstanceState == null) {
			// Added only on a fresh start, because adding it again after a restart would stack a
			// second splash over the restored fragment.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new SplashFragment()).commit();
		}
	}
}
