/*
 * Robolectric tests for PhotoFrameActivity, the editor that places photos in the cells of a frame.
 * openEditor routes HTTP to the local catalog and opens the two-cell twin.png frame with the same
 * extras the grid sends. It then waits for both CustomFrameLayout cells, which appear only once
 * the frame has loaded. pick drives the add-photo tap, checks the gallery intent, returns a result
 * and idles the main looper, so the result is handled before the test asserts. photo() is red on
 * its left half and blue on its right, so a flip or the photo's placement shows up as the colour
 * at known pixels, compared with near's tolerance.
 */
package com.obsaria.photoframe;

import static com.obsaria.photoframe.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoFrameEditorTest {
	/**
	 * The colour a pixel covered only by the frame is expected to have in the saved image.
	 */
	static final int FRAME_COLOR = 0xFFD4A017;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Set anew by openEditor before every test.
	 */
	PhotoFrameActivity editor;

	/** Opens the two-cell frame of the catalog as Get_Images_New opens it. */
	@Before
	public void openEditor() throws Exception {
		TestSupport.startCatalog();
		editor = open("twin.png");
		// Two cells, one for each ';'-separated group in the coordinates extra.
		waitUntil(() -> editor.cells.size() == 2);
	}

	static PhotoFrameActivity open(String frameName) {
		Intent intent = new Intent(Intent.ACTION_MAIN)
				.setClassName("com.obsaria.photoframe", PhotoFrameActivity.class.getName())
				.putExtra("bitmap_link", FramesGridTest.LARGE + frameName)
				.putExtra("IMAGE_PATH", " ")
				.putExtra("coordinates", "20,20,120,160,0;160,20,120,160,0")
				.putExtra("id", 0);
		// setup() takes the activity through create, start and resume, so its views exist when
		// this returns.
		return Robolectric.buildActivity(PhotoFrameActivity.class, intent).setup().get();
	}

	/** A 60x40 PNG, red on its left half and blue on its right. */
	File photo() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// Columns 30 to 59 turn blue, so x below 30 stays red.
		for (int x = 30; x < 60; x++) {
			for (int y = 0; y < 40; y++) {
				bitmap.setPixel(x, y, Color.BLUE);
			}
		}
		File file = temp.newFile("photo.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless and ignores the quality argument, so the exact red and blue are kept.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps the empty cell and answers the gallery picker with the file. */
	CustomFrameLayout pick(int cellIndex, File file) {
		return pick(cellIndex, Uri.fromFile(file));
	}

	CustomFrameLayout pick(int cellIndex, Uri picked) {
		CustomFrameLayout cell = editor.cells.get(cellIndex);
		cell.findViewById(R.id.add_photo_layout).performClick();
		Intent picker = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		// receiveResult hands the picked Uri to the editor's activity-result handling. Idling the
		// looper then runs any work that handling posted.
		shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(Looper.getMainLooper()).idle();
		return cell;
	}

	/** The view's own rotation in degrees, read off its transform (ImageViewTouch hides getRotation). */
	static float tilt(View view) {
		float[] values = new float[9];
		view.getMatrix().getValues(values);
		// For a rotation by θ scaled by s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so atan2
		// cancels the scale. A 0.3° turn reads back as 0.3 at any zoom.
		return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
	}

	/**
	 * Each channel may differ by up to 39. Scaling and filtering blend the colours near edges, so
	 * exact matches would be brittle.
	 */
	static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 40
				&& Math.abs(Color.green(color) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}

	@Test
	public void frameShowsWithBothCellsEmptyAtTheirCoordinates() {
		FrameLayout container = (FrameLayout) editor.findViewById(R.id.frame_container);
		assertTrue(container.getChildAt(0) instanceof MultiMaskImageView);
		// The container takes the frame image's size, 300x200.
		assertEquals(300, container.getWidth());
		assertEquals(200, container.getHeight());
		int[][] expected = { { 20, 20 }, { 160, 20 } };
		for (int i = 0; i < 2; i++) {
			CustomFrameLayout cell = editor.cells.get(i);
			// Cells are numbered in the order of the coordinate groups.
			assertEquals(i, cell.getFrame_id());
			assertEquals(expected[i][0], cell.getLeft());
			assertEquals(expected[i][1], cell.getTop());
			assertEquals(120, cell.getWidth());
			assertEquals(160, cell.getHeight());
			assertEquals(View.VISIBLE, cell.findViewById(R.id.image_add_photo).getVisibility());
			assertEquals(View.GONE, cell.findViewById(R.id.image).getVisibility());
		}
	}

	@Test
	public void frameThatCannotBeLoadedShowsAnErrorAndCloses() throws Exception {
		// The catalog has no missing.png and answers 404, so the frame cannot load.
		final PhotoFrameActivity missing = open("missing.png");
		waitUntil(() -> missing.isFinishing());

		assertEquals("Error In Image", ShadowToast.getTextOfLatestToast());
		assertTrue(missing.cells.isEmpty());
	}

	@Test
	public void pickedPhotoFillsTheCellAndTheTopBarEditsIt() throws Exception {
		CustomFrameLayout cell = pick(0, photo());

		// 60x40 scaled by 4 covers the 120x160 cell.
		assertTrue(cell.isImageAttach());
		assertEquals(240, cell.getBitmap().getWidth());
		assertEquals(160, cell.getBitmap().getHeight());
		View image = cell.findViewById(R.id.image);
		assertEquals(View.VISIBLE, image.getVisibility());

		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 80, 0));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.top_bar).getVisibility());

		// Pixel (10,80) lies in the red left part. After a horizontal flip the blue half is on the
		// left.
		assertTrue(near(cell.getBitmap().getPixel(10, 80), Color.RED));
		editor.findViewById(R.id.flip).performClick();
		assertTrue(near(cell.getBitmap().getPixel(10, 80), Color.BLUE));

		editor.findViewById(R.id.rotate).performClick();
		// Rotating swaps the bitmap's sides: 240x160 becomes 160x240.
		assertEquals(160, cell.getBitmap().getWidth());
		assertEquals(240, cell.getBitmap().getHeight());

		// One left and two right presses leave one net step to the right, which the test expects
		// to be a 0.3° tilt of the view.
		editor.findViewById(R.id.left).performClick();
		editor.findViewById(R.id.right).performClick();
		editor.findViewById(R.id.right).performClick();
		assertEquals(0.3f, tilt(image), 0.001f);

		editor.findViewById(R.id.remove).performClick();
		assertFalse(cell.isImageAttach());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.image_add_photo).getVisibility());
		assertEquals(View.GONE, image.getVisibility());
	}

	@Test
	public void pickedFileThatIsNoImageShowsAnError() throws Exception {
		File text = temp.newFile("notes.txt");
		// A file that cannot be decoded as an image.
		Files.write(text.toPath(), "not an image".getBytes());

		CustomFrameLayout cell = pick(1, text);

		assertEquals("Error In Image", ShadowToast.getTextOfLatestToast());
		assertFalse(cell.isImageAttach());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.image_add_photo).getVisibility());

		// A gallery item whose query finds no row
		ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// Clears the earlier toast, so the next assertion sees a toast raised by the second pick.
		ShadowToast.reset();
		pick(1, Uri.parse("content://gallery/photos/1"));
		assertEquals("Error In Image", ShadowToast.getTextOfLatestToast());
		assertFalse(cell.isImageAttach());
	}

	@Test
	public void largePhotoIsDecodedSampledDownButStillCoversItsCell() throws Exception {
		File big = temp.newFile("big.png");
		FileOutputStream out = new FileOutputStream(big);
		Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// compressImage is called directly with the file Uri as a string, bypassing the picker.
		Bitmap decoded = editor.cells.get(0).compressImage(Uri.fromFile(big).toString());

		// Sampled by 5, the least that still covers the 120x160 cell.
		assertEquals(240, decoded.getWidth());
		assertEquals(160, decoded.getHeight());
	}

	@Test
	public void saveWritesTheFramedPhotoAndSeeImageShowsIt() throws Exception {
		pick(0, photo());

		editor.findViewById(R.id.save).performClick();

		Intent shown = shadowOf(editor).getNextStartedActivity();
		assertEquals(SeeImage.class.getName(), shown.getComponent().getClassName());
		// The extra holds a file Uri; its path is the saved image.
		File saved = new File(Uri.parse(shown.getStringExtra("uri")).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/CRE_Photo_Editor"),
				saved.getParentFile());
		Bitmap written = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(300, written.getWidth());
		assertEquals(200, written.getHeight());
		// (5,5) lies outside both cells, which start at 20,20, so only the frame is there.
		assertTrue(near(written.getPixel(5, 5), FRAME_COLOR));
		// The photo, fitted into cell 0 by its view, stands over the frame; cell 1 is still empty.
		assertTrue(near(written.getPixel(45, 120), Color.RED));
		assertTrue(near(written.getPixel(115, 120), Color.BLUE));
		// (220,100) lies inside cell 1, which still has no photo.
		assertTrue(near(written.getPixel(220, 100), 0xFFCCCCCC));

		SeeImage see = Robolectric.buildActivity(SeeImage.class, shown).setup().get();
		Bitmap seen = ((BitmapDrawable) ((ImageView) see.findViewById(R.id.iv)).getDrawable()).getBitmap();
		// Decoded at an eighth of its size.
		assertEquals(38, seen.getWidth());
		assertEquals(25, seen.getHeight());
	}

	@Test
	public void imageSavedWithGetBitmapPathComesBackAndItsFileIsDeleted() throws Exception {
		final CustomFrameLayout cell = pick(0, photo());
		final Bitmap before = cell.getBitmap();
		final File downloads = new File(Environment.getExternalStorageDirectory(), "Pictures/CRE_Photo_Editor/Download");

		// getBitmapPath has to write the current bitmap to a file before setBitmapFromAviaryPath
		// can read it back.
		assertTrue(new File(cell.getBitmapPath()).exists());
		cell.setBitmapFromAviaryPath();
		// setBitmapFromAviaryPath finishes in the background, so the test polls until the bitmap
		// object changes.
		waitUntil(() -> cell.getBitmap() != before);

		assertNotSame(before, cell.getBitmap());
		assertEquals(240, cell.getBitmap().getWidth());
		assertEquals(160, cell.getBitmap().getHeight());
		// The Download folder is expected to be empty afterwards, so the file read back must have
		// been deleted.
		assertEquals(0, downloads.list().length);
	}
}
