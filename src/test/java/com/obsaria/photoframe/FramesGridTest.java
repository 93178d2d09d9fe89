/*
 * Robolectric tests for the frame grid of a category and for the image fetcher that fills it.
 * openCategory taps a row on the category screen through CategoriesTest, then waits until
 * Get_Images_New is shown and its progress view has gone, because the frames load in the
 * background. The activity field is shared state: openCategory or startToCategories sets it before
 * each test reads it. setUp points HTTP at the shared local catalog before every test, so the
 * names and coordinates asserted here come from that catalog's default data.
 */
package com.obsaria.photoframe;

import static com.obsaria.photoframe.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obsaria.photoframe.flikcr.ImageCache;
import com.obsaria.photoframe.flikcr.ImageFetcher;
import com.obsaria.photoframe.model.Sticker_Photo;
import com.obsaria.photoframe.parser.Sticker_Parser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class FramesGridTest {
	/**
	 * URL prefixes of the large and thumbnail frame images. PhotoFrameEditorTest reuses LARGE to
	 * open the editor the way the grid does.
	 */
	static final String LARGE = "http://catalog.example/ImageAppManagement/Images/large/";
	static final String THUMB = "http://catalog.example/ImageAppManagement/Images/thumb/";

	HoardingFragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		// The server is started only once per JVM, but the proxy is set again on every call, so
		// each test starts routed to the shared server.
		TestSupport.startCatalog();
	}

	/** Opens the category at the position from the category screen and waits for its grid. */
	Get_Images_New openCategory(int position) throws Exception {
		activity = CategoriesTest.startToCategories();
		ListView list = CategoriesTest.categoryList(activity);
		// getChildAt counts only the visible rows, so the position must be on screen. The position
		// also serves as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
		// Both conditions are needed: the fragment appears before its load finishes, and the
		// progress view goes only when the load is done.
		waitUntil(() -> CategoriesTest.shown(activity) instanceof Get_Images_New
				&& activity.findViewById(R.id.progressMain).getVisibility() == View.GONE);
		return (Get_Images_New) CategoriesTest.shown(activity);
	}

	/**
	 * Keeps the feed order, so the toString comparison also checks that the pages come in order.
	 */
	static ArrayList<String> names(ArrayList<Sticker_Photo> feed) {
		ArrayList<String> names = new ArrayList<String>();
		for (Sticker_Photo photo : feed) {
			names.add(photo.ImageName);
		}
		return names;
	}

	/**
	 * Gives null while no bitmap is set (no drawable, or another kind), so polling conditions can
	 * run before the image arrives.
	 */
	static Bitmap shownBitmap(ImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	public void gridShowsTheFirstPageThenTheSecondOnceTheEndIsInView() throws Exception {
		final Get_Images_New frames = openCategory(0);
		final GridView grid = (GridView) activity.findViewById(R.id.photoGrid);

		// The first page (4 frames) fits on the screen, so its end is in view and page 2 follows.
		waitUntil(() -> grid.getAdapter().getCount() == 6);
		// Six names: page 1 holds four frames and page 2 the remaining two. After two pages have
		// been fetched, the test expects currentPage to be 3.
		assertEquals("[twin.png, broken.png, ribbon.png, petals.png, wood.png, silver.png]",
				names(frames._feed).toString());
		assertEquals(3, frames.currentPage);

		// Thumbnails come in sampled down to about the thumbnail size: 300x200 halves to 150x100.
		final ImageView cover = (ImageView) grid.getChildAt(0).findViewById(R.id.cover);
		// The width is polled because a loading drawable may be shown before the decoded
		// thumbnail.
		waitUntil(() -> shownBitmap(cover) != null && shownBitmap(cover).getWidth() == 150);
		assertEquals(100, shownBitmap(cover).getHeight());
	}

	@Test
	public void categoryWithoutFramesShowsNoAlbums() throws Exception {
		// The category at position 1 has no frames in the catalog data.
		openCategory(1);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoAlbums).getVisibility());
		assertEquals(0, ((GridView) activity.findViewById(R.id.photoGrid)).getCount());
	}

	@Test
	public void choosingAFrameOpensTheEditorWithItsLargeImage() throws Exception {
		openCategory(0);
		GridView grid = (GridView) activity.findViewById(R.id.photoGrid);

		grid.performItemClick(grid.getChildAt(0), 0, 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoFrameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(LARGE + "twin.png", started.getStringExtra("bitmap_link"));
		// Taken from twin.png's coordinates field: two cells separated by ';', five numbers each.
		assertEquals("20,20,120,160,0;160,20,120,160,0", started.getStringExtra("coordinates"));
		// The id extra is the clicked position.
		assertEquals(0, started.getIntExtra("id", -1));
	}

	@Test
	public void frameWithShortCoordinatesShowsAnErrorAndOpensNothing() throws Exception {
		openCategory(0);
		GridView grid = (GridView) activity.findViewById(R.id.photoGrid);

		// Position 1 is broken.png. Clicking it must show a toast and start no activity.
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		assertEquals("Error In Image", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void framesPageIsEmptyWhenTheCatalogCannotBeReached() throws Exception {
		// Starts a second server, which routeTo makes the proxy target, and stops it at once, so
		// the parser's request reaches a port nothing listens on. getPhotos is then expected to
		// return an empty list rather than throw.
		TestSupport.startCatalog(CatalogServer.DEFAULT_DATA).stop(0);
		try {
			assertTrue(new Sticker_Parser().getPhotos("1", 1).isEmpty());
		} finally {
			// Points the proxy back at the shared server, so the tests after this one can still
			// load.
			TestSupport.startCatalog();
		}
	}

	@Test
	public void imageFetcherWaitsWhilePausedAndSetsCachedImagesAtOnce() throws Exception {
		activity = CategoriesTest.startToCategories();
		ImageFetcher fetcher = new ImageFetcher(activity, 100);
		fetcher.setLoadingImage(R.drawable.flickr);
		fetcher.addImageCache(activity.getSupportFragmentManager(),
				new ImageCache.ImageCacheParams(activity, "test"));
		final ImageView first = new ImageView(activity);

		// While paused, loadImage shows only the loading image. The sleep and the looper idle give
		// an unpaused fetch time to finish, so an unchanged bitmap shows the work really waited.
		fetcher.setPauseWork(true);
		fetcher.loadImage(THUMB + "ribbon.png", first);
		Bitmap loading = shownBitmap(first);
		Thread.sleep(300);
		shadowOf(activity.getMainLooper()).idle();
		assertSame(loading, shownBitmap(first));

		// Unpausing releases the waiting work. The new bitmap is 120 wide.
		fetcher.setPauseWork(false);
		waitUntil(() -> shownBitmap(first) != loading);
		assertEquals(120, shownBitmap(first).getWidth());

		ImageView second = new ImageView(activity);
		fetcher.loadImage(THUMB + "ribbon.png", second);
		// No wait here: the second view gets the very same Bitmap object right away, so it came
		// from the cache filled by the first load.
		assertSame(shownBitmap(first), shownBitmap(second));
	}
}
