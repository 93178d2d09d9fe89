/*
 * Builds a photo frame editor from its intent extras. The frame bitmap comes from a bundled
 * drawable or is downloaded by LoadFrameTask, then showFrame stacks the frame view and one
 * CustomFrameLayout per cell in frameContainer. Cells call back through showDialog1 and showTopBar
 * with their index, which is kept in pickFrameId or topBarFrameId and later used as the index into
 * cells, so the cells must be built before any callback. Save draws frameContainer into one
 * bitmap, writes it as a JPEG and hands its file URI to SeeImage.
 */
package com.obsaria.photoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The frame editor. Shows the frame given by the "id" extra (a bundled drawable) or, when that is
 * 0, by "bitmap_link"; over it stands one CustomFrameLayout per cell of "coordinates"
 * ("left,top,width,height,angle" in the frame's pixels, several separated by ";"). A cell takes a
 * photo from the gallery; the top bar flips, turns and tilts the touched cell's photo; Save writes
 * the framed photo and shows it in SeeImage.
 */
public class PhotoFrameActivity extends Activity {
	/**
	 * Request code that lets onActivityResult tell the gallery pick apart from other results.
	 */
	static final int PICK_IMAGE = 1;

	FrameLayout frameContainer;
	View topBar;
	/**
	 * Kept in cell index order: position i holds the cell given frame id i, which is how the
	 * stored ids find their cell.
	 */
	ArrayList<CustomFrameLayout> cells = new ArrayList<CustomFrameLayout>();
	String coordinates;
	/** The cell waiting for a picked photo, and the one the top bar acts on. */
	int pickFrameId, topBarFrameId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_frame);
		frameContainer = (FrameLayout) findViewById(R.id.frame_container);
		topBar = findViewById(R.id.top_bar);

		// One listener serves all five top-bar buttons and acts on the cell last reported by
		// showTopBar; before any report topBarFrameId is 0, so the first cell is used.
		View.OnClickListener topBarAction = new View.OnClickListener() {
			public void onClick(View v) {
				CustomFrameLayout cell = cells.get(topBarFrameId);
				switch (v.getId()) {
				case R.id.flip:
					cell.flipImage();
					break;
				case R.id.rotate:
					cell.rotateImage();
					break;
				case R.id.left:
					cell.tiltImageLeft();
					break;
				case R.id.right:
					cell.tiltImageRight();
					break;
				case R.id.remove:
					cell.refreshView();
					break;
				}
			}
		};
		for (int id : new int[] { R.id.flip, R.id.rotate, R.id.left, R.id.right, R.id.remove }) {
			findViewById(id).setOnClickListener(topBarAction);
		}
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		Bundle extras = getIntent().getExtras();
		coordinates = extras.getString("coordinates");
		// A nonzero id is a drawable decoded at once on the main thread; 0 means the frame must be
		// fetched from bitmap_link off the main thread.
		int id = extras.getInt("id");
		if (id != 0) {
			showFrame(BitmapFactory.decodeResource(getResources(), id));
		} else {
			new LoadFrameTask().execute(extras.getString("bitmap_link"));
		}
	}

	/** Downloads the frame image; null when it can't be had. */
	class LoadFrameTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... links) {
			try {
				// Runs on a worker thread; any failure, such as a bad link or data that won't
				// decode, becomes null so that onPostExecute can report it.
				return BitmapFactory.decodeStream(new URL(links[0]).openStream());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap frame) {
			// onPostExecute runs on the main thread, so showFrame may touch the views here.
			showFrame(frame);
		}
	}

	void showFrame(Bitmap frame) {
		// A missing frame leaves nothing to edit, so the screen closes after the toast.
		if (frame == null) {
			Toast.makeText(this, "Error In Image", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Sizing the container to the frame's pixel size lets the cell coordinates, given in frame
		// pixels, serve directly as margins.
		frameContainer.setLayoutParams(new FrameLayout.LayoutParams(frame.getWidth(), frame.getHeight()));
		// Added first so that the cells added after it draw above the frame.
		frameContainer.addView(new MultiMaskImageView(this, null, frame, null));
		String[] cellList = coordinates.split(";");
		for (int i = 0; i < cellList.length; i++) {
			// Each cell is split on commas and trimmed. For example, "10.5, 20, 300, 400, 15"
			// gives left 10, top 20, width 300 and height 400 once the int casts drop fractions,
			// and angle 15.0 kept as a float.
			String[] cell = cellList[i].split(",");
			int left = (int) Float.parseFloat(cell[0].trim());
			int top = (int) Float.parseFloat(cell[1].trim());
			int width = (int) Float.parseFloat(cell[2].trim());
			int height = (int) Float.parseFloat(cell[3].trim());
			CustomFrameLayout cellView = new CustomFrameLayout(this, this);
			// The loop index becomes the cell's frame id, matching its position in cells.
			cellView.setFrame_id(i);
			cellView.setLayoutPostion(left, top, width, height, Float.parseFloat(cell[4].trim()));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.leftMargin = left;
			params.topMargin = top;
			frameContainer.addView(cellView, params);
			cells.add(cellView);
		}
	}

	/** Lets the user pick a photo from the gallery for the cell. */
	public void showDialog1(int frame_id) {
		// Kept because the picked photo arrives later in onActivityResult, which has no other way
		// to know the cell.
		pickFrameId = frame_id;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, a cancelled pick and results that carry no content URI.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		CustomFrameLayout cell = cells.get(pickFrameId);
		Bitmap photo = cell.compressImage(data.getData().toString());
		if (photo == null) {
			Toast.makeText(this, "Error In Image", Toast.LENGTH_SHORT).show();
			return;
		}
		cell.setBitmapInCollageView(photo, pickFrameId, getResources().getDisplayMetrics().widthPixels);
		// The cell is marked as holding a photo only after the photo has been placed.
		cell.setImageAttach(true);
	}

	/** Shows the top bar for the cell whose photo was touched. */
	public void showTopBar(int frame_id) {
		topBarFrameId = frame_id;
		topBar.setVisibility(View.VISIBLE);
	}

	/** Writes the frame with its photos as a JPEG and opens it in SeeImage. */
	void save() {
		// ARGB_8888 at the container's current size; drawing the container renders the frame and
		// every cell as laid out on screen.
		Bitmap result = Bitmap.createBitmap(frameContainer.getWidth(), frameContainer.getHeight(),
				Bitmap.Config.ARGB_8888);
		frameContainer.draw(new Canvas(result));
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/CRE_Photo_Editor");
		dir.mkdirs();
		// The millisecond timestamp gives each save its own file name, so earlier saves are not
		// overwritten.
		File file = new File(dir, "photo_frame_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90; on any failure the toast shows and SeeImage is not opened.
			result.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Error In Image", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, SeeImage.class);
		intent.putExtra("uri", Uri.fromFile(file).toString());
		startActivity(intent);
	}
}
