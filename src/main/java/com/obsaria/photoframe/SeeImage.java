package com.obsaria.photoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the image file whose URI comes in the "uri" extra, decoded at an eighth of its size. Only
 * the URI's path is decoded, so it must be a file path.
 */
public class SeeImage extends Activity {
	String uriInString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.zoom);
Intent i = getIntent();  
Bundle extras = i.getExtras();
BitmapFactory.Options options = new BitmapFactory.Options();
options.inSampleSize = 8;

uriInString = extras.getString("uri");
Uri uri = Uri.parse(uriInString);

Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
ImageView img=(ImageView)findViewById(R.id.iv);
img.setImageBitmap(bitmap);
	}
}
