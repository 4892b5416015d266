/*
 * Loads the image file named by the IMAGE_PATH extra, downsampling it on the way in, and shows it
 * as the background of a frame sized to fit the screen above the ad banner. A horizontal strip
 * filled from the 'scg' asset folder lets the user pick an effect. The handlers for a color frame
 * and an overlay border likewise rebuild mEffect from the untouched mBitmap and swap the frame's
 * background. Effects run in an AsyncTask behind a modal dialog. Saving snapshots the frame as
 * drawn, writes it over the source file as JPEG and returns the path to the caller.
 */
package com.melbelor.fotoeffects2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melbelor.fotoeffects2.crop.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EditorActivity extends Activity {
	public static final String IMAGE_PATH = "image-path";
	private ContentResolver mContentResolver;

	private Uri mSaveUri = null;
	private String mImagePath;

	/**
	 * Latest composited result, rebuilt from mBitmap on every choice so edits do not stack.
	 */
	private Bitmap mEffect;
	private com.devsmart.android.ui.HorizontalListView rootlayout;
	/**
	 * Asset paths shown in the strip; both adapters append to and read this same list, and click
	 * positions index into it.
	 */
	public ArrayList<String> itemListDress;
	private Bitmap mBitmap;
	private TextView tvthongbao;
	private FrameLayout flayout ;

	/**
	 * Decides how a tap in the strip is handled; LoadEffect sets it to "effect".
	 */
	public String kindeffect;
	private Dialog progressDialog = null;
	int heightIcon;
	
	private RelativeLayout hsview,rlcontrolbottom;
	/**
	 * Effect index handed from the click handler to Dobackground, which reads it on its worker
	 * thread.
	 */
	private int posi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editor);
		// Ads
		AdView adView = null ;
		try {
			adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}
		
		mContentResolver = getContentResolver();
		Intent intent = getIntent();

		Bundle extras = intent.getExtras();
		if (extras != null) {
			mImagePath = extras.getString(IMAGE_PATH);
			mSaveUri = getImageUri(mImagePath);
			mBitmap = getBitmap(mImagePath);
		}

		// A missing extra, unreadable file or out-of-memory decode leaves mBitmap null and ends
		// the activity before any view is wired.
		if (mBitmap == null) {
			finish();
			return;
		}

		tvthongbao = (TextView) findViewById(R.id.tvthongbao);
		hsview   = (RelativeLayout) findViewById(R.id.rlcontrol);
		itemListDress = new ArrayList<String>();

		rlcontrolbottom  = (RelativeLayout) findViewById(R.id.rlcontrolbottom);
		// 70dp thumbnail edge in pixels, used as the decode target for every strip icon.
		heightIcon = Utils.convertDpToPixel(this, 70);
		
		// fit the image to the screen
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Fills the screen width and keeps the aspect ratio: a 2000x1500 photo on a
		// 1080-pixel-wide screen gives height 1080*1500/2000 = 810.
		int height = dm.widthPixels * mBitmap.getHeight()/ mBitmap.getWidth();
		int htop = Utils.convertDpToPixel(this, 36);
		int hads = Utils.convertDpToPixel(this, 45);
		// No layout pass has run yet, so the banner's height is measured here.
		adView.measure(0, 0);
		// If that is taller than the space left under the 36dp top bar and the banner, the height
		// is clamped to that space and the width recomputed from the same ratio.
		if (height > dm.heightPixels -htop-adView.getMeasuredHeight()) {
			height = dm.heightPixels -htop-adView.getMeasuredHeight();
			width = mBitmap.getWidth() * height / mBitmap.getHeight();
		}
		flayout = (FrameLayout)findViewById(R.id.llimage);
		RelativeLayout.LayoutParams tableRowParams=new RelativeLayout.LayoutParams(width, height);
		
		// Landscape or square images are centred vertically in the space left after the top bar,
		// banner and a further 45dp; portrait ones sit directly below the top bar.
		if (width>=height) {
			int top = dm.heightPixels -htop-adView.getMeasuredHeight()-hads - height;
			top = top/2; 
			tableRowParams.setMargins(0, top, 0, 0);
		} else {
			tableRowParams.setMargins(0, htop, 0, 0);
		}
		tableRowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		flayout.setLayoutParams(tableRowParams);
		// Every later edit replaces this background drawable, and saveOutput snapshots whatever is
		// showing.
		flayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));

		rootlayout = (com.devsmart.android.ui.HorizontalListView) findViewById(R.id.rootlayout);
		// bringToFront draws the thumbnail strip above its sibling views where they overlap.
		rootlayout.bringToFront();
		

	
		rootlayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hsview.setVisibility(View.INVISIBLE);
				if (kindeffect.equals("cl")) {
					setColor(itemListDress.get(position));
				} else if (kindeffect.equals("effect")) {
					// Effects go through Dobackground on a worker thread, while setColor and
					// setBoder run inline on the UI thread.
					posi = position;
					Dobackground doback = new Dobackground();
					doback.execute();
				} else if (kindeffect.equals("border")) {
					setBoder(itemListDress.get(position));	
				}
			}
		});

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveOutput();
			}
		});
	
		findViewById(R.id.btnEffect).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tvthongbao.setText("Select effect for photo");
				LoadEffect();
			}
		});

	}

	/**
	 * Reads the file twice: a bounds-only decode gets the size, then a second stream decodes with
	 * a power-of-two inSampleSize. Any open, read or out-of-memory failure returns null.
	 */
	private Bitmap getBitmap(String path) {
		Uri uri = getImageUri(path);
		InputStream in = null;
		try {

			in = mContentResolver.openInputStream(uri);

			// Decode image size only
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			o.inScaled = false;
			o.inPurgeable = true;
			o.inInputShareable = true;
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			int scale = 1;
			// scale = 2^round(log2(longest side / 1920)): a 4000px side gives about 1.06, so scale
			// 2 and 2000px; a 6000px side gives about 1.64, so scale 4 and 1500px. Sides up to
			// 1920 load at full size.
			if (o.outHeight > 1920 || o.outWidth > 1920) {
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(1920 / (double) Math.max(
								o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}

			// A fresh stream is opened for the real decode because the bounds pass has already
			// consumed the first one.
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inScaled = false;
			o2.inPurgeable = true;
			o2.inInputShareable = true;

			in = mContentResolver.openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o2);
			in.close();

			return b;

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} catch (OutOfMemoryError e) {

		} finally {
			// Closes the stream on the paths that left the try before its own close ran.
			Util.closeSilently(in);
		}
		return null;
	}

	private Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}

	/**
	 * Takes the frame's drawing cache, so the file gets the on-screen size and any applied edit
	 * rather than the decoded bitmap, and writes it over the source file as JPEG at quality 90.
	 */
	private void saveOutput() {
		if (mSaveUri != null) {
			flayout.setDrawingCacheEnabled(true);
			flayout.setDrawingCacheQuality(FrameLayout.DRAWING_CACHE_QUALITY_HIGH);
			Bitmap bm = flayout.getDrawingCache();
			OutputStream outputStream = null;
			try {
				outputStream = mContentResolver.openOutputStream(mSaveUri);
				if (outputStream != null) {
					bm.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
			} catch (IOException ex) {
				// A write failure ends the activity with RESULT_CANCELED and skips the success
				// result.
				setResult(RESULT_CANCELED);
				finish();
				return;
			} finally {
				Util.closeSilently(outputStream);
			}

			Bundle extras = new Bundle();
			// The result intent uses the file Uri string as its action and carries the original
			// path under IMAGE_PATH.
			Intent intent = new Intent(mSaveUri.toString());
			intent.putExtras(extras);
			intent.putExtra(IMAGE_PATH, mImagePath);
			setResult(RESULT_OK, intent);
			bm.recycle();
		}
		finish();
	}

	/**
	 * Clears the shared list, then refills it with 'scg/<name>' paths in the order
	 * AssetManager.list returns them. That order fixes the effect index sent on click. If listing
	 * fails, the list stays empty.
	 */
	private void LoadEffect() {
		this.itemListDress.clear();
		hsview.setVisibility(View.VISIBLE);
		kindeffect= "effect";
		AssetManager am = getAssets();
		String[] listFile = null;
		try {
			listFile = am.list("scg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listFile != null) {
			ImageAdapterEffect myImageAdapter = new ImageAdapterEffect(
					EditorActivity.this);
			rootlayout.setAdapter(myImageAdapter);
			for (String file : listFile) {
				myImageAdapter.add("scg/" + file);
			}
		}
	}

	/**
	 * Turns an asset path such as 'cl/clFF0000.png' into '#FF0000'; 'cl/cl0.png' becomes '#0' and
	 * restores the plain photo.
	 */
	public void setColor(String strName) {
		try {
			String kindcolor = strName.replace(".png", "");
			kindcolor = "#" + kindcolor.replace("cl/cl", "");
			if (kindcolor.equals("#0")) {
				flayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			} else {
				// A 1000x800 photo gets a 1020x820 canvas filled with the color, and the photo is
				// scaled into (20,20)-(1000,800), i.e. 980x780, leaving a 20px band on every side.
				RectF targetRect = new RectF(20,20,mBitmap.getWidth(), mBitmap.getHeight());
				mEffect = Bitmap.createBitmap (mBitmap.getWidth()+20, mBitmap.getHeight()+20, mBitmap.getConfig());
				Canvas canvas = new Canvas(mEffect);
				canvas.drawColor(Color.parseColor(kindcolor));
				canvas.drawBitmap(mBitmap, null, targetRect, null);
				flayout.setBackgroundDrawable(new BitmapDrawable(mEffect));
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Couln't make photo with this color, please try again with other color." , Toast.LENGTH_LONG).show();
		} catch (OutOfMemoryError e) {
			Toast.makeText(getApplicationContext(),
					"Couln't make photo with this color, please try again with other boder." , Toast.LENGTH_LONG).show();
		}
	}

	public void setBoder(String strName) {
		try {
			// Any name containing 'boder_Fn' restores the plain photo.
			if (strName.contains("boder_Fn")) {
				flayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			} else {
				Bitmap btmp = null ;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				AssetManager assetManager = getApplicationContext().getAssets();
				InputStream istr = null;
				try {
					istr = assetManager.open(strName);
					btmp = BitmapFactory.decodeStream(istr,null, options);
					istr.close();
				} catch (IOException e) {
				} catch (OutOfMemoryError e) {
				} finally {
					Util.closeSilently(istr);
				}
				// The decoded overlay goes through Utils.resizeImage with the photo's width,
				// height and config, then is drawn at the origin over a mutable copy of the photo.
				btmp = Utils.resizeImage(btmp, mBitmap.getWidth(),mBitmap.getHeight(),mBitmap.getConfig(), true);
				mEffect = mBitmap.copy(mBitmap.getConfig(), true);
				Canvas canvas = new Canvas(mEffect);
				canvas.drawBitmap(btmp, new Matrix(), null);
				flayout.setBackgroundDrawable(new BitmapDrawable(mEffect));
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Couln't make photo with this boder, please try again with other boder.",Toast.LENGTH_LONG).show();
		} catch (OutOfMemoryError e) {
			Toast.makeText(getApplicationContext(),
					"Couln't make photo with this boder, please try again with other boder.",Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Index 0 gives a plain copy; other indexes go to PhotoProcessing.filterPhoto. Called from
	 * Dobackground's worker thread, and it touches no views.
	 */
	public void Effect2Photo(int effect) {
		mEffect = mBitmap.copy(mBitmap.getConfig(), true);
		if (effect != 0) {
			mEffect = PhotoProcessing.filterPhoto(mEffect, effect, this);
		}
	}
	/**
	 * Shows a non-cancelable transparent loading dialog, applies the effect for posi off the UI
	 * thread, then sets mEffect as the frame background and dismisses the dialog back on the UI
	 * thread.
	 */
	public class Dobackground extends  AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new Dialog(EditorActivity.this);	
				progressDialog.getWindow().setBackgroundDrawable(
						       new ColorDrawable(android.graphics.Color.TRANSPARENT));
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.dialog_loading);
				progressDialog.show();
				progressDialog.setCancelable(false);
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Effect2Photo(posi);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			flayout.setBackgroundDrawable(new BitmapDrawable(mEffect));
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Keeps no list of its own: add, getCount and getView all use the activity's itemListDress.
	 * getView inflates a new row and decodes a heightIcon-square thumbnail on every call.
	 */
	public class ImageAdapterDress extends BaseAdapter {
		public static final int ACTIVITY_CREATE = 10;
		Context mContext;
		public ImageAdapterDress(Context c) {
			mContext = c;
		}

		void add(String path) {
			itemListDress.add(path);
		}

		public int getCount() {
			return itemListDress.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View retval = inflater.inflate(R.layout.viewitem, null);

			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			Bitmap bm = Utils.decodeSampledBitmapFromUri(
					itemListDress.get(position), heightIcon, heightIcon,
					mContext);
			imageView.setImageBitmap(bm);
			return retval;
		}
	}

	public class ImageAdapterEffect extends BaseAdapter {
		public static final int ACTIVITY_CREATE = 10;
		Context mContext;
		public ImageAdapterEffect(Context c) {
			mContext = c;
		}

		void add(String path) {
			itemListDress.add(path);
		}

		public int getCount() {
			return itemListDress.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View retval = inflater.inflate(R.layout.viewitem, null);

			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			// In effect mode the label comes from R.array.effect_array at the same position, so
			// that array needs an entry for every file in 'scg'.
			if (kindeffect.equals("effect")) {
				String[] effectName = getResources().getStringArray(R.array.effect_array);
				TextView text = (TextView) retval.findViewById(R.id.text);
				text.setText(effectName[position]);
			} 

			Bitmap bm = Utils.decodeSampledBitmapFromUri(
					itemListDress.get(position), heightIcon, heightIcon,
					mContext);
			imageView.setImageBitmap(bm);
			return retval;
		}
	}
	
}
