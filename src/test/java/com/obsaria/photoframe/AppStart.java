/*
 * Runs the app end to end under Robolectric against the local catalog server. It reaches the
 * category screen through CategoriesTest's helpers, prints each laid-out row's name and saves the
 * window as a PNG screenshot.
 */
package com.obsaria.photoframe;

import static com.obsaria.photoframe.TestSupport.waitUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, run by name (see README), not part of the test run: starts the catalog
 * stand-in, opens the launcher as a user does, waits for the category screen, prints the
 * categories it lists and saves a screenshot of the window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startCatalog();
		HoardingFragmentActivity activity = CategoriesTest.startToCategories();

		ListView list = CategoriesTest.categoryList(activity);
		System.out.println("Categories:");
		// getChildCount counts only the rows laid out, which may be fewer than the adapter holds.
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + CategoriesTest.rowName(list, i));
		}
		// Give the category images a moment to come in before the screenshot.
		long end = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > end);

		View window = activity.getWindow().getDecorView();
		// Sized to the decor view so the screenshot covers the whole window; the target directory
		// must exist for the file to open.
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		File file = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
