/*
 * A splash screen that loads the category list and then switches to Get_Category. When the network
 * is up, the local Database rows are deleted first. Cached rows are read into maps, published in
 * HoardingFragmentActivity.resultmain, and shown after a three-second WaitTask delay. With no rows
 * and a network, ParsingCategory downloads the XML from URL, parses each Category element, saves
 * the rows, publishes them and switches screens at once. Offline with no cached rows, the splash
 * stays up.
 */
package com.obsaria.photoframe;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obsaria.photoframe.db.Database;
import com.obsaria.photoframe.flikcr.Util;
import com.obsaria.photoframe.fragment.Get_Category;
import com.obsaria.photoframe.parser.XMLPARSE_NEW;
import com.obsaria.photoframe.util.MainCategory;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SplashFragment extends Fragment {
	MainCategory adapterCategory;
	 static final String URL = "http://catalog.example/ImageAppManagement/API/xml_getallcategory.aspx";
	public static final String KEY_PARENT = "Category";
	
	/**
	 * These names serve both as XML child tags for parser.getValue and as Database column names
	 * for getColumnIndexOrThrow.
	 */
	public static final String KEY_CATEGORY_ID = "CategoryId";
	public static final String KEY_CATEGORY_NAME = "CategoryName";
	public static final String KEY_ACTIVE_FLAG = "ActiveFlag";
	public static final String KEY_CATEGORY_IMAGE = "Image";
	public static final String KEY_CATEGORY_CREATED = "CreatedOn";
	public static final String KEY_CATEGORY_MODIFIED = "ModifiedOn";

	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.splash, container,
				false);
	
		
		final Database db = new Database(getActivity());
		// When online, the cached categories are dropped and fetched again
		if (Util.isNetworkAvailable(getActivity())) {
			db.open();
			db.deleteAllRow();
			db.close();
		}
		
		db.open();
		
		Cursor mCursor = db.fetchAllNotes();

		// A nonempty cache is used as-is. If a column is missing, getColumnIndexOrThrow throws,
		// the exception is caught and logged, and no navigation happens.
		if (mCursor.getCount() > 0) {
			try {
				ArrayList<HashMap<String, String>> CategoryList = new ArrayList<HashMap<String, String>>();
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_CATEGORY_ID, mCursor.getString(mCursor
							.getColumnIndexOrThrow(KEY_CATEGORY_ID)));
					map.put(KEY_CATEGORY_NAME, mCursor.getString(mCursor
							.getColumnIndexOrThrow(KEY_CATEGORY_NAME)));
					map.put(KEY_ACTIVE_FLAG, mCursor.getString(mCursor
							.getColumnIndexOrThrow(KEY_ACTIVE_FLAG)));
					map.put(KEY_CATEGORY_IMAGE,
							mCursor.getString(mCursor
									.getColumnIndexOrThrow(KEY_CATEGORY_IMAGE)));
					map.put(KEY_CATEGORY_CREATED,
							mCursor.getString(mCursor
									.getColumnIndexOrThrow(KEY_CATEGORY_CREATED)));
					map.put(KEY_CATEGORY_MODIFIED,
							mCursor.getString(mCursor
									.getColumnIndexOrThrow(KEY_CATEGORY_MODIFIED)));
					CategoryList.add(map);
					mCursor.moveToNext();
				}
				db.close();
				
				// The static list is the handoff to the next screen.
				HoardingFragmentActivity.resultmain = CategoryList;
				
				WaitTask task = new WaitTask();
				task.execute();
			} catch (Exception e) {

				e.printStackTrace();
			}
		} else {

			// Offline with an empty cache, nothing is fetched and the splash stays.
			if (Util.isNetworkAvailable(getActivity())) {
				try {
					new ParsingCategory().execute();
				} catch (Exception e) {
					
					e.printStackTrace();
				}

				
			}
		}
		// The cursor and database are closed on every path once the work is started.
		mCursor.close();
		db.close();

		return view;
	}

	/**
	 * Sleeps 3000 ms off the main thread, then replaces content_frame. If the fragment is detached
	 * by then, getActivity() is null and the resulting exception is caught and logged.
	 */
	class WaitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {


				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new Get_Category())
				.commit();
			} catch (Exception e) {
	
				e.printStackTrace();
			}

		}
	}

	class ParsingCategory extends AsyncTask<Void, String, ArrayList<HashMap<String, String>>> {
		
		ArrayList<HashMap<String, String>> Category = new ArrayList<HashMap<String, String>>();

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			try {

				ArrayList<HashMap<String, String>> CategoryList = new ArrayList<HashMap<String, String>>();

				XMLPARSE_NEW parser = new XMLPARSE_NEW();
				String xml = parser.getXmlFromUrl(URL);

				if (!xml.equals(null)) {

					// Each Category element becomes one map keyed by the child tag names.
					NodeList nl = parser.getDomElement(xml).getElementsByTagName(KEY_PARENT);

					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);

						map.put(KEY_CATEGORY_ID,
								parser.getValue(e, KEY_CATEGORY_ID));
						map.put(KEY_CATEGORY_NAME,
								parser.getValue(e, KEY_CATEGORY_NAME));

						map.put(KEY_ACTIVE_FLAG,
								parser.getValue(e, KEY_ACTIVE_FLAG));
						map.put(KEY_CATEGORY_IMAGE,
								parser.getValue(e, KEY_CATEGORY_IMAGE));
						map.put(KEY_CATEGORY_CREATED,
								parser.getValue(e, KEY_CATEGORY_CREATED));
						map.put(KEY_CATEGORY_MODIFIED,
								parser.getValue(e, KEY_CATEGORY_MODIFIED));
						CategoryList.add(map);

						// Category shares the list being filled, so if an exception stops the
						// loop, the maps parsed so far are still returned. For example, a failure
						// on the third element returns two maps.
						Category = CategoryList;

					}

					return Category;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return Category;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

			try {

				if (result != null) {
					// An empty result shows a toast and leaves the splash in place.
					if (result.size() == 0) {
						Toast.makeText(getActivity(), "No Category", Toast.LENGTH_SHORT)
								.show();
					} else {
					
						// Rows are saved before navigation, so a later offline start can read them
						// from the cache.
						fun_saveToDB(result);
						
						HoardingFragmentActivity.resultmain = result;

						try {
							getActivity().getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.content_frame, new Get_Category())
							.commit();
						} catch (Exception e) {
						
							e.printStackTrace();
						}

					}

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	/**
	 * Opens, inserts and closes the database once per row, passing columns in the order id, name,
	 * active flag, image, created, modified. An empty list writes nothing.
	 */
	public void fun_saveToDB(ArrayList<HashMap<String, String>> result) {
		for (int i = 0; i < result.size(); i++) {

			Database db = new Database(getActivity());
			db.open();
			db.createNote(result.get(i).get(KEY_CATEGORY_ID), result.get(i)
					.get(KEY_CATEGORY_NAME), result.get(i).get(
					KEY_ACTIVE_FLAG), result.get(i).get(
					KEY_CATEGORY_IMAGE), result.get(i).get(
					KEY_CATEGORY_CREATED), result.get(i).get(
							KEY_CATEGORY_MODIFIED));
			db.close();

		}
	}
	
}
