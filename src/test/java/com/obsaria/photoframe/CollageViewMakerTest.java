/*
 * Drives CollageViewMaker under Robolectric on a 360x640 dp screen at xhdpi, which is 720x1280
 * pixels, so an added layer starts centred at (360, 640). The tests check layer order, where a
 * sticker appears, and how touch gestures built by touch and pointer move layers, scale them and
 * select the one for deleteSelectedImage.
 */
package com.obsaria.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CollageViewMakerTest {
	CollageViewMaker collage;
	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		collage = new CollageViewMaker(activity);
		activity.setContentView(collage);
	}

	static Bitmap bitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** Sends a touch event with one finger at each (x, y) pair given. */
	void touch(int action, float... xy) {
		// xy holds x,y pairs, one per finger; finger i gets pointer id i.
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Pressure and size of 1 make each pointer an ordinary touch, and the event goes through
		// dispatchTouchEvent as a real touch would.
		collage.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Second finger down or up: the action carries the index of the finger that changes. */
	static int pointer(int action, int index) {
		// For example, ACTION_POINTER_DOWN (5) for finger 1 becomes 5 | 1 << 8 = 261.
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void imagesStackUnderFramesUnderStickers() {
		collage.loadImagesFrame(activity, bitmap(100, 100));
		collage.loadImagesFrame(activity, bitmap(100, 100));
		collage.loadImagesforSticker(activity, bitmap(50, 50));
		collage.loadImagesforSticker(activity, bitmap(50, 50));
		collage.loadImages(activity, bitmap(200, 200), false);

		// Whatever the load order, the image sits at index 0 below the two frames at 1 and 2, with
		// the stickers on top at 3 and 4.
		assertEquals(5, collage.getSize());
		assertFalse(collage.mImages.get(0).isFrame || collage.mImages.get(0).issticker);
		for (int i = 0; i < 2; i++) {
			assertTrue(collage.mImages.get(1 + i).isFrame);
			assertTrue(collage.mImages.get(3 + i).issticker);
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxxhdpi")
	public void onALargerDisplayAStickerShowsAtItsCentre() {
		collage.loadImagesforSticker(activity, bitmap(50, 50));

		// xxxhdpi makes the screen 1440x2560 pixels with its centre at (720, 1280); maxX 745 is
		// the centre plus half the 50-pixel width, so the sticker keeps its pixel size.
		assertEquals(720, collage.mImages.get(0).getCenterX(), 0.01);
		assertEquals(1280, collage.mImages.get(0).getCenterY(), 0.01);
		assertEquals(745, collage.mImages.get(0).getMaxX(), 0.01);
	}

	@Test
	public void oneFingerDragMovesTheImageUnderIt() {
		collage.loadImages(activity, bitmap(200, 200), false);
		CollageViewMaker.Img image = collage.mImages.get(0);

		// Pressing on the image's centre and moving by (40, 60) shifts the centre by the same
		// amount.
		touch(MotionEvent.ACTION_DOWN, 360, 640);
		touch(MotionEvent.ACTION_MOVE, 400, 700);
		touch(MotionEvent.ACTION_UP, 400, 700);

		assertEquals(400, image.getCenterX(), 0.01);
		assertEquals(700, image.getCenterY(), 0.01);
	}

	@Test
	public void imageUnderAFrozenFrameIsDraggedAndTheFrameStays() {
		collage.loadImagesFrame(activity, bitmap(800, 1000));
		collage.loadImages(activity, bitmap(200, 200), false);
		// After freeze and then unfreeze, a drag over both layers is expected to move only the
		// image under the frame, while the frame stays where it was.
		collage.makeitfreeze();
		collage.makeitUnfreeze();
		CollageViewMaker.Img image = collage.mImages.get(0);
		CollageViewMaker.Img frame = collage.mImages.get(1);
		float frameX = frame.getCenterX(), frameY = frame.getCenterY();

		touch(MotionEvent.ACTION_DOWN, 360, 640);
		touch(MotionEvent.ACTION_MOVE, 380, 650);
		touch(MotionEvent.ACTION_UP, 380, 650);

		assertEquals(380, image.getCenterX(), 0.01);
		assertEquals(650, image.getCenterY(), 0.01);
		assertEquals(frameX, frame.getCenterX(), 0.01);
		assertEquals(frameY, frame.getCenterY(), 0.01);
	}

	@Test
	public void twoFingerPinchScalesTheTouchedImage() {
		collage.loadImages(activity, bitmap(200, 200), false);
		CollageViewMaker.Img image = collage.mImages.get(0);

		// The fingers start 60 pixels apart around x 360 and end 120 apart around the same
		// midpoint, so the scale doubles and the centre stays at 360. Both fingers lie on one
		// horizontal line, so the angle stays 0.
		touch(MotionEvent.ACTION_DOWN, 330, 640);
		touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 330, 640, 390, 640);
		touch(MotionEvent.ACTION_MOVE, 300, 640, 420, 640);
		touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 300, 640, 420, 640);
		touch(MotionEvent.ACTION_UP, 300, 640);

		assertEquals(2, image.getScaleX(), 0.01);
		assertEquals(2, image.getScaleY(), 0.01);
		assertEquals(360, image.getCenterX(), 0.01);
		assertEquals(0, image.getAngle(), 0.001);
	}

	@Test
	public void deleteRemovesTheLastTouchedLayerAndNothingWhenNoneWasTouched() {
		collage.loadImages(activity, bitmap(200, 200), false);
		collage.loadImages(activity, bitmap(200, 200), false);
		CollageViewMaker.Img bottom = collage.mImages.get(0);

		// The assertions read the result as the number of layers left; with nothing touched yet,
		// both layers remain.
		assertEquals(2, collage.deleteSelectedImage());

		touch(MotionEvent.ACTION_DOWN, 360, 640);
		touch(MotionEvent.ACTION_UP, 360, 640);
		// Touching the centre selects the top image, so it is removed and the bottom one stays.
		assertEquals(1, collage.deleteSelectedImage());
		assertSame(bottom, collage.mImages.get(0));
	}

	@Test
	public void stickerTouchedBeforeAnImageIsAddedIsTheOneDeleted() {
		collage.loadImagesFrame(activity, bitmap(800, 1000));
		collage.loadImagesforSticker(activity, bitmap(50, 50));
		CollageViewMaker.Img sticker = collage.mImages.get(1);

		// The touch at the centre lands on the sticker, which stacks above the frame. Adding an
		// image afterwards does not change that selection, so the deletion leaves the frame and
		// the image.
		touch(MotionEvent.ACTION_DOWN, 360, 640);
		touch(MotionEvent.ACTION_UP, 360, 640);
		collage.loadImages(activity, bitmap(200, 200), false);

		assertEquals(2, collage.deleteSelectedImage());
		assertFalse(collage.mImages.contains(sticker));
	}
}
