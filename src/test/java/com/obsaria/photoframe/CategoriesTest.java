/*
 * Checks the start-up path from splash to category list under Robolectric, against a local catalog
 * server that setUp starts before each test. An online start lists and caches the catalog's
 * categories, an offline start falls back to the cached rows, an empty catalog keeps the splash,
 * and choosing a category opens its frames on the back stack. startToCategories, categoryList and
 * rowName are also used by AppStart.
 */
package com.obsaria.photoframe;

import static com.obsaria.photoframe.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.obsaria.photoframe.db.Database;
import com.obsaria.photoframe.fragment.Get_Category;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSupport.startCatalog();
	}

	static Fragment shown(HoardingFragmentActivity activity) {
		// The fragment currently in content_frame, which is how the tests tell which screen is
		// shown.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Starts the app and waits for the category screen to list its rows. */
	static HoardingFragmentActivity startToCategories() throws Exception {
		final HoardingFragmentActivity activity = Robolectric.setupActivity(HoardingFragmentActivity.class);
		// Requiring a laid-out row as well as the category screen means rowName can be used on
		// return.
		waitUntil(() -> shown(activity) instanceof Get_Category && categoryList(activity).getChildCount() > 0);
		return activity;
	}

	static ListView categoryList(HoardingFragmentActivity activity) {
		return (ListView) activity.findViewById(R.id.category_list);
	}

	static String rowName(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.category_name)).getText().toString();
	}

	@Test
	public void onlineStartListsTheCatalogsCategoriesAndCachesThem() throws Exception {
		HoardingFragmentActivity activity = startToCategories();

		ListView list = categoryList(activity);
		// The catalog's two categories are expected in its order, and the same two rows in the
		// cache, the first with CategoryId 1 and its image URL.
		assertEquals(2, list.getCount());
		assertEquals("Hearts", rowName(list, 0));
		assertEquals("Seasons", rowName(list, 1));

		Database db = new Database(activity).open();
		Cursor cursor = db.fetchAllNotes();
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("1", cursor.getString(cursor.getColumnIndexOrThrow("CategoryId")));
		assertEquals("http://catalog.example/ImageAppManagement/Images/hearts.png",
				cursor.getString(cursor.getColumnIndexOrThrow("Image")));
		cursor.close();
		db.close();
	}

	@Test
	public void offlineStartShowsTheCachedCategoriesAfterTheSplashWait() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Database db = new Database(context).open();
		// Seeds the cache before start, then removes the active network so the app must use the
		// cached row.
		db.createNote("9", "Cached frames", "True", "http://catalog.example/ImageAppManagement/Images/hearts.png",
				"2026-01-01", "2026-01-02");
		db.close();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		long started = System.currentTimeMillis();
		HoardingFragmentActivity activity = startToCategories();

		// Reaching the list must take at least 3000 ms, the splash wait before cached data is
		// shown.
		assertTrue(System.currentTimeMillis() - started >= 3000);
		assertEquals(1, categoryList(activity).getCount());
		assertEquals("Cached frames", rowName(categoryList(activity), 0));
	}

	@Test
	public void emptyCatalogShowsNoCategoryAndStaysOnTheSplash() throws Exception {
		File data = temp.newFolder();
		// A catalog file holding only a comment line gives a server with no categories.
		Files.write(new File(data, "catalog.txt").toPath(), "# no categories\n".getBytes());
		HttpServer empty = TestSupport.startCatalog(data);
		try {
			final HoardingFragmentActivity activity = Robolectric.setupActivity(HoardingFragmentActivity.class);
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

			assertEquals("No Category", ShadowToast.getTextOfLatestToast());
			assertTrue(shown(activity) instanceof SplashFragment);
		} finally {
			empty.stop(0);
			// Restores the default catalog so that later tests meet the usual data.
			TestSupport.startCatalog();
		}
	}

	@Test
	public void choosingACategoryOpensItsFramesOnTheBackStack() throws Exception {
		final HoardingFragmentActivity activity = startToCategories();

		ListView list = categoryList(activity);
		// Clicks row 0, Hearts, and expects its id and name as the new fragment's arguments; Back
		// must then bring the category screen back.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil(() -> shown(activity) instanceof Get_Images_New);

		Fragment frames = shown(activity);
		assertEquals("1", frames.getArguments().getString("ID"));
		assertEquals("Hearts", frames.getArguments().getString("NAME"));

		activity.onBackPressed();
		waitUntil(() -> shown(activity) instanceof Get_Category);
	}
}
