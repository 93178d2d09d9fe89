/*
 * Shows one collage cell: a placeholder until a photo is attached, then a zoomable image view
 * holding a copy of the photo scaled to cover the cell. Callers set the cell's size with
 * setLayoutPostion before passing in a bitmap, because every scaling step divides by that width
 * and height. Flip, rotate and tilt all work from scaled_bitmap, so a photo must be set first.
 * getBitmapPath writes the current bitmap to a timestamped JPEG and records its path in
 * image_path; setBitmapFromAviaryPath later decodes that path in the background, scales it again,
 * shows it and deletes the file.
 */
package com.obsaria.photoframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obsaria.photoframe.util.UserObject;
import com.obsaria.photoframe.util.Util;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class CustomFrameLayout extends FrameLayout{
	
	FrameLayout add_photo_layout;
	ImageView imageView;
	ImageViewTouch imageViewTouch;
	
	private float pos_x;
	private float pos_y;
	private float width;
	private float height;
	public float angle;
	/**
	 * Corner points A to D of the cell's polygon, kept only as public fields for callers to read.
	 */
	public float Ax;
	public float Ay;
	public float Bx;
	public float By;
	
	public float Cx;
	public float Cy;
	public float Dx;
	public float Dy;
	
	private Bitmap scaled_bitmap;
	private int frame_id;
	int x , y, width1, height1;  
    UserObject _Object;
	Context context;
	Activity activity;
	private String image_path;
	
	float scaleX, scaleY;
	/**
	 * Set to the measured size on each onMeasure; -1 until the first measure pass.
	 */
	int firstWidth = -1;
	int firstHeight = -1;
	
	private boolean isTouch = false;
	/**
	 * Cumulative rotation in degrees, reset to 0 once it reaches 360 before the next step is
	 * added.
	 */
	private int rotation = 0;
	private boolean ImageAttach = false;
	
	/**
	 * Only this constructor wires the click and touch listeners and sets context, activity and
	 * _Object; the one-argument constructor leaves them null.
	 */
	public CustomFrameLayout(Context context, final PhotoFrameActivity photoActivity) {
		super(context);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.collage_custom_framelayout, this, true);
		this.context = context;                
		_Object = UserObject.getInstance(); 
		this.activity = photoActivity;
       
		add_photo_layout = (FrameLayout) findViewById(R.id.add_photo_layout);
		imageView = (ImageView) findViewById(R.id.image_add_photo);
		imageViewTouch = (ImageViewTouch) findViewById(R.id.image);
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		add_photo_layout.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				// Once a photo is attached, taps on the placeholder are ignored.
				if(!isImageAttach()){
					photoActivity.showDialog1(frame_id);
				}
			}
		});
		
		imageViewTouch.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Every touch event flips isTouch, not every gesture, so a down and up pair shows
				// the top bar once and then resets the flag.
				if(!isTouch){
					photoActivity.showTopBar(frame_id);
					isTouch = true;
				}else{
					isTouch = false;
				}
				
				// Returning false lets ImageViewTouch still handle the event for its own zoom and
				// pan.
				return false;
			}
		});
		
	}
	
	public CustomFrameLayout(Context context) {
		super(context);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.collage_custom_framelayout, this, true);   
			  
		add_photo_layout = (FrameLayout) findViewById(R.id.add_photo_layout);
		imageView = (ImageView) findViewById(R.id.image_add_photo);
		imageViewTouch = (ImageViewTouch) findViewById(R.id.image);
		
	}

	public boolean isImageAttach() {
		return ImageAttach;
	}

	public void setImageAttach(boolean imageAttach) {
		ImageAttach = imageAttach;
		invalidate();
	}

	public int getFrame_id() {
		return frame_id;
	}

	public void setFrame_id(int frame_id) {
		this.frame_id = frame_id;
	}

	public void setLayoutPostion(int pos_x, int pos_y, float width, float height, float angle){
		this.pos_x = pos_x;
		this.pos_y = pos_y;
		this.width = width;
		this.height = height;
		this.angle = angle;
	}
	
	public void setPoligonPostion(float Ax, float Ay, float Bx, float By,float Cx, float Cy, float Dx, float Dy){
		this.Ax = Ax;
		this.Ay = Ay;
		this.Bx = Bx;
		this.By = By;
	    
		this.Cx = Cx;
		this.Cy = Cy;
		this.Dx = Dx;
		this.Dy = Dy;		
	}
	
	/**
	 * Uses the larger of the two ratios so the scaled photo covers the whole cell. For a 300x200
	 * cell and a 600x800 photo, scaleX is 0.5 and scaleY is 0.25, so 0.5 is used and the result is
	 * 300x400, cropped by the view.
	 */
	public void setBitmapInCollageView(Bitmap bitmap, int frame_id, int screen_width){
		getBitmapOffset(CustomFrameLayout.this, true);
		
		imageView.setVisibility(View.GONE);
		imageViewTouch.setVisibility(View.VISIBLE);
		
		 scaleX = width/bitmap.getWidth();
		 scaleY = height/bitmap.getHeight(); 
		 
		 Matrix matrix = new Matrix();  
		  if(scaleX > scaleY) {
		  matrix.setScale(scaleX, scaleX);
		  } else{
		   matrix.setScale(scaleY, scaleY);
		  }
		  
		  scaled_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		  imageViewTouch.setImageBitmap(scaled_bitmap);
	}

	/**
	 * Does the same steps as setBitmapInCollageView.
	 */
	public void suffle_BitmapInCollageView(Bitmap bitmap, int frame_id, int screen_width){
		getBitmapOffset(CustomFrameLayout.this, true);
		
		imageView.setVisibility(View.GONE);
		imageViewTouch.setVisibility(View.VISIBLE);
		
		 scaleX = width/bitmap.getWidth();
		 scaleY = height/bitmap.getHeight(); 
		 
		 Matrix matrix = new Matrix();  
		  if(scaleX > scaleY) {
		  matrix.setScale(scaleX, scaleX);
		  } else{
		   matrix.setScale(scaleY, scaleY);
		  }
		  
		  scaled_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		  imageViewTouch.setImageBitmap(scaled_bitmap);
	}

	
	/**
	 * Index 0 gets the top margin plus top padding and index 1 gets the left margin plus left
	 * padding; the matrix values read first are all zero.
	 */
	public static int[] getBitmapOffset(View img, Boolean includeLayout) {
	    int[] offset=new int[2];
	    float[] values=new float[9];

	    offset[0]=(int)values[5];
	    offset[1]=(int)values[2];

	    if(includeLayout){
	        ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)img.getLayoutParams();
	        int paddingTop=img.getPaddingTop();
	        int paddingLeft=img.getPaddingLeft();

	        offset[0]+=lp.topMargin+paddingTop;
	        offset[1]+=lp.leftMargin+paddingLeft;
	    }

	    return offset;
	}

	
	/**
	 * Decodes image_path off the UI thread; onPostExecute runs on the UI thread, so it can touch
	 * the view.
	 */
	class ImageCompressionAsyncTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... arg0) {
			       
			return compressImage(image_path);
		}

		@Override
		protected void onPostExecute(Bitmap im) {
			super.onPostExecute(im);
			// A failed decode leaves the current bitmap and the temp file in place.
			if (im != null) {
				scaled_bitmap = im;
				 float scaleX = width/scaled_bitmap.getWidth();
				 float scaleY = height/scaled_bitmap.getHeight(); 
				  Matrix matrix = new Matrix();    
				  if(scaleX > scaleY) {
				  matrix.setScale(scaleX, scaleX);
				  } else{
				   matrix.setScale(scaleY, scaleY);
				  }
				  scaled_bitmap = Bitmap.createBitmap(scaled_bitmap, 0, 0, scaled_bitmap.getWidth(), scaled_bitmap.getHeight(), matrix, true);
				 imageViewTouch.setImageBitmap(scaled_bitmap);
				 // The temp file is removed only after its pixels are in memory.
				 deleteFileNoThrow(image_path);
				
			}
		}
	}
	
	
	
	/**
	 * Shows the placeholder again and clears the attach and touch flags; scaled_bitmap is kept.
	 */
	public void refreshView(){
		
		imageViewTouch.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		isTouch = false;
		ImageAttach = false;
		invalidate();
	}

	
	/**
	 * Mirrors the image with Util.flip and then scales it to cover the cell with the larger ratio.
	 */
	public void flipImage(){
		
		  float scaleX = width/scaled_bitmap.getWidth();
		  float scaleY = height/scaled_bitmap.getHeight();
		  
		  Matrix matrix = new Matrix();  
		  if(scaleX > scaleY) {
		  matrix.setScale(scaleX, scaleX);
		  } else{
		   matrix.setScale(scaleY, scaleY);
		  }
		  
		scaled_bitmap =  Util.flip(scaled_bitmap,2);
		scaled_bitmap = Bitmap.createBitmap(scaled_bitmap, 0, 0, scaled_bitmap.getWidth(), scaled_bitmap.getHeight(), matrix, true);
		imageViewTouch.setImageBitmap(scaled_bitmap);
		imageViewTouch.invalidate();
	}
	
	public void rotateImage(){
		
		// Steps run 0, 90, 180, 270, 360, then reset and go to 90 again.
		if(rotation == 360){
			rotation = 0;
		}
		rotation = rotation + 90;
		
		  float scaleX = width/scaled_bitmap.getWidth();
		  float scaleY = height/scaled_bitmap.getHeight(); 
		  
		  Matrix matrix = new Matrix();    
		  if(scaleX > scaleY) {
		  matrix.setScale(scaleX, scaleX);
		  } else{
		   matrix.setScale(scaleY, scaleY);
		  }
		  
		  // setRotate replaces the scale set above, so the new bitmap is only turned 90 degrees.
		  matrix.setRotate(90);
		  scaled_bitmap = Bitmap.createBitmap(scaled_bitmap, 0, 0, scaled_bitmap.getWidth(), scaled_bitmap.getHeight(), matrix, true);
		  imageViewTouch.setImageBitmap(scaled_bitmap);
	}
	
	/**
	 * Turns the view 0.3 degrees clockwise through setRotation; the bitmap itself is not
	 * resampled.
	 */
	public void tiltImageRight(){
		
		if(rotation == 360){
			rotation = 0;
		}
		  
		// rotation moves in steps of 3, while the view's angle moves in steps of 0.3.
		rotation = rotation + 3;  
		angle = angle + 0.3f;
		  
		  
		  float scaleX = width/scaled_bitmap.getWidth();
		  float scaleY = height/scaled_bitmap.getHeight(); 
		  
		  Matrix matrix = new Matrix();    
		  if(scaleX > scaleY) {
		  matrix.setScale(scaleX, scaleX);
		  } else{
		   matrix.setScale(scaleY, scaleY);
		  }
		  
		  
		  matrix.setRotate(rotation);
		  imageViewTouch.setImageBitmap(scaled_bitmap);
		  
		  imageViewTouch.setRotation(angle);
		  
	}

	/**
	 * Mirror of tiltImageRight: subtracts 0.3 degrees from angle and 3 from rotation.
	 */
	public void tiltImageLeft(){
		if(rotation == 360){
			rotation = 0;
		}
		
		
		angle = angle - 0.3f;
		
		rotation = rotation - 3;  
		  
		  float scaleX = width/scaled_bitmap.getWidth();
		  float scaleY = height/scaled_bitmap.getHeight(); 
		  
		  Matrix matrix = new Matrix();    
		  if(scaleX > scaleY) {
		  matrix.setScale(scaleX, scaleX);
		  } else{
		   matrix.setScale(scaleY, scaleY);
		  }
		  
		  matrix.setRotate(angle);
		  imageViewTouch.setImageBitmap(scaled_bitmap);
		  
		  imageViewTouch.setRotation(angle);
		  
	}

	public String getBitmapPath(){
		
		// Saves now, so the path returned is that of the file just written
		new SaveTempBitmap().doInBackground();
		return image_path;
	}
	
	
	/**
	 * image_path must already hold a file, as written by getBitmapPath.
	 */
	public void setBitmapFromAviaryPath(){
		
		new ImageCompressionAsyncTask().execute();
	}
	
	/**
	 * Reads the image bounds first, then decodes with a sample size of the smaller of the two size
	 * ratios. For a 4000x3000 photo in a 300x200 cell the ratios are 13.3 and 15, so inSampleSize
	 * is 13. For a photo smaller than the cell the ratio truncates to 0, and Math.max raises it to
	 * 1.
	 */
	public Bitmap compressImage(String imageUri) {
		String filePath = getRealPathFromURI(imageUri);
		if (filePath == null) {
			filePath = imageUri;
		}
 
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds come first, so the photo is decoded sampled down to no less than the cell.
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = Math.max(1, (int) Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap scaledBitmap = null;
 
		// If memory runs out, null is returned and the caller leaves the cell as it was.
		try{
			scaledBitmap = BitmapFactory.decodeFile(filePath, options);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
 
	try{
		 Matrix matrix = new Matrix();  
		  matrix.setScale(scaleX, scaleY);
	}catch(OutOfMemoryError exception){
		exception.printStackTrace();
	}
		
		return scaledBitmap;
	}
	
	/**
	 * Maps a content URI to a file path through the MediaStore DATA column. With no cursor it
	 * returns the URI's own path.
	 */
	private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContext().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // No row or no data column gives no mapping.
            String path = cursor.moveToFirst() && idx != -1 ? cursor.getString(idx) : null;
            cursor.close();
            return path;
        }
    }
	
	public Bitmap getBitmap(){
		return scaled_bitmap;
	}
	
	/**
	 * Saves scaled_bitmap as a JPEG at quality 90, named by the time to the second. Two saves in
	 * the same second get the same name, so the second overwrites the first.
	 */
	class SaveTempBitmap extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
                File dir = new File(Environment.getExternalStorageDirectory()
                                .toString() + "/Pictures/CRE_Photo_Editor/Download");
                if (!dir.exists())
                        dir.mkdirs();
                
                String filename = null;
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy_MM_dd_HH_mm_ss");
                    Date now = new Date();
                    String fileName = formatter.format(now);
                    filename = dir.getAbsolutePath() + "/aviary_" + fileName
                    + ".jpg";
                  
					} catch (Exception e) {
						e.printStackTrace();
					}
                
                FileOutputStream fos = null;
                try {
                        fos = new FileOutputStream(filename);
                        scaled_bitmap.compress(Bitmap.CompressFormat.JPEG,
                                        90, fos);
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        try {
                                // Set in finally, so image_path gets the name even when writing
                                // failed.
                                image_path = filename;
                            fos.close();
                        } catch (Throwable ignore) {
                        }
                }
                return null;
        }

        protected void onPostExecute(Void result) {

        };
}
	
	
	/**
	 * Returns true only if the file existed and was deleted. A null path throws in the File
	 * constructor, and the catch turns that into false.
	 */
	private boolean deleteFileNoThrow(String path) {
		File file = null;
		boolean filedeleted = false;
		try {
			file = new File(path);
			if (file.exists()) {
				filedeleted = file.delete();
			}
		} catch (NullPointerException nft) {
			filedeleted = false;
		}
		return filedeleted;
	}
	
	/**
	 * Records the measured size in firstWidth and firstHeight and keeps it unchanged.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 
		 firstWidth = getMeasuredWidth();
	        firstHeight = getMeasuredHeight();
	
	    setMeasuredDimension(firstWidth, firstHeight);
	}
}
