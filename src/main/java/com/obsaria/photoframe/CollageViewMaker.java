package com.obsaria.photoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.metalev.multitouch.controller.MultiTouchController;
import org.metalev.multitouch.controller.MultiTouchController.PointInfo;
import org.metalev.multitouch.controller.MultiTouchController.PositionAndScale;

/**
 * Custom view that draws a stack of Img layers in list order, so later entries paint over earlier
 * ones, and lets the multitouch controller drag, scale and rotate them.
 */
public class CollageViewMaker extends View implements MultiTouchController.MultiTouchObjectCanvas<CollageViewMaker.Img> {

	/**
	 * Index into mImages of the last image hit by getDraggableObjectAtPoint, or -1 when none;
	 * deleteSelectedImage removes this index.
	 */
	private int position = -1;
	private int stateToSave;
	boolean isDialogShowing=true;
	public boolean isTouch=false;
	public ArrayList<Img> mImages = new ArrayList<Img>();

	// Multi-Touch Related Variables
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
	private PointInfo currTouchPoint = new PointInfo();
	private boolean mShowDebugInfo = true;
	public boolean mShowHand=false;

	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
	private static final int UI_MODE_ROTATE = 1;

	private int mUIMode = UI_MODE_ROTATE;
	private Paint mLinePaintTouchPointCircle = new Paint();
	Context context;
	
	/**
	 * Default drop point for loadImages, the centre of a 720x1280 display.
	 */
	private float curr_X=360f;
	private float curr_Y=640f;

	public CollageViewMaker(Context context) {
		this(context, null);
	}

	public CollageViewMaker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollageViewMaker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		mLinePaintTouchPointCircle.setColor(Color.YELLOW);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);
		setBackgroundColor(Color.TRANSPARENT);
		context=ctx;
	}

	// Adds a frame image centered on the screen
	public int loadImagesFrame(Context myContext,Bitmap image) {
		// Frames are placed centred on the real display and kept frozen by makeitUnfreeze.
		mImages.add(new Img(image));
		int i = mImages.size();
		mImages.get(i-1).load(image);
		mImages.get(i-1).isFrame=true;
		invalidate();
		return i;
	}

	// Adds an image, then keeps frames and stickers on top of it
	public int loadImages(Context myContext,Bitmap image, boolean isflipped) {
		mImages.add(new Img(image));
		// The returned count is the size right after adding, not the image's final index once
		// frames and stickers are moved.
		int i = mImages.size();
		Log.e("LoAD SIZE",""+i);
		if(isflipped){
			mImages.get(i-1).load(image,curr_X,curr_Y);
			mImages.get(i-1).isFrame=false;
		}
		else{
			mImages.get(i-1).load(image,curr_X,curr_Y);
			mImages.get(i-1).isFrame=false;
		}
		// Frames are moved to the end, then stickers, so the order from bottom to top is images,
		// frames, stickers. The selected layer stays selected.
		Img selected = position != -1 ? mImages.get(position) : null;
		for(int j=0, n=mImages.size(); j<n; j++){
			if(mImages.get(j).isFrame){
				Img layer = mImages.get(j);
				mImages.remove(layer);
				mImages.add(layer);
				// The next entry has shifted into j, and the moved one is not visited again.
				j--; n--;
			}
		}
		for(int j=0, n=mImages.size(); j<n; j++){
			if(mImages.get(j).issticker){
				Img layer = mImages.get(j);
				mImages.remove(layer);
				mImages.add(layer);
				// The next entry has shifted into j, and the moved one is not visited again.
				j--; n--;
			}
		}
		if (selected != null) position = mImages.indexOf(selected);
		invalidate();
		return i;
	}
	
	// Adds a sticker and keeps stickers on top
	public int loadImagesforSticker(Context myContext,Bitmap bitmap) {
		mImages.add(new Img(bitmap));
		int i = mImages.size();
		Log.e("LoAD SIZE",""+i);
		mImages.get(i-1).load("sticker",true);
		mImages.get(i-1).isFrame=false;
		mImages.get(i-1).issticker=true;
		Img selected = position != -1 ? mImages.get(position) : null;
		for(int j=0, n=mImages.size(); j<n; j++){
			if(mImages.get(j).issticker){
				Img layer = mImages.get(j);
				mImages.remove(layer);
				mImages.add(layer);
				// The next entry has shifted into j, and the moved one is not visited again.
				j--; n--;
			}
		}
		if (selected != null) position = mImages.indexOf(selected);
		invalidate();
		return i;
	}

	/**
	 * Relies on position from the last hit test; an out-of-range index is caught and reported with
	 * a toast instead of crashing.
	 */
	public int deleteSelectedImage(){
		try {
			if(position!=-1){
			
			mImages.remove(position);
			position=-1;
			}
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(),"Nothing to Delete",Toast.LENGTH_SHORT).show();
		}

		return mImages.size();
	}

	public void makeitfreeze(){
		int size=mImages.size();
		for(int i=0;i<size;i++){
			mImages.get(i).isfreeze=true;
		}
		invalidate();
	}
	/**
	 * Frames stay frozen; only other layers become movable again.
	 */
	public void makeitUnfreeze(){
		int size=mImages.size();
		for(int i=0;i<size;i++){
		if(mImages.get(i).isFrame){
		}else
		{mImages.get(i).isfreeze=false;}	
		}
		invalidate();
	}
	 

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = mImages.size();
		Log.e("SIZE",""+n);
		for (int i = 0; i < n; i++)
			mImages.get(i).draw(canvas);
		if (mShowDebugInfo){
			drawMultitouchDebugMarks(canvas);
		}
		
	}

	public void trackballClicked() {
		// Cycles 0, 1, 2: 0 is uniform scale without rotation, 1 is uniform scale with rotation, 2
		// is separate X and Y scale without rotation. Mode 3 is never reached.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			// At most two touch points are marked; with pressure 0.5 the circle radius is 50 + 0.5
			// * 80 = 90 px.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80, mLinePaintTouchPointCircle);
			if (numPoints == 2)
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mLinePaintTouchPointCircle);
		}
	}
	private void drawHand(Canvas canvas){
		Bitmap _back = BitmapFactory.decodeResource(getResources(),R.drawable.hand);
		canvas.drawBitmap(_back, (curr_X-50), (curr_Y-50), null);
	}


	// --Multitouch Code----------------------------------

	@Override
	/** Pass touch events to the MT controller */
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}

	/** Get the image that is under the single-touch point, or return null if 
	 *  canvas is touched outside the area of the image */ 
	@Override
	public Img getDraggableObjectAtPoint(PointInfo pt) {
		float x = pt.getX(), y = pt.getY();
		int n = mImages.size();
		// Scans from the end of the list because the last entry is drawn on top. A frozen image
		// that is hit is skipped, so a movable image under it can still be dragged.
		for (int i = n-1; i >= 0; i--) {	// Front images are always chosen, not ones located on back in some cases
			Img im = mImages.get(i);
			if (im.containsPoint(x, y)){
				position=i;
				if(!im.isfreeze){
					return im;}
			}
			else{
				Log.i("point", "x="+x+" y="+y);
				position=-1;
			}
		}
		return null;
	}

	/** Select an object for dragging. Called whenever an object is found to be under the point (non-null is returned by getDraggableObjectAtPoint()) 
	 *  and a drag operation is starting. Called with null when drag is stopped. */
	@Override
	public void selectObject(Img obj, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (obj != null) {
			// Only stickers are raised when selected; other layers keep their stacking order.
			if(obj.issticker){
				// Move image to the end of the list, so it's drawn above others
				mImages.remove(obj);
				mImages.add(obj);
				// Keep the selected index pointing at the moved image
				position = mImages.size() - 1;
			}
		}

		invalidate();
	}
	

	/** Get the current position and scale of the selected image. Called whenever a drag starts or is reset. */
	@Override
	public void getPositionAndScale(Img obj, PositionAndScale objPosAndScaleOut) {
		// Uniform scale starts from the mean of the two axis scales; for example scaleX 1.0 and
		// scaleY 2.0 give 1.5.
		objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE)==0, (obj.getScaleX() + obj.getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE)!=0, obj.getScaleX(), obj.getScaleY(), (mUIMode & UI_MODE_ROTATE)!=0, obj.getAngle());
	}

	/** Set the position and scale of the dragged/stretched image.*/
	@Override
	public boolean setPositionAndScale(Img img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		boolean ok=false;
		// Frozen images ignore drag updates and report false.
		if(!img.isfreeze){
			currTouchPoint.set(touchPoint);
			 ok = img.setPos(newImgPosAndScale);
			if(ok){
				invalidate();
			}
		}
		return ok;
	}

	

	public int getSize() {
		return mImages.size();
	}

	/**images Class**/
	class Img {

		/**
		 * An image is refused any position where its box would lie entirely within this many
		 * pixels of a screen edge or beyond it.
		 */
		private static final float SCREEN_MARGIN = 100;

		// The bitmap used for the images
		private Bitmap bitmap;
		public boolean issticker = false;
		public boolean isFrame = false;
		public boolean isfreeze = false;

		// Screen dimensions and the drawable's intrinsic size
		private int displayWidth=getResources().getDisplayMetrics().widthPixels, displayHeight=getResources().getDisplayMetrics().heightPixels, width, height;

		// The current drawable to draw
		private Drawable drawable;

		// The current center position, scale, and angle of the images
		private float centerX, centerY, scaleX, scaleY, angle;

		private boolean firstLoad = true;

		// The minimum and maximum X and Y coordinates of the image's bounds
		private float minX, maxX, minY, maxY;

		/**
		 * Constructor
		 * Keeps the bitmap that is drawn for this image
		 */
		public Img(Bitmap bitmap){
			this.bitmap = bitmap;
		}
		

		/** 
		 * Wraps the bitmap in a drawable and centers it on the screen
		 */
		public void load(String Url,boolean isJustPath) {
			drawable = new BitmapDrawable(getResources(),bitmap);

			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();

			float scale = 1;
			if (firstLoad) {
				scale = Math.max(displayWidth, displayHeight) / (float) Math.max(width, height) * (float) (0.2 + (Math.random() * 0.3));
			} else {
				float x = centerX, y = centerY, sx = scaleX, sy = scaleY;
				if (maxX < SCREEN_MARGIN)
					x = SCREEN_MARGIN;
				else if (minX > displayWidth - SCREEN_MARGIN)
					x = displayWidth - SCREEN_MARGIN;
				if (maxY < SCREEN_MARGIN)
					y = SCREEN_MARGIN;
				else if (minY > displayHeight - SCREEN_MARGIN)
					y = displayHeight - SCREEN_MARGIN;

			}

			// Centres on the display.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			setPos(width/2, height/2, 1, 1, 0);
			Log.i("image", "hello");
			
		}
		/** 
		 * Wraps the bitmap in a drawable and centers it on the screen
		 */
		public void load(Bitmap newbitmap) {
			drawable = new BitmapDrawable(getResources(),bitmap);

			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();

			float scale = 1;
			if (firstLoad) {
				scale = Math.max(displayWidth, displayHeight) / (float) Math.max(width, height) * (float) (0.2 + (Math.random() * 0.3));
			} else {
				float x = centerX, y = centerY, sx = scaleX, sy = scaleY;
				if (maxX < SCREEN_MARGIN)
					x = SCREEN_MARGIN;
				else if (minX > displayWidth - SCREEN_MARGIN)
					x = displayWidth - SCREEN_MARGIN;
				if (maxY < SCREEN_MARGIN)
					y = SCREEN_MARGIN;
				else if (minY > displayHeight - SCREEN_MARGIN)
					y = displayHeight - SCREEN_MARGIN;

			}

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			setPos(width/2, height/2, 1, 1, 0);
			Log.i("image", "hello");
			
		}

		/** 
		 * Wraps the bitmap in a drawable and places it at the given point
		 * @param X    the new center x position
		 * @param Y    the new center y position
		 */
		public void load(Bitmap newbitmap,float X,float Y) {
			drawable = new BitmapDrawable(getResources(),bitmap);

			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();

			float scale = 1;
			if (firstLoad) {
				scale = Math.max(displayWidth, displayHeight) / (float) Math.max(width, height) * (float) (0.2 + (Math.random() * 0.3));
			} else {
				float x = centerX, y = centerY, sx = scaleX, sy = scaleY;
				if (maxX < SCREEN_MARGIN)
					x = SCREEN_MARGIN;
				else if (minX > displayWidth - SCREEN_MARGIN)
					x = displayWidth - SCREEN_MARGIN;
				if (maxY < SCREEN_MARGIN)
					y = SCREEN_MARGIN;
				else if (minY > displayHeight - SCREEN_MARGIN)
					y = displayHeight - SCREEN_MARGIN;

			}

			// Placed at the caller's point at scale 1 with no rotation; if that point fails the
			// margin check, setPos leaves the previous bounds unchanged.
			setPos(X, Y, 1, 1, 0);
			Log.i("image", "hello");
			
		}

		/** 
		 * Wraps the bitmap in a drawable and centers it on the display
		 */
		public void load() {
			drawable = new BitmapDrawable(getResources(),bitmap);

			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();

			float scale = 1;
			if (firstLoad) {
				scale = Math.max(displayWidth, displayHeight) / (float) Math.max(width, height) * (float) (0.2 + (Math.random() * 0.3));
			} else {
				float x = centerX, y = centerY, sx = scaleX, sy = scaleY;
				if (maxX < SCREEN_MARGIN)
					x = SCREEN_MARGIN;
				else if (minX > displayWidth - SCREEN_MARGIN)
					x = displayWidth - SCREEN_MARGIN;
				if (maxY < SCREEN_MARGIN)
					y = SCREEN_MARGIN;
				else if (minY > displayHeight - SCREEN_MARGIN)
					y = displayHeight - SCREEN_MARGIN;

			}

			setPos(displayWidth/2, displayHeight/2, 1, 1, 0);
			Log.i("image", "hello");
			
		}
		
		
		

		/** 
		 * Unloads the image to save memory
		 */
		public void unload() {
			drawable = null;
		}

		/** 
		 * Sets the images's position and scale
		 * @param newImgPosAndScale    PositionAndScale object containing the
		 * new position and scale
		 */
		public boolean setPos(PositionAndScale newImgPosAndScale) {
			// In anisotropic mode each axis takes its own scale; otherwise both axes take the
			// single uniform scale.
			return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(), newImgPosAndScale.getAngle());
		}

		/** 
		 * Sets the images's position and scale, unless it would leave the screen area
		 * @param centerX   The images's new center x position
		 * @param centerY   The images's new center y position
		 * @param scaleX    The images's new scale in x
		 * @param scaleY    The images's new scale in y
		 * @param angle     The images's new angle in radians
		 */
		private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
			// width / 2 is integer division, so an odd width of 201 at scale 1 gives a half-width
			// of 100.
			float ws = ((width / 2) * scaleX), hs = ((height / 2) * scaleY);
			float newMinX = centerX - ws, newMinY = centerY - hs, newMaxX = centerX + ws, newMaxY = centerY + hs;

			// On a 720-pixel-wide display, half-width 100 and centreX 725 give minX 625, which is more
			// than 720 - 100 = 620, so the move is rejected. At centreX 720, minX is exactly 620 and
			// the move is accepted.
			if (newMinX > displayWidth - SCREEN_MARGIN
					|| newMaxX < SCREEN_MARGIN
					|| newMinY > displayHeight- SCREEN_MARGIN
					|| newMaxY < SCREEN_MARGIN){
				return false;
			}
			else{
			    
				// Centre, scale, angle and bounds are updated together, so draw and containsPoint
				// always see one consistent state.
				this.centerX = centerX;
				this.centerY = centerY;
				this.scaleX = scaleX;
				this.scaleY = scaleY;
				this.angle = angle;
				this.minX = newMinX;
				this.minY = newMinY;
				this.maxX = newMaxX;
				this.maxY = newMaxY;
				return true;
			}
		}

		/** 
		 * Returns true if the point is on the images
		 * @param scrnX     The x coordinate of the point to test
		 * @param scrnY     The y coordinate of the point to test
		 * @return boolean  Whether or not the point is on the images
		 */
		public boolean containsPoint(float scrnX, float scrnY) {
			// Clicked inside the bounding rectangle of the images
			if((scrnX >= minX && scrnX <= maxX) && (scrnY >= minY && scrnY <= maxY)){

				return true;
			}


			return false;
		}

		/** 
		 * Draws the images onto a canvas
		 * @param canvas   Canvas object to draw the images onto
		 */
		public void draw(Canvas canvas) {
			canvas.save();
			float cx = (maxX + minX) / 2, cy = (maxY + minY) / 2;
			// Bounds are the unrotated box; rotation is applied to the canvas around the box
			// centre.
			drawable.setBounds((int) minX, (int) minY, (int) (maxX), (int) (maxY));
			canvas.translate(cx, cy);
			// The angle is stored in radians, and Canvas.rotate takes degrees.
			canvas.rotate(angle * 180.0f / (float) Math.PI);
			canvas.translate(-cx, -cy);
			drawable.draw(canvas);
			canvas.restore();
		}

		// Getters
		public Drawable getDrawable() { return drawable; }
		public int getWidth() { return width; }
		public int getHeight() { return height; }
		public float getCenterX() { return centerX; }
		public float getCenterY() { return centerY; }
		public float getScaleX() { return scaleX; }
		public float getScaleY() { return scaleY; }
		public float getAngle() { return angle; }
		public float getMinX() { return minX; }
		public float getMaxX() { return maxX; }
		public float getMinY() { return minY; }
		public float getMaxY() { return maxY; }
	}
	// --------end

}
