/*
 * An adapter that binds each category map to a row, setting the name text and asking the shared
 * ImageFetcher for the category image.
 */
package com.obsaria.photoframe.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.photoframe.R;
import com.obsaria.photoframe.SplashFragment;
import com.obsaria.photoframe.flikcr.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the categories: each row shows a category's name and its image.
 */
public class MainCategory extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final ArrayList<HashMap<String, String>> mCategories;
	private final ImageFetcher mImageFetcher;

	public MainCategory(Context context, ArrayList<HashMap<String, String>> categories,
			ImageFetcher imageFetcher) {
		mInflater = LayoutInflater.from(context);
		// Holds the caller's list itself, so its size and order are read fresh on each call.
		mCategories = categories;
		mImageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused when offered. A reused row's image view is asked for the new URL, and
		// the fetcher discards a late download meant for the URL it showed before.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_item, parent, false);
		}
		HashMap<String, String> category = getItem(position);
		((TextView) convertView.findViewById(R.id.category_name))
				.setText(category.get(SplashFragment.KEY_CATEGORY_NAME));
		// Called on every bind, even for a reused row, so each row shows its own category's image
		// or the loading image.
		mImageFetcher.loadImage(category.get(SplashFragment.KEY_CATEGORY_IMAGE),
				(ImageView) convertView.findViewById(R.id.category_image));
		return convertView;
	}
}
