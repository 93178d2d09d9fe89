package com.obsaria.photoframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

/**
 * View that draws one of two things centered: the front image, or the icon composited with a mask
 * and glossy layer. maskFlag starts false, so the front image is drawn.
 */
public class MultiMaskImageView extends View {

	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mGlossyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap bitmap_mask;
	public DisplayMetrics display = getResources().getDisplayMetrics();
	private Bitmap mIcon, mIconMask, mIconGlossy, bitmap_anim_face;
	int animal_index = 0;
	boolean maskFlag = false;
	Bitmap front_Image_png;
	Bitmap bgImages;
	
	 @SuppressLint("NewApi")
	public MultiMaskImageView(final Context context, final Bitmap bitmap_mask,
			 final Bitmap front_CustomImage, final Bitmap bm) {
		super(context);
		
		this.bitmap_mask = bitmap_mask;
		this.front_Image_png = front_CustomImage;
		init();
	}

	 private void init() {
		// DST_IN keeps the pixels already drawn only where the mask is opaque. DST_ATOP keeps them
		// within the glossy layer's shape and fills the rest of that shape from the glossy layer.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mGlossyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
	}

	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (maskFlag)
			drawMaskedIcon(canvas);
		else
			drawFrontImage(canvas);
	}

	private void drawMaskedIcon(final Canvas canvas) {
		canvas.save();
		// Subtraction binds tighter than >>, so this is (viewWidth - iconWidth) / 2. Example: 720
		// and 500 give an offset of 110.
		canvas.translate(getWidth() - mIcon.getWidth() >> 1, getHeight()
				- mIcon.getHeight() >> 1);
		canvas.drawBitmap(mIcon, 0, 0, null);
		canvas.drawBitmap(mIconMask, 0, 0, mMaskPaint);
		canvas.drawBitmap(mIconGlossy, 0, 0, mGlossyPaint);
		canvas.restore();
	}

	private void drawFrontImage(final Canvas canvas) {
		
		canvas.save();
		Log.i("gggkk", getHeight()+","+display.widthPixels);
		
		// A bitmap larger than the view gives a negative offset, which crops it equally on both
		// sides.
		canvas.translate(getWidth() - front_Image_png.getWidth() >> 1, getHeight()
				- front_Image_png.getHeight()>> 1);
		canvas.drawBitmap(front_Image_png, 0, 0, null);
	
		canvas.restore();
	}

	/**
	 * The argument order is height, then width. Example: a 200x100 source cropped to 100x100 gives
	 * a scale of max(0.5, 1.0) = 1.0, left = -50 and top = 0, so 50 px is cut from each side.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		// Compute the scaling factors to fit the new height and width,
		// respectively.
		// To cover the final image, the final scaling will be the bigger
		// of these two.
		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		// Now get the size of the source bitmap when scaled
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		// Let's find out the upper left coordinates if the scaled
		// bitmap
		// should be centered in the new size give by the
		// parameters
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		// The target rectangle for the new, scaled version of the
		// source bitmap
		RectF targetRect = new RectF(left, top, left + scaledWidth, top
				+ scaledHeight);

		// Finally, we create a new bitmap of the specified size and
		// draw our new,
		// scaled bitmap onto it.
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
				source.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);

		return dest;
	}
	
}
