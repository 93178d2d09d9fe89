/*
 * A fragment that shows a paged grid of sticker photos for the category passed in the "ID" and
 * "NAME" arguments. loadAlbums fetches one page at a time from Sticker_Parser on a background
 * thread. It then posts the page to myHandler, which appends it to _feed and runs updateRunnable
 * to refresh ImageAdapter. The scroll listener asks for the next page when the last loaded item
 * comes into view, and it pauses ImageFetcher during flings. Tapping a tile opens
 * PhotoFrameActivity with either the item's ImageId or a large photo URL, plus its coordinates.
 */
package com.obsaria.photoframe;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.photoframe.flikcr.ImageCache;
import com.obsaria.photoframe.flikcr.ImageFetcher;
import com.obsaria.photoframe.flikcr.Util;
import com.obsaria.photoframe.model.Sticker_Photo;
import com.obsaria.photoframe.parser.Sticker_Parser;

import java.util.ArrayList;

public class Get_Images_New extends Fragment {

	/**
	 * ID is the tag handed to the parser for every page; NAME is only used for the header text.
	 */
	String ID, NAME;
	GridView albumGrid;
	ImageAdapter imageAdapter;
	ProgressDialog progressDialog;
	TextView mCategoryName;
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private ImageFetcher mImageFetcher;
	private int mShortAnimationDuration;
	private Animator mCurrentAnimator;
	ProgressBar mMainProgress;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_activity, container, false);

		// The arguments must be set before the view is created, since a null bundle throws a
		// NullPointerException here.
		Bundle bundle = this.getArguments();
		ID = bundle.getString("ID");
		NAME = bundle.getString("NAME");
		mMainProgress = (ProgressBar) view.findViewById(R.id.progressMain);
		mCategoryName = (TextView) view.findViewById(R.id.mChooseImages);
		mCategoryName.setText(NAME + " Images");
		mShortAnimationDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Fetching images, please wait...");
		progressDialog.setCancelable(false);

		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.photo_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.photo_thumbnail_spacing);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), "PhotoEditor_Flickr");

		// Thumbnails are requested at the photo_thumbnail_size dimension, and R.drawable.flickr
		// stands in while each one loads.
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.flickr);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);

		progressLoadMore = (ProgressBar) view.findViewById(R.id.progress);
		progressLoadMore.setVisibility(View.GONE);

		// Paging restarts at page 0 for each new view. loadAlbums only starts the thread here; the
		// refresh that touches albumGrid and tvNoAlbums runs later through myHandler, after they
		// are assigned below.
		_feed.clear();
		currentPage = 0;
		loadAlbums(ID);
		imageAdapter = new ImageAdapter();

		albumGrid = (GridView) view.findViewById(R.id.photoGrid);
		tvNoAlbums = (TextView) view.findViewById(R.id.tvNoAlbums);
		albumGrid.setAdapter(imageAdapter);
		albumGrid.setFastScrollEnabled(true);
		albumGrid.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The columns are sized once. Before layout the width is 0, numColumns
						// comes out 0 and nothing is set, so a later layout pass tries again. For
						// example, width 1080 with 100px thumbnails and 8px spacing gives
						// floor(1080 / 108) = 10 columns, each 1080 / 10 - 8 = 100px tall.
						if (imageAdapter.getNumColumns() == 0) {
							final int numColumns = (int) Math
									.floor(albumGrid.getWidth()
											/ (mImageThumbSize + mImageThumbSpacing));
							if (numColumns > 0) {
								final int columnWidth = (albumGrid.getWidth() / numColumns)
										- mImageThumbSpacing;
								imageAdapter.setNumColumns(numColumns);
								imageAdapter.setItemHeight(columnWidth);
							}
						}
					}
				});
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {

				// A nonzero ImageId is passed straight through as "id". Otherwise "id" is 0 and
				// the activity gets a large-photo link built from the item instead.
				if (_feed.get(pos).ImageId != 0) {
					Intent i = new Intent(getActivity(),
							PhotoFrameActivity.class);
					i.putExtra("id", _feed.get(pos).ImageId);
					i.putExtra("coordinates", _feed.get(pos).Cordinates);
					i.putExtra("IMAGE_PATH", " ");
					startActivity(i);
				} else {
					String bitmap_link = Util.getStickerPhotoUrlBig(
							_feed.get(pos)).toString();

					Intent i = new Intent(getActivity(),
							PhotoFrameActivity.class);
					i.putExtra("bitmap_link", bitmap_link);
					i.putExtra("IMAGE_PATH", " ");
					i.putExtra("coordinates", _feed.get(pos).Cordinates);
					i.putExtra("id", 0);
					// The activity is launched only with a link and coordinates of at least five
					// characters; otherwise a toast is shown and nothing opens.
					if (bitmap_link == null
							|| _feed.get(pos).Cordinates == null
							|| _feed.get(pos).Cordinates.length() < 5) {

						Toast.makeText(getActivity(), "Error In Image", 1000)
								.show();
					} else {
						startActivity(i);
					}
				}
			}
		});
		albumGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Image loading pauses only during a fling and resumes for touch scrolling or
				// idle.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// _lastItem is one past the last visible position. The check below also skips
				// calls where the adapter count is ahead of _feed.
				int _lastItem = firstVisibleItem + visibleItemCount;
				Log.i("totalItemCount", "" + totalItemCount);
				Log.i("_feed_size",
						_feed.size() + " listview size" + absListView.getCount());

				// Load the next page once the last loaded item becomes visible
				if (_lastItem > 0 && totalItemCount > 0
						&& totalItemCount <= _feed.size()) {
					if (_lastItem == _feed.size()) {
						if (!endOfAlbums) {
							// onScroll fires many times at the same bottom position, so lastItem
							// lets each new bottom trigger a single load. For example, with 20
							// items, first visible 14 and 6 visible, _lastItem is 20 and loads
							// once; repeats are blocked until the feed grows.
							if (lastItem != _lastItem) {
								lastItem = _lastItem;
								loadAlbums(ID);
							}
						}
					}
				}
			}
		});
		return view;
	}

	/**
	 * Static, so it is shared by every instance of this fragment. It is reset to false by a page-0
	 * load and set to true once a page comes back empty.
	 */
	private static boolean endOfAlbums = true;

	private void loadAlbums(final String tag) {
		// The first page clears the feed and the paging state and shows the full-screen spinner;
		// later pages show only the bottom spinner.
		if (currentPage == 0) {

			_feed.clear();
			endOfAlbums = false;
			lastItem = 0;
			mMainProgress.setVisibility(View.VISIBLE);
		} else {
			progressLoadMore.setVisibility(View.VISIBLE);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				Sticker_Parser parser = new Sticker_Parser();
				ArrayList<Sticker_Photo> serverAlbums = parser.getPhotos(tag,
						currentPage);

				// A nonempty page advances currentPage so the next call asks for the following
				// page.
				if (serverAlbums.size() > 0) {

					currentPage++;
				} else {
					// An empty first page retries with the next page once
					if (currentPage == 0) {
						currentPage++;
						serverAlbums = parser.getPhotos(tag, currentPage);
						// For example, if page 0 is empty and page 1 has items, currentPage ends
						// at 2.
						if (serverAlbums.size() > 0) {
							currentPage++;
						} else {
							endOfAlbums = true;
						}
					} else {
						// An empty later page stops paging, and onScroll stops requesting.
						endOfAlbums = true;
					}
				}
				// The page joins the feed on the main thread, where the grid reads it.
				final ArrayList<Sticker_Photo> page = serverAlbums;
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						_feed.addAll(page);
						updateRunnable.run();
					}
				});
			}
		}).start();

		// This is assigned after the thread starts. That works because the posted runnable reads
		// the field only when it runs on myHandler's looper, which, for the calling thread, cannot
		// happen before this method returns.
		updateRunnable = new Runnable() {

			@Override
			public void run() {
				// An empty feed shows the "no albums" text. Otherwise the grid is refreshed and
				// nudged one position to redraw the new rows.
				if (_feed.size() > 0) {
					imageAdapter.notifyDataSetChanged();
					int currentPosition = albumGrid.getFirstVisiblePosition();
					albumGrid.smoothScrollToPosition(currentPosition + 1, 0);
				} else {

					tvNoAlbums.setVisibility(View.VISIBLE);
				}
				// Both spinners are hidden whatever the result.
				mMainProgress.setVisibility(View.GONE);
				progressLoadMore.setVisibility(View.GONE);
			}
		};

	}

	/**
	 * Reads _feed directly, so getCount follows the feed as pages are appended.
	 */
	public class ImageAdapter extends BaseAdapter {

		/**
		 * Both values stay 0 until the layout listener sizes the grid.
		 */
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private LayoutInflater mInflater;
		private RelativeLayout.LayoutParams mImageViewLayoutParams;

		public ImageAdapter() {
			super();
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			mImageViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			return _feed.size();
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}

		/**
		 * An unchanged height is a no-op. A new height rebuilds the shared layout params and
		 * redraws every tile.
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, mItemHeight);
			notifyDataSetChanged();
		}

		@Override
		public Sticker_Photo getItem(int position) {
			return _feed.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled views through the ViewHolder kept in each view's tag. A nonzero
		 * ThumnailId is drawn as a drawable resource; otherwise ImageFetcher loads the remote
		 * thumbnail into the tile.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.grid_item, null);
				viewholder.cover = (ImageView) convertView
						.findViewById(R.id.cover);
				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			// Each bound tile takes the current shared params, so it follows the latest item
			// height.
			viewholder.cover.setLayoutParams(mImageViewLayoutParams);

			if (viewholder.cover.getLayoutParams().height != mItemHeight) {
				viewholder.cover.setLayoutParams(mImageViewLayoutParams);
			}
			Sticker_Photo _photo = getItem(position);

			if (_photo.ThumnailId != 0) {
				viewholder.cover.setImageResource(_photo.ThumnailId);
			} else {

				mImageFetcher.loadImage(Util.getStickerPhotoThumbnail(_photo),
						viewholder.cover);
			}
			// FIT_XY stretches the image to fill the square tile.
			viewholder.cover.setScaleType(ImageView.ScaleType.FIT_XY);

			return convertView;
		}

	}
	private TextView tvNoAlbums;
	/**
	 * Shared by the adapter and both listeners. It is changed only in onCreateView, in the page-0
	 * branch of loadAlbums and in the posted runnable.
	 */
	ArrayList<Sticker_Photo> _feed = new ArrayList<Sticker_Photo>();
	/**
	 * Bound to the looper of the thread that constructs the fragment; page results are delivered
	 * through it.
	 */
	private Handler myHandler = new Handler();
	private Runnable updateRunnable;
	private ProgressBar progressLoadMore;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The next page index to request. The background thread advances it after each fetch.
	 */
	public int currentPage = 0;
	/**
	 * The last _lastItem that triggered a load, reset to 0 by page-0 loads.
	 */
	private int lastItem = 0;

	class ViewHolder {
		ImageView cover;
	}
}
