/*
 * Checks connectivity and builds the catalog's image URLs from a frame's ImageName, under large/
 * for the full image and thumb/ for the thumbnail.
 */
package com.obsaria.photoframe.flikcr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obsaria.photoframe.model.Sticker_Photo;

import java.net.MalformedURLException;
import java.net.URL;

public class Util {
	static final String IMAGES_URL = "http://catalog.example/ImageAppManagement/Images/";

	/** True when the active network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no active network, which counts as
		// offline.
		return info != null && info.isConnected();
	}

	/** The catalog URL of the frame's large image. */
	public static URL getStickerPhotoUrlBig(Sticker_Photo photo) {
		try {
			return new URL(IMAGES_URL + "large/" + photo.ImageName);
		} catch (MalformedURLException e) {
			// Rethrown unchecked so that callers need no catch.
			throw new IllegalArgumentException(e);
		}
	}

	/** The catalog URL of the frame's thumbnail. */
	public static String getStickerPhotoThumbnail(Sticker_Photo photo) {
		return IMAGES_URL + "thumb/" + photo.ImageName;
	}
}
