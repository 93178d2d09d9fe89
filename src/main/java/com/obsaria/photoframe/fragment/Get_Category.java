/*
 * Shows the category list. Each call to onCreateView builds a fetcher sized to the thumbnail
 * dimension with its own memory cache, and binds HoardingFragmentActivity.resultmain through
 * MainCategory. Tapping a row reads the same list at the tapped position and replaces this screen
 * with Get_Images_New, passing the category's id and name.
 */
package com.obsaria.photoframe.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsaria.photoframe.Get_Images_New;
import com.obsaria.photoframe.HoardingFragmentActivity;
import com.obsaria.photoframe.R;
import com.obsaria.photoframe.SplashFragment;
import com.obsaria.photoframe.flikcr.ImageCache;
import com.obsaria.photoframe.flikcr.ImageFetcher;
import com.obsaria.photoframe.util.MainCategory;

import java.util.HashMap;

/**
 * The category screen: lists HoardingFragmentActivity.resultmain and opens the chosen category's
 * frames, on the back stack.
 */
public class Get_Category extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category, container, false);

		ImageFetcher imageFetcher = new ImageFetcher(getActivity(), getResources()
				.getDimensionPixelSize(R.dimen.photo_thumbnail_size));
		imageFetcher.setLoadingImage(R.drawable.flickr);
		imageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				new ImageCache.ImageCacheParams(getActivity(), "PhotoEditor_Category"));

		ListView categoryList = (ListView) view.findViewById(R.id.category_list);
		// The adapter shares the static list, so the rows shown and the click positions refer to
		// the same entries.
		categoryList.setAdapter(new MainCategory(getActivity(), HoardingFragmentActivity.resultmain,
				imageFetcher));
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				HashMap<String, String> category = HoardingFragmentActivity.resultmain.get(pos);
				Bundle arguments = new Bundle();
				// Get_Images_New receives these under the keys ID and NAME.
				arguments.putString("ID", category.get(SplashFragment.KEY_CATEGORY_ID));
				arguments.putString("NAME", category.get(SplashFragment.KEY_CATEGORY_NAME));
				Get_Images_New images = new Get_Images_New();
				images.setArguments(arguments);
				// addToBackStack lets Back return to this list instead of leaving the activity.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, images).addToBackStack(null).commit();
			}
		});
		return view;
	}
}
