/*
 * Shows the JPEG files from the app's save folder under external Pictures as a three-column grid
 * of thumbnails, newest first. onCreate builds the empty list and the adapter once. onResume
 * refills that same list from disk each time the screen returns and then notifies the adapter, so
 * collages saved elsewhere appear without recreating the activity. The adapter reads itemListPhoto
 * directly, so each change to the list has to be followed by notifyDataSetChanged.
 */
package com.melbelor.fotoeffects2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumActivity extends Activity {
	private GridView gridAlbum;
	/**
	 * Backing data for the grid: adapter positions are indexes into this list.
	 */
	public ArrayList<File> itemListPhoto;
	private int widthCell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		itemListPhoto = new ArrayList<File>();
		// A cell is a third of the screen width, e.g. 1080 px gives 360, and cells are 360 × 480,
		// a 3:4 shape.
		widthCell = getResources().getDisplayMetrics().widthPixels / 3;
		gridAlbum = (GridView) findViewById(R.id.gridAlbum);
		gridAlbum.setAdapter(new ImageAdapterAlbum());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so repeated resumes do not add the same files twice.
		itemListPhoto.clear();
		File root = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Pictures" + File.separator
				+ Utils.FolderSaved);
		// listFiles returns null when the folder is missing or unreadable, e.g. before the first
		// save, and the grid is then empty.
		File[] files = root.listFiles();
		if (files != null) {
			for (File file : files) {
				// endsWith is case-sensitive, so only lowercase ".jpg" names are listed.
				if (file.getName().endsWith(".jpg")) {
					itemListPhoto.add(file);
				}
			}
		}
		// Newest first
		Collections.sort(itemListPhoto, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// rhs is compared before lhs, so a file modified at 2000 ms sorts ahead of one
				// modified at 1000 ms.
				return Long.compare(rhs.lastModified(), lhs.lastModified());
			}
		});
		((BaseAdapter) gridAlbum.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// This screen runs inside a host activity, which gets the Back press.
		getParent().onBackPressed();
	}

	public class ImageAdapterAlbum extends BaseAdapter {
		public int getCount() {
			return itemListPhoto.size();
		}

		public Object getItem(int position) {
			return itemListPhoto.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(AlbumActivity.this);
			imageView.setLayoutParams(new AbsListView.LayoutParams(widthCell,
					widthCell * 4 / 3));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String path = itemListPhoto.get(position).getAbsolutePath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only decode fills outWidth without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// The sample size is the integer ratio of photo width to cell width, at least 1: a
			// 1440-wide photo in 360-px cells gives 4. The decoder rounds values that are not
			// powers of two down to one.
			options.inSampleSize = Math.max(1, options.outWidth / widthCell);
			options.inJustDecodeBounds = false;
			// decodeFile returns null for a file it cannot read, which leaves the cell blank.
			Bitmap bm = BitmapFactory.decodeFile(path, options);
			imageView.setImageBitmap(bm);
			return imageView;
		}
	}
}
