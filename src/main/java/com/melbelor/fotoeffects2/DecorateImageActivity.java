/*
 * Builds a photo collage screen: the user picks a frame layout from asset images, fills each of
 * its tile slots with a photo, then overlays stickers and one text item, tints the frame border,
 * and saves or shares the composed view as a JPEG. A tile photo goes from the camera or the file
 * picker into the shared temp file, then through CropImage and EditorActivity, and the edited file
 * comes back to onActivityResult. There it is placed in the tile named by checkLayoutClick, and
 * countSelect is incremented. Stickers and text are added to flayout and recorded in listImage, so
 * the delete button removes the newest overlay first. One matrix and one set of focus, scale and
 * rotation values are shared by all overlays and updated through the three gesture detectors in
 * onTouch.
 */
package com.melbelor.fotoeffects2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melbelor.fotoeffects2.crop.CropImage;
import com.melbelor.fotoeffects2.crop.Util;
import com.melbelor.fotoeffects2.gesturedetectors.MoveGestureDetector;
import com.melbelor.fotoeffects2.gesturedetectors.RotateGestureDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DecorateImageActivity extends Activity implements OnTouchListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The share
	 * chooser uses the literal 6 instead of a named code.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_IMAGE = 2;
	private static final int PICK_FROM_FILE = 3;
	private static final int EDIT_FILE = 4;
	/**
	 * The photo-source dialog. It is kept so showDialogClick opens no second dialog while one is
	 * showing, and so the crop result can dismiss it.
	 */
	private AlertDialog alert;

	/**
	 * The temp photo lives at the root of external storage when that is mounted, otherwise in the
	 * app's files dir. Load stores the full path in Utils.mOriginalPhotoPath, and the camera,
	 * picker, crop and share steps all reuse that one path.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "tempphoto.jpg";

	/**
	 * Source bitmap for Effect2Photo, which copies it into bmEfect before any filter runs.
	 */
	private Bitmap bmOriginal;
	private Bitmap bmEfect;
	private InterstitialAd interstitial;

	private RelativeLayout flayout;
	/**
	 * Pixel size of the collage area, computed in Load so it keeps the Util.width to Util.height
	 * ratio and still fits the screen.
	 */
	private int widimage;
	private int heimage;
	private ImageView imgframe;
	/**
	 * Asset paths for whichever adapter is attached. Frames, stickers and fonts all reuse this one
	 * list, so each Load method clears it first and every click position is an index into it.
	 */
	public ArrayList<String> itemListDress;
	private GridView gridFrame;
	private TextView tvthongbao;

	/**
	 * Tile containers of the current frame. Only the first numTiles of them are looked up; the
	 * rest stay null until another frame is picked.
	 */
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout4;
	private LinearLayout layout5;
	private LinearLayout layout6;

	/**
	 * The decoded frame image. The border colour is made by recolouring this bitmap.
	 */
	private Bitmap bmframe;
	/**
	 * Becomes true once a frame is picked from the grid. Save, share, delete, border colour and
	 * font all refuse to act until then.
	 */
	private Boolean frameSelected;

	/**
	 * 1-based index of the tile the user last tapped. Both the crop output size and the placement
	 * of the edited photo use it.
	 */
	private int checkLayoutClick;

	/**
	 * Trimmed overlay text. An empty string means no text yet, which blocks the font button.
	 */
	private String textContent;
	private EditText edttextforimage;
	private Button btntextforimage;
	private Button btncanceltextforimage;
	private RelativeLayout rlcontentforimage;
	private RelativeLayout rlcontrolheader;
	private RelativeLayout rlcontrolbottom;

	/**
	 * hsview holds the horizontal item list and hscolor holds the colour strip. Most actions hide
	 * both.
	 */
	private RelativeLayout hsview;
	private RelativeLayout hscolor;
	private LinearLayout llcolor;
	private HorizontalListView rootlayout;

	/**
	 * kindeffect is "normal" for fonts, "sticker" or "color", and decides what list and swatch
	 * taps do. kindcolor holds a "#..." string built from a swatch file name, and kindfont holds a
	 * font asset path.
	 */
	public String kindeffect;
	public String kindcolor;
	public String kindfont;

	/**
	 * Thumbnail bound for sticker items: 70 dp in pixels.
	 */
	int heightIcon;

	/**
	 * numTiles is the slot count of the chosen frame, or -1 before any frame. countSelect counts
	 * photos placed. Text and stickers need the two to be equal.
	 */
	private int numTiles;
	private int countSelect;

	/**
	 * Overlay views in the order they were added. pressBack removes from the end, and removeList
	 * drops text entries before a new text view is added.
	 */
	private ArrayList<View> listImage;

	private ScaleGestureDetector mScaleDetector;
	private RotateGestureDetector mRotateDetector;
	private MoveGestureDetector mMoveDetector;
	/**
	 * Size of the last sticker bitmap, used as the rotation pivot for every overlay. It stays 0
	 * until a sticker is added, so text added before any sticker pivots at the origin.
	 */
	private int mImageHeight, mImageWidth;

	/**
	 * Rebuilt from scratch each time: scale, rotate about the scaled centre, then translate so
	 * that centre lands at the focus. Example: a 200x100 sticker at scale .5 has centre (50,25),
	 * so focus (50,100) gives a translation of (0,75).
	 */
	private Matrix mMatrix = new Matrix(); // transformation matrix
	private float mScaleFactor = .5f; // initial scale
	private float mRotationDegrees = 0.f;
	private float mFocusX = 50f;
	private float mFocusY = 100f;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for a garbage collection before the layout and its bitmaps are loaded. Any
		// exception is ignored.
		try {
			System.gc();
		} catch (Exception e) {
		}
		Load();
	}

	/**
	 * Builds the whole screen in one pass: picks the temp file, resets the tile counters, wires
	 * every button, sizes the collage, attaches the frame grid and item list handlers, and fills
	 * the colour strip. setContentView comes first because every later findViewById reads that
	 * layout.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void Load() {
		setContentView(R.layout.activity_decorate_image);
		String state = android.os.Environment.getExternalStorageState();
		File tmpfile;
		frameSelected = false;
		// With external storage mounted, the camera can write the temp file by file URI. Otherwise
		// the file is created empty in private storage, and doTakePhotoAction hands the camera a
		// content provider URI instead.
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			tmpfile = new File(android.os.Environment
					.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			tmpfile = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
			try {
				tmpfile.createNewFile();
			} catch (IOException e) {
			}
		}
		// Because -1 and 0 differ, the text and sticker buttons refuse until a frame is chosen and
		// all of its tiles are filled.
		this.countSelect = 0;
		this.numTiles = -1;
		heightIcon = Utils.convertDpToPixel(this, 70);
		Utils.mOriginalPhotoPath = tmpfile.getAbsolutePath();
		this.itemListDress = new ArrayList<String>();
		this.listImage = new ArrayList<View>();

		this.btntextforimage = (Button) this.findViewById(R.id.btntextforimage);
		this.btncanceltextforimage = (Button) this
				.findViewById(R.id.btncanceltextforimage);
		this.edttextforimage = (EditText) this.findViewById(R.id.edttextforimage);
		this.hsview = (RelativeLayout) this.findViewById(R.id.rlcontrol);
		this.hscolor = (RelativeLayout) this.findViewById(R.id.rlColor);

		this.rlcontentforimage = (RelativeLayout) this
				.findViewById(R.id.rlcontentforimage);

		this.textContent = "";
		this.btntextforimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Input is trimmed, so text made only of spaces counts as empty and is rejected.
				textContent = edttextforimage.getText().toString().trim();
				if (textContent.equals("")) {
					Toast.makeText(getApplicationContext(),
							"You must write a content before press Ok",
							Toast.LENGTH_SHORT).show();
				} else {
					rlcontentforimage.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edttextforimage.getWindowToken(), 0);
					// Renders textContent as a new text overlay in place of the previous one.
					EditText();
				}
			}
		});

		this.btncanceltextforimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rlcontentforimage.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttextforimage.getWindowToken(), 0);
			}
		});

		// Create the gesture detectors
		this.mScaleDetector = new ScaleGestureDetector(this
				.getApplicationContext(), new ScaleListener());
		this.mRotateDetector = new RotateGestureDetector(this
				.getApplicationContext(), new RotateListener());
		this.mMoveDetector = new MoveGestureDetector(this
				.getApplicationContext(), new MoveListener());

		this.rlcontrolheader = (RelativeLayout) this
				.findViewById(R.id.rlcontrolheader);
		this.rlcontrolbottom = (RelativeLayout) this
				.findViewById(R.id.rlcontrolbottom);

		ImageView btnCapture = (ImageView) findViewById(R.id.btnCapture);
		btnCapture.bringToFront();
		btnCapture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This cast requires the activity to be hosted by TabCaptureActivity. Each tool
				// button clears the parent's doubleBackToExitPressedOnce flag the same way.
				TabCaptureActivity ParentActivity = (TabCaptureActivity) getParent();
				ParentActivity.doubleBackToExitPressedOnce = false;
				gridFrame.setVisibility(View.VISIBLE);
				LoadGridFrame();
			}
		});

		ImageView btnLoadText = (ImageView) findViewById(R.id.btnLoadText);
		btnLoadText.bringToFront();
		btnLoadText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no frame, numTiles is -1 and countSelect is 0, so text is refused until
				// every tile of a chosen frame holds a photo.
				if (countSelect != numTiles) {
					Toast.makeText(
							getApplicationContext(),
							"You must take full photo for grid, before add text",
							Toast.LENGTH_SHORT).show();
				} else {
					hsview.setVisibility(View.INVISIBLE);
					hscolor.setVisibility(View.INVISIBLE);
					rlcontentforimage.setVisibility(View.VISIBLE);
					// Pre-fills the editor with the current text, so confirming replaces it rather
					// than adding a second text.
					edttextforimage.setText(textContent);
				}
			}
		});

		ImageView btnLoadSticker = (ImageView) findViewById(R.id.btnLoadSticker);
		btnLoadSticker.bringToFront();
		btnLoadSticker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TabCaptureActivity ParentActivity = (TabCaptureActivity) getParent();
				ParentActivity.doubleBackToExitPressedOnce = false;
				if (countSelect != numTiles) {
					Toast.makeText(
							getApplicationContext(),
							"You must take full photo for grid, before add sticker",
							Toast.LENGTH_SHORT).show();
				} else {
					tvthongbao.setText("Select sticker for photo");
					LoadSticker();
				}
			}
		});

		ImageView btnLoadBag = (ImageView) findViewById(R.id.btnLoadBag);
		btnLoadBag.bringToFront();
		btnLoadBag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TabCaptureActivity ParentActivity = (TabCaptureActivity) getParent();
				ParentActivity.doubleBackToExitPressedOnce = false;
				if (frameSelected == false) {
					Toast.makeText(getApplicationContext(),
							"You must take a photo before add border color",
							Toast.LENGTH_SHORT).show();
				} else {
					hsview.setVisibility(View.INVISIBLE);
					hscolor.setVisibility(View.VISIBLE);
					// Setting "color" makes the next swatch tap tint the frame border instead of
					// the text.
					kindeffect = "color";
				}
			}
		});

		ImageView btnLoadNormal = (ImageView) findViewById(R.id.btnLoadNormal);
		btnLoadNormal.bringToFront();
		btnLoadNormal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TabCaptureActivity ParentActivity = (TabCaptureActivity) getParent();
				ParentActivity.doubleBackToExitPressedOnce = false;
				if (frameSelected == false) {
					Toast.makeText(getApplicationContext(),
							"You must take a photo before add font",
							Toast.LENGTH_SHORT).show();
				} else if (textContent.equals("")) {
					Toast.makeText(getApplicationContext(),
							"You must write a text before add font",
							Toast.LENGTH_SHORT).show();
				} else {
					tvthongbao
							.setText("Select Font - Using 2 fingers to zoom text");
					LoadNormal();
				}
			}
		});

		ImageView btnSave = (ImageView) findViewById(R.id.btnSave);
		btnSave.bringToFront();
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TabCaptureActivity ParentActivity = (TabCaptureActivity) getParent();
				ParentActivity.doubleBackToExitPressedOnce = false;
				if (frameSelected == false) {
					Toast.makeText(getApplicationContext(),
							"No photo to save", Toast.LENGTH_SHORT).show();
				} else {
					// SaveImage renders and writes the collage in onPreExecute, on the UI thread.
					SaveImage saveImage = new SaveImage();
					saveImage.execute();
				}
			}
		});

		ImageView btnDelete = (ImageView) findViewById(R.id.btnDelete);
		btnDelete.bringToFront();
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TabCaptureActivity ParentActivity = (TabCaptureActivity) getParent();
				ParentActivity.doubleBackToExitPressedOnce = false;
				if (frameSelected == false) {
					Toast.makeText(getApplicationContext(),
							"You must take a photo before delete decorates",
							Toast.LENGTH_SHORT).show();
				} else {
					// Removes only the newest overlay, so repeated taps undo in reverse order.
					// Tile photos are never removed here.
					pressBack();
				}
			}
		});

		ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
		btnShare.bringToFront();
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TabCaptureActivity ParentActivity = (TabCaptureActivity) getParent();
				ParentActivity.doubleBackToExitPressedOnce = false;
				if (frameSelected == false) {
					Toast.makeText(getApplicationContext(),
							"No photo to share", Toast.LENGTH_SHORT).show();
				} else {
					// Writes the composition over the temp photo path and returns that path, or ""
					// when writing fails.
					String filename = saveImageTmp();
					if (filename == "") {
						Toast.makeText(getApplicationContext(),
								"Couldn't share photo, error", Toast.LENGTH_SHORT)
								.show();
					} else {
						File file = new File(filename);
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/jpeg");
						// The chooser is started with request code 6, so onActivityResult shows an
						// interstitial on return whatever the result code.
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						startActivityForResult(Intent.createChooser(share,
								"Share photo"), 6);
					}
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		this.widimage = dm.widthPixels;
		// Height follows the screen width in the Util.height to Util.width ratio; if that is too
		// tall for the screen minus 76 px, the height is capped and the width is derived back.
		// Example: a 720x1280 screen at 3:4 gives 960, which fits under 1204, so the area is
		// 720x960.
		this.heimage = (dm.widthPixels * Util.height) / Util.width;
		if (this.heimage > (dm.heightPixels - 36 - 40)) {
			this.heimage = dm.heightPixels - 36 - 40;
			this.widimage = (this.heimage * Util.width) / Util.height;
		}
		this.tvthongbao = (TextView) this.findViewById(R.id.tvthongbao);

		this.gridFrame = (GridView) this.findViewById(R.id.gridFrame);
		gridFrame.bringToFront();
		gridFrame.setVerticalScrollBarEnabled(false);
		gridFrame.setOnItemClickListener(new OnItemClickListener() {
			// Picking a frame discards the previous collage, including overlays, tile references,
			// counters and text. It then inflates the layout paired with this grid position and
			// sets numTiles to its slot count. Positions index itemListDress, filled from the
			// "frame" asset folder.
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				flayout.removeAllViews();
				listImage.clear();
				gridFrame.setVisibility(View.INVISIBLE);
				frameSelected = true;
				layout1 = null;
				layout2 = null;
				layout3 = null;
				layout4 = null;
				layout5 = null;
				layout6 = null;
				imgframe = null;
				// countSelect returns to 0, so text and stickers wait until the new frame's tiles
				// are all filled.
				numTiles = 0;
				countSelect = 0;
				textContent = "";
				// Decode the selected frame image
				bmframe = Utils.decodeSampledBitmapFromUri(itemListDress
						.get(position), Util.width, Util.height,
						DecorateImageActivity.this);
				LayoutInflater factory = LayoutInflater
						.from(DecorateImageActivity.this);
				View myView = null;
				if (position == 0) {
					myView = factory.inflate(R.layout.frame1, null);
					numTiles = 1;
				} else if (position == 1) {
					myView = factory.inflate(R.layout.frame2, null);
					numTiles = 2;
				} else if (position == 2) {
					myView = factory.inflate(R.layout.frame3, null);
					numTiles = 3;
				} else if (position == 3) {
					myView = factory.inflate(R.layout.frame4, null);
					numTiles = 3;
				} else if (position == 4) {
					myView = factory.inflate(R.layout.frame5, null);
					numTiles = 4;
				} else if (position == 5) {
					myView = factory.inflate(R.layout.frame6, null);
					numTiles = 3;
				} else if (position == 6) {
					myView = factory.inflate(R.layout.frame7, null);
					numTiles = 4;
				} else if (position == 7) {
					myView = factory.inflate(R.layout.frame8, null);
					numTiles = 4;
				} else if (position == 8) {
					myView = factory.inflate(R.layout.frame9, null);
					numTiles = 5;
				} else if (position == 9) {
					myView = factory.inflate(R.layout.frame10, null);
					numTiles = 5;
				} else if (position == 10) {
					myView = factory.inflate(R.layout.frame11, null);
					numTiles = 2;
				} else if (position == 11) {
					myView = factory.inflate(R.layout.frame12, null);
					numTiles = 2;
				} else if (position == 12) {
					myView = factory.inflate(R.layout.frame13, null);
					numTiles = 6;
				} else if (position == 13) {
					myView = factory.inflate(R.layout.frame14, null);
					numTiles = 6;
				} else if (position == 14) {
					myView = factory.inflate(R.layout.frame15, null);
					numTiles = 2;
				} else if (position == 15) {
					myView = factory.inflate(R.layout.frame16, null);
					numTiles = 3;
				} else if (position == 16) {
					myView = factory.inflate(R.layout.frame17, null);
					numTiles = 3;
				} else if (position == 17) {
					myView = factory.inflate(R.layout.frame18, null);
					numTiles = 3;
				} else if (position == 18) {
					myView = factory.inflate(R.layout.frame19, null);
					numTiles = 4;
				} else if (position == 19) {
					myView = factory.inflate(R.layout.frame20, null);
					numTiles = 4;
				} else if (position == 20) {
					myView = factory.inflate(R.layout.frame21, null);
					numTiles = 5;
				} else if (position == 21) {
					myView = factory.inflate(R.layout.frame22, null);
					numTiles = 5;
				} else if (position == 22) {
					myView = factory.inflate(R.layout.frame23, null);
					numTiles = 2;
				} else if (position == 23) {
					myView = factory.inflate(R.layout.frame24, null);
					numTiles = 2;
				}
				RelativeLayout.LayoutParams tableRowParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				myView.setLayoutParams(tableRowParams1);

				// The frame image fills the whole container. Border colours are later set as this
				// view's background.
				imgframe = (ImageView) myView.findViewById(R.id.imageframe);
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				imgframe.setLayoutParams(imgParams);

				// A tile only gets a listener if the frame has that many slots. A first child
				// tagged "1" is a photo placed by onActivityResult, so tapping a filled tile
				// toggles the controls instead of reopening the photo dialog.
				if (numTiles > 0) {
					layout1 = (LinearLayout) myView.findViewById(R.id.layout1);
					layout1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							checkLayoutClick = 1;
							if (layout1.getChildAt(0).getTag() == null
									|| !layout1.getChildAt(0).getTag().equals(
											"1")) {
								showDialogClick();
							} else {
								ShowHideControl();
								hsview.setVisibility(View.INVISIBLE);
								hscolor.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
				if (numTiles > 1) {
					layout2 = (LinearLayout) myView.findViewById(R.id.layout2);
					layout2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							checkLayoutClick = 2;
							if (layout2.getChildAt(0).getTag() == null
									|| !layout2.getChildAt(0).getTag().equals(
											"1")) {
								showDialogClick();
							} else {
								ShowHideControl();
								hsview.setVisibility(View.INVISIBLE);
								hscolor.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
				if (numTiles > 2) {
					layout3 = (LinearLayout) myView.findViewById(R.id.layout3);
					layout3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							checkLayoutClick = 3;
							if (layout3.getChildAt(0).getTag() == null
									|| !layout3.getChildAt(0).getTag().equals(
											"1")) {
								showDialogClick();
							} else {
								ShowHideControl();
								hsview.setVisibility(View.INVISIBLE);
								hscolor.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
				if (numTiles > 3) {
					layout4 = (LinearLayout) myView.findViewById(R.id.layout4);
					layout4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							checkLayoutClick = 4;
							if (layout4.getChildAt(0).getTag() == null
									|| !layout4.getChildAt(0).getTag().equals(
											"1")) {
								showDialogClick();
							} else {
								ShowHideControl();
								hsview.setVisibility(View.INVISIBLE);
								hscolor.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
				if (numTiles > 4) {
					layout5 = (LinearLayout) myView.findViewById(R.id.layout5);
					layout5.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							checkLayoutClick = 5;
							if (layout5.getChildAt(0).getTag() == null
									|| !layout5.getChildAt(0).getTag().equals(
											"1")) {
								showDialogClick();
							} else {
								ShowHideControl();
								hsview.setVisibility(View.INVISIBLE);
								hscolor.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
				if (numTiles > 5) {
					layout6 = (LinearLayout) myView.findViewById(R.id.layout6);
					layout6.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							checkLayoutClick = 6;
							if (layout6.getChildAt(0).getTag() == null
									|| !layout6.getChildAt(0).getTag().equals(
											"1")) {
								showDialogClick();
							} else {
								ShowHideControl();
								hsview.setVisibility(View.INVISIBLE);
								hscolor.setVisibility(View.INVISIBLE);
							}
						}
					});
				}

				// The frame goes in first, so stickers and text added later are stacked above it.
				flayout.addView(myView);
			}
		});

		// ------------------------ Special for flayout
		this.flayout = (RelativeLayout) this.findViewById(R.id.llimage);
		// The collage area gets the computed widimage x heimage size and is centred in its parent.
		RelativeLayout.LayoutParams tableRowParams1 = new RelativeLayout.LayoutParams(
				this.widimage, this.heimage);
		tableRowParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		tableRowParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		flayout.setLayoutParams(tableRowParams1);
		// Any touch on the collage toggles the header and footer and hides both panels. Returning
		// false leaves the event unconsumed here.
		flayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ShowHideControl();
				hsview.setVisibility(View.INVISIBLE);
				hscolor.setVisibility(View.INVISIBLE);
				return false;
			}
		});
		// ------------------------ End special for flayout

		this.kindeffect = "";
		this.kindcolor = "";
		this.kindfont = "";

		this.rootlayout = (HorizontalListView) this.findViewById(R.id.rootlayout);
		rootlayout.bringToFront();
		rootlayout.setOnItemClickListener(new OnItemClickListener() {
			// The position indexes the font or sticker paths loaded last, and kindeffect says
			// which of the two they are.
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				hsview.setVisibility(View.INVISIBLE);
				hscolor.setVisibility(View.INVISIBLE);
				if (kindeffect.equals("normal")) {
					setNormal(itemListDress.get(position));
				} else if (kindeffect.equals("sticker")) {
					ApplySticker(itemListDress.get(position));
				}
			}
		});

		this.llcolor = (LinearLayout) this.findViewById(R.id.llcolor);
		llcolor.bringToFront();

		// The colour strip is built once here and stays for the life of the screen.
		setColor();
	}

	/**
	 * Removes the newest overlay from both the view tree and listImage. With none left, it only
	 * shows a toast.
	 */
	private void pressBack() {
		if (listImage.size() > 0) {
			flayout.removeView(listImage.get(listImage.size() - 1));
			listImage.remove(listImage.get(listImage.size() - 1));
		} else {
			Toast.makeText(this, "Finish!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Back presses are handed to the hosting tab activity.
	 */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	/**
	 * The guard stops a second dialog from stacking on one already showing. Item 0 of
	 * R.array.select_photo opens the camera, and any other item opens the file picker.
	 */
	public void showDialogClick() {
		if ((alert == null) || (!alert.isShowing())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pick_a_photo);
			builder.setItems(R.array.select_photo,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								doTakePhotoAction();
							} else {
								doPickPhotoAction();
							}
						}
					});
			alert = builder.create();
			alert.show();
		}
	}

	/**
	 * The camera writes straight to the temp path, so the PICK_FROM_CAMERA result needs no data.
	 * If no camera app exists, the exception is swallowed and nothing happens.
	 */
	private void doTakePhotoAction() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

		try {
			String state = android.os.Environment.getExternalStorageState();
			Uri mImageCaptureUri;
			if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(new File(
						Utils.mOriginalPhotoPath));
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
		}
	}

	private void doPickPhotoAction() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");

		startActivityForResult(intent, PICK_FROM_FILE);
	}

	/**
	 * Results are handled only with RESULT_OK, except request 6, which always runs. The chain is
	 * picker or camera, then crop, then editor, then tile placement, each step starting the next
	 * through its own request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == RESULT_OK) || requestCode == 6) {
			switch (requestCode) {
			case PICK_FROM_FILE:
				try {
					// Copies the picked content into the temp path, so the crop step always reads
					// the same file as the camera route. Any failure, a null data intent included,
					// ends in the toast.
					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							new File(Utils.mOriginalPhotoPath));
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					startCropImage();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Couldn't open this photo",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case PICK_FROM_CAMERA:
				startCropImage();
				break;

			case CROP_IMAGE:
				try {
					// Closes the photo-source dialog if it is still up when the crop returns.
					if (alert != null && alert.isShowing()) {
						alert.dismiss();
					}
					String pathedit = data.getStringExtra("image-path");
					if (pathedit != null) {
						startEditFile(pathedit);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case EDIT_FILE:
				String path = data.getStringExtra("image-path");
				if (path != null) {
					// Decoded with a sample size based on Util.width and Util.height. It stays
					// null if memory runs out, and then nothing is placed.
					Bitmap btmpCa = decodeSampledBitmapFromUri(path);
					if (btmpCa != null) {

						// Tag "1" marks the tile as filled for the tile click listeners.
						ImageView imageViewCa = new ImageView(this);
						imageViewCa.setImageBitmap(btmpCa);
						imageViewCa.setTag("1");

						RelativeLayout.LayoutParams paramsCa;
						// The photo takes the tile's width and keeps its own aspect ratio,
						// multiplying before dividing in integer maths. Example: a 300 px tile and
						// a 600x400 bitmap give 300x200.
						if (checkLayoutClick == 1) {
							paramsCa = new RelativeLayout.LayoutParams(
									layout1.getWidth(), layout1.getWidth()
											* btmpCa.getHeight()
											/ btmpCa.getWidth());
							imageViewCa.setLayoutParams(paramsCa);
							layout1.removeAllViews();
							layout1.addView(imageViewCa);
						} else if (checkLayoutClick == 2) {
							paramsCa = new RelativeLayout.LayoutParams(
									layout2.getWidth(), layout2.getWidth()
											* btmpCa.getHeight()
											/ btmpCa.getWidth());
							imageViewCa.setLayoutParams(paramsCa);
							layout2.removeAllViews();
							layout2.addView(imageViewCa);
						} else if (checkLayoutClick == 3) {
							paramsCa = new RelativeLayout.LayoutParams(
									layout3.getWidth(), layout3.getWidth()
											* btmpCa.getHeight()
											/ btmpCa.getWidth());
							imageViewCa.setLayoutParams(paramsCa);
							layout3.removeAllViews();
							layout3.addView(imageViewCa);
						} else if (checkLayoutClick == 4) {
							paramsCa = new RelativeLayout.LayoutParams(
									layout4.getWidth(), layout4.getWidth()
											* btmpCa.getHeight()
											/ btmpCa.getWidth());
							imageViewCa.setLayoutParams(paramsCa);
							layout4.removeAllViews();
							layout4.addView(imageViewCa);
						} else if (checkLayoutClick == 5) {
							paramsCa = new RelativeLayout.LayoutParams(
									layout5.getWidth(), layout5.getWidth()
											* btmpCa.getHeight()
											/ btmpCa.getWidth());
							imageViewCa.setLayoutParams(paramsCa);
							layout5.removeAllViews();
							layout5.addView(imageViewCa);
						} else if (checkLayoutClick == 6) {
							paramsCa = new RelativeLayout.LayoutParams(
									layout6.getWidth(), layout6.getWidth()
											* btmpCa.getHeight()
											/ btmpCa.getWidth());
							imageViewCa.setLayoutParams(paramsCa);
							layout6.removeAllViews();
							layout6.addView(imageViewCa);
						}
						// Each placed photo counts once. Reaching numTiles unlocks text and
						// stickers.
						this.countSelect++;
					}
				}
				break;
			// Return from the share chooser, handled whatever its result code.
			case 6:
				initAds();
				break;
			}
		}
	}

	/**
	 * Two-pass decode: the first pass reads only the bounds, those give the sample size, and the
	 * second pass decodes. An OutOfMemoryError gives null.
	 */
	public Bitmap decodeSampledBitmapFromUri(final String url) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, options);
			options.inSampleSize = calculateInSampleSize(options, Util.width,
					Util.height);
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(url, options);
		} catch (OutOfMemoryError e) {
		}
		return bm;
	}

	/**
	 * When either side is over its limit, the shorter side's ratio is rounded: height over
	 * reqHeight for landscape, width over reqWidth otherwise. Example: 4000x3000 against 600x800
	 * gives 3000/800 = 3.75, rounded to 4. BitmapFactory treats results below 1 as 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Asks for a square crop of the temp photo, sized to the tapped tile's current pixel size. The
	 * same size is also stored in Util.widthtmp and Util.heighttmp. getWidth is 0 before layout,
	 * so this relies on the tile having been drawn.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("image-path", Utils.mOriginalPhotoPath);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		if (checkLayoutClick == 1) {
			intent.putExtra("outputX", layout1.getWidth());
			intent.putExtra("outputY", layout1.getHeight());
			Util.widthtmp = layout1.getWidth();
			Util.heighttmp = layout1.getHeight();
		} else if (checkLayoutClick == 2) {
			intent.putExtra("outputX", layout2.getWidth());
			intent.putExtra("outputY", layout2.getHeight());
			Util.widthtmp = layout2.getWidth();
			Util.heighttmp = layout2.getHeight();
		} else if (checkLayoutClick == 3) {
			intent.putExtra("outputX", layout3.getWidth());
			intent.putExtra("outputY", layout3.getHeight());
			Util.widthtmp = layout3.getWidth();
			Util.heighttmp = layout3.getHeight();
		} else if (checkLayoutClick == 4) {
			intent.putExtra("outputX", layout4.getWidth());
			intent.putExtra("outputY", layout4.getHeight());
			Util.widthtmp = layout4.getWidth();
			Util.heighttmp = layout4.getHeight();
		} else if (checkLayoutClick == 5) {
			intent.putExtra("outputX", layout5.getWidth());
			intent.putExtra("outputY", layout5.getHeight());
			Util.widthtmp = layout5.getWidth();
			Util.heighttmp = layout5.getHeight();
		} else if (checkLayoutClick == 6) {
			intent.putExtra("outputX", layout6.getWidth());
			intent.putExtra("outputY", layout6.getHeight());
			Util.widthtmp = layout6.getWidth();
			Util.heighttmp = layout6.getHeight();
		}
		startActivityForResult(intent, CROP_IMAGE);
	}

	/**
	 * Hands the cropped file to the editor. Its result comes back as EDIT_FILE with an
	 * "image-path" extra.
	 */
	private void startEditFile(String path) {
		Intent intent = new Intent(this, EditorActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("image-path", path);
		startActivityForResult(intent, EDIT_FILE);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. The caller must close both streams.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	// Show Frame
	private void LoadGridFrame() {
		// Lists the "frame" asset folder into itemListDress and attaches a fresh grid adapter.
		// Paths get the folder prefix so the asset manager can open them.
		this.itemListDress.clear();
		this.hsview.setVisibility(View.INVISIBLE);
		hscolor.setVisibility(View.INVISIBLE);

		AssetManager am = getAssets();

		String[] listFile = null;
		try {
			listFile = am.list("frame");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (listFile != null) {
			ImageAdapterGridFrame myImageAdapter = new ImageAdapterGridFrame(
					this);
			gridFrame.setAdapter(myImageAdapter);

			for (String file : listFile) {
				myImageAdapter.add("frame/" + file);
			}
		}
	}

	/** ImageAdapter Grid Frame member class. */
	public class ImageAdapterGridFrame extends BaseAdapter {
		public static final int ACTIVITY_CREATE = 10;
		Context mContext;

		public ImageAdapterGridFrame(Context c) {
			mContext = c;
		}

		/**
		 * Writes straight into the activity's itemListDress, which getCount and getView read as
		 * well. The adapter holds no list of its own.
		 */
		void add(String path) {
			itemListDress.add(path);
		}

		public int getCount() {
			return itemListDress.size();
		}

		/**
		 * Items are never fetched through the adapter; clicks index itemListDress directly.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new view on every call. The thumbnail is one third of the collage width minus
		 * 10, with height in the Util ratio. Example: widimage 720 gives 230 wide, and about 306
		 * high at 3:4. If scaling fails, the decoded bitmap is shown as is.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.griditem, null);
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);

			int wtmp = (widimage / 3) - 10;
			Bitmap bm = Utils.decodeSampledBitmapFromUri(
					itemListDress.get(position), wtmp, (Util.height * wtmp)
							/ Util.width, mContext);
			try {
				System.runFinalization();
				Runtime.getRuntime().gc();
				System.gc();
			} catch (Exception e) {
			}

			try {
				bm = Bitmap.createScaledBitmap(bm, wtmp, (Util.height * wtmp)
						/ Util.width, false);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			imageView.setImageBitmap(bm);
			return retval;
		}
	}

	// Load the stickers
	private void LoadSticker() {
		// Lists the "sticker" asset folder into the horizontal list and sets kindeffect so that
		// list taps call ApplySticker.
		this.itemListDress.clear();
		this.hsview.setVisibility(View.VISIBLE);
		this.hscolor.setVisibility(View.INVISIBLE);
		this.kindeffect = "sticker";

		AssetManager am = getAssets();

		String[] listFile = null;
		try {
			listFile = am.list("sticker");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (listFile != null) {
			ImageAdapterDress myImageAdapter = new ImageAdapterDress(this);
			rootlayout.setAdapter(myImageAdapter);

			for (String file : listFile) {
				myImageAdapter.add("sticker/" + file);
			}
		}
	}

	public class ImageAdapterDress extends BaseAdapter {
		public static final int ACTIVITY_CREATE = 10;
		Context mContext;

		public ImageAdapterDress(Context c) {
			mContext = c;
		}

		/**
		 * Appends to the activity's shared itemListDress, the same list the frame and font
		 * adapters use.
		 */
		void add(String path) {
			itemListDress.add(path);
		}

		public int getCount() {
			return itemListDress.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each sticker thumbnail is decoded within a heightIcon square.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.viewitem, null);
			ImageView imageView = (ImageView) retval.findViewById(R.id.image);
			Bitmap bm = Utils.decodeSampledBitmapFromUri(
					itemListDress.get(position), heightIcon, heightIcon,
					mContext);
			imageView.setImageBitmap(bm);
			return retval;
		}
	}

	private void LoadNormal() {
		// Shows the font list and the colour strip together. kindeffect "normal" makes list taps
		// call setNormal and swatch taps recolour the text.
		this.itemListDress.clear();
		this.hsview.setVisibility(View.VISIBLE);
		this.hscolor.setVisibility(View.VISIBLE);

		this.kindeffect = "normal";

		AssetManager am = getAssets();

		String[] listFile = null;
		try {
			listFile = am.list("font");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (listFile != null) {
			ImageAdapterText myImageAdapter = new ImageAdapterText(this);
			rootlayout.setAdapter(myImageAdapter);

			for (String file : listFile) {
				myImageAdapter.add("font/" + file);
			}
		}
	}

	public class ImageAdapterText extends BaseAdapter {
		public static final int ACTIVITY_CREATE = 10;
		Context mContext;

		public ImageAdapterText(Context c) {
			mContext = c;
		}

		/**
		 * Appends to the activity's shared itemListDress, the same list the other two adapters
		 * use.
		 */
		void add(String path) {
			itemListDress.add(path);
		}

		public int getCount() {
			return itemListDress.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each font is previewed by the word "text" in black at size 50, loaded from the asset
		 * path at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.textitem, null);
			TextView tView = (TextView) retval.findViewById(R.id.text);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					itemListDress.get(position));
			tView.setTypeface(tf);
			tView.setTextColor(Color.BLACK);
			tView.setTextSize(50);
			tView.setText("text");

			return retval;
		}
	}

	/**
	 * Re-renders the overlay text in the chosen font. kindfont remembers the font so later colour
	 * changes keep it. The old text record is dropped from listImage and
	 * Utils.recycleImagesFromView is called with the same tag; then a new full-size text view is
	 * added, white unless a colour was chosen.
	 */
	private void setNormal(String name) {
		this.kindfont = name;
		Typeface tf = Typeface.createFromAsset(getAssets(), this.kindfont);
		this.hsview.setVisibility(View.INVISIBLE);
		hscolor.setVisibility(View.INVISIBLE);
		removeList("text");

		Utils.recycleImagesFromView(flayout, "text");

		ImageView imgframe1 = new ImageView(this);

		imgframe1.setTag("text");

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		flayout.addView(imgframe1, lp);

		int color = Color.WHITE;
		if (!this.kindcolor.equals("")) {
			color = Color.parseColor(this.kindcolor);
		}

		Bitmap bmp = Utils.convertStringtoBitmap(this.textContent, color, tf);
		imgframe1.setImageBitmap(bmp);

		// The pivot comes from the last sticker's size, not the text bitmap's, and uses the shared
		// scale, rotation and focus.
		float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
		float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

		imgframe1.setOnTouchListener(this);
		imgframe1.setScaleType(ImageView.ScaleType.MATRIX);

		mMatrix.reset();
		mMatrix.postScale(mScaleFactor, mScaleFactor);

		mMatrix.postRotate(mRotationDegrees, scaledImageCenterX,
				scaledImageCenterY);
		mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY
				- scaledImageCenterY);
		imgframe1.setImageMatrix(mMatrix);
		listImage.add(imgframe1);
	}

	/**
	 * Builds one 70 dp square swatch for each file in the "cl" asset folder, tagged with its file
	 * name. The colour is parsed from that name by stripping ".png", "cl00_" and "cl", then adding
	 * "#". Example: "cl00_ff0000.png" becomes "#ff0000".
	 */
	private void setColor() {

		int widthscreen = Utils.convertDpToPixel(this, 70);

		AssetManager am = getAssets();

		String[] listFile = null;
		try {
			listFile = am.list("cl");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (listFile != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			options.inPurgeable = true;
			options.inInputShareable = true;

			for (String file : listFile) {
				try {
					System.runFinalization();
					Runtime.getRuntime().gc();
					System.gc();
				} catch (Exception e) {
				}
				Bitmap bm = Utils.decodeSampledBitmapFromUri("cl/" + file,
						widthscreen, widthscreen, this);
				final ImageView imageFrame = new ImageView(this);
				imageFrame.setImageBitmap(bm);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						widthscreen, widthscreen);
				llcolor.addView(imageFrame, lp);
				imageFrame.setTag(file);
				imageFrame.setPadding(5, 5, 10, 5);
				imageFrame.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						hsview.setVisibility(View.INVISIBLE);
						hscolor.setVisibility(View.INVISIBLE);
						// In border mode, "#0" removes the tint. Any other colour replaces white
						// in bmframe via Utils.replaceColor and sets the result as the frame
						// view's background.
						if (kindeffect.equals("color")) {
							String color = imageFrame.getTag().toString()
									.replace(".png", "").replace("cl00_", "");
							color = "#" + color.replace("cl", "");
							if (color.equals("#0")) {
								imgframe.setBackgroundDrawable(null);
							} else {
								imgframe.setBackgroundDrawable(new BitmapDrawable(Utils.replaceColor(
										bmframe, Color.WHITE,
										Color.parseColor(color))));	
							}
						} else {
							// In text mode, the colour is stored in kindcolor so later font
							// changes keep it. The text is then re-rendered with the current font,
							// or with the default font asset when none was chosen.
							kindcolor = (imageFrame.getTag()).toString();
							kindcolor = kindcolor.replace(".png", "");
							kindcolor = kindcolor.replace("cl00_", "");
							kindcolor = "#" + kindcolor.replace("cl", "");

							Typeface tf;
							if (kindfont.equals("")) {
								tf = Typeface
										.createFromAsset(getAssets(),
												"font/A Love Ya Like A Sister Regular.ttf");
							} else {
								tf = Typeface
										.createFromAsset(getAssets(), kindfont);
							}
							hsview.setVisibility(View.INVISIBLE);
							hscolor.setVisibility(View.INVISIBLE);
							removeList("text");

							Utils.recycleImagesFromView(flayout, "text");

							ImageView imgframe1 = new ImageView(
									DecorateImageActivity.this);

							imgframe1.setTag("text");

							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							lp.addRule(RelativeLayout.CENTER_IN_PARENT);
							flayout.addView(imgframe1, lp);

							Bitmap bmp = Utils
									.convertStringtoBitmap(textContent, Color
											.parseColor(kindcolor), tf);
							imgframe1.setImageBitmap(bmp);

							float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
							float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

							imgframe1.setOnTouchListener(DecorateImageActivity.this);
							imgframe1.setScaleType(ImageView.ScaleType.MATRIX);

							mMatrix.reset();
							mMatrix.postScale(mScaleFactor, mScaleFactor);

							mMatrix.postRotate(mRotationDegrees,
									scaledImageCenterX, scaledImageCenterY);
							mMatrix.postTranslate(mFocusX - scaledImageCenterX,
									mFocusY - scaledImageCenterY);
							imgframe1.setImageMatrix(mMatrix);

							listImage.add(imgframe1);
						}
					}
				});
			}
		}
	}

	/**
	 * Makes a mutable copy of bmOriginal. Filter 0 leaves the copy unfiltered, and any other value
	 * passes it to PhotoProcessing.filterPhoto.
	 */
	public void Effect2Photo(int filter) {
		bmEfect = bmOriginal.copy(bmOriginal.getConfig(), true);
		if (filter != 0) {
			bmEfect = PhotoProcessing.filterPhoto(bmEfect, filter, this);
		}
	}

	/**
	 * Renders flayout through its drawing cache and writes it as a JPEG at quality 100. The file
	 * goes to Pictures/Utils.FolderSaved, named TSA, then the date as yyyyMMdd, then the epoch
	 * milliseconds. Returns the path, or "" on failure; the cache is always switched off again.
	 */
	@SuppressLint("SimpleDateFormat")
	public String saveImage() {
		flayout.setDrawingCacheEnabled(true);
		flayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		Bitmap bm = flayout.getDrawingCache();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDateandTime = sdf.format(new Date());
		String currentSeconds = String.valueOf(System.currentTimeMillis());
		String filename = "TSA" + currentDateandTime + currentSeconds + ".jpg";

		File root = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Pictures" + File.separator
				+ Utils.FolderSaved + File.separator);
		root.mkdirs();

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			File f = new File(root.getAbsolutePath() + File.separator + filename);
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
			// If the gallery insert fails, it is ignored and the file path is still returned.
			try {
				addImageGallery(root.getAbsolutePath() + File.separator
						+ filename);
			} catch (Exception e) {
			}
			return root.getAbsolutePath() + File.separator + filename;
		} catch (Exception e) {
			return "";
		} finally {
			flayout.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * Registers the file's path and MIME type with MediaStore so gallery apps can list the photo.
	 */
	private void addImageGallery(final String url) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, url);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
	}

	/**
	 * All of the work happens in onPreExecute; doInBackground only passes the stored path on. On
	 * success, onPostExecute switches the parent to tab 0.
	 */
	class SaveImage extends AsyncTask<Void, Void, String> {
		private String savePath;

		@Override
		protected void onPreExecute() {
			// The collage is drawn into its bitmap here, on the UI thread that draws its views.
			savePath = saveImage();
		}

		@Override
		protected String doInBackground(Void... datas) {
			return savePath;
		}

		@Override
		protected void onPostExecute(String result) {
			// saveImage returns the "" literal on failure, and that value selects the error toast.
			if (result != "") {
				switchTabInActivity(0);
				Toast.makeText(getApplicationContext(), "Save successful",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Couldn't save photo, error", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Header and footer are toggled together, both following the header's current visibility.
	 */
	public void ShowHideControl() {
		if (this.rlcontrolheader.getVisibility() == View.INVISIBLE) {
			this.rlcontrolheader.setVisibility(View.VISIBLE);
			this.rlcontrolbottom.setVisibility(View.VISIBLE);
		} else {
			this.rlcontrolheader.setVisibility(View.INVISIBLE);
			this.rlcontrolbottom.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Renders flayout the same way as saveImage but overwrites the temp photo path, which the
	 * share intent then points at. Returns "" when writing fails.
	 */
	@SuppressLint("SimpleDateFormat")
	public String saveImageTmp() {
		flayout.setDrawingCacheEnabled(true);
		flayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		Bitmap bm = flayout.getDrawingCache();

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			File f = new File(Utils.mOriginalPhotoPath);
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
			return Utils.mOriginalPhotoPath;
		} catch (Exception e) {
			return "";
		} finally {
			flayout.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * Like setNormal, but when no font is chosen it stores the default font asset in kindfont, so
	 * later colour changes reuse that font.
	 */
	public void EditText() {
		if (kindfont == "") {
			kindfont = "font/A Love Ya Like A Sister Regular.ttf";
		}
		Typeface tf = Typeface.createFromAsset(getAssets(), kindfont);
		removeList("text");

		Utils.recycleImagesFromView(flayout, "text");

		ImageView imgframe1 = new ImageView(this);

		imgframe1.setTag("text");

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		flayout.addView(imgframe1, lp);

		int color = Color.WHITE;
		if (!this.kindcolor.equals("")) {
			color = Color.parseColor(this.kindcolor);
		}

		Bitmap bmp = Utils.convertStringtoBitmap(this.textContent, color, tf);
		imgframe1.setImageBitmap(bmp);

		float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
		float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

		imgframe1.setOnTouchListener(this);
		imgframe1.setScaleType(ImageView.ScaleType.MATRIX);

		mMatrix.reset();
		mMatrix.postScale(mScaleFactor, mScaleFactor);

		mMatrix.postRotate(mRotationDegrees, scaledImageCenterX,
				scaledImageCenterY);
		mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY
				- scaledImageCenterY);
		imgframe1.setImageMatrix(mMatrix);

		listImage.add(imgframe1);
	}

	/**
	 * Asks the hosting TabCaptureActivity to show the tab at the given index.
	 */
	public void switchTabInActivity(int indexTabToSwitchTo) {
		TabCaptureActivity ParentActivity = (TabCaptureActivity) getParent();
		ParentActivity.switchTab(indexTabToSwitchTo);
	}

	/**
	 * Adds each focus movement to mFocusX and mFocusY, so the touched overlay follows the fingers
	 * when onTouch rebuilds the matrix.
	 */
	private class MoveListener extends
			MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF d = detector.getFocusDelta();
			mFocusX += d.x;
			mFocusY += d.y;
			return true;
		}
	}

	/**
	 * Subtracts the detector's delta from mRotationDegrees, which postRotate applies about the
	 * scaled centre.
	 */
	private class RotateListener extends
			RotateGestureDetector.SimpleOnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			mRotationDegrees -= detector.getRotationDegreesDelta();
			return true;
		}
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector) {
			// Multiplies rather than replaces, so pinches compound: 0.5 followed by a 2x pinch
			// gives 1.0.
			mScaleFactor *= detector.getScaleFactor();
			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

			return true;
		}
	}

	/**
	 * Opens the frame grid only while no frame has been chosen.
	 */
	public void callShowDialog() {
		if (frameSelected == false) {
			gridFrame.setVisibility(View.VISIBLE);
			LoadGridFrame();
		}
	}

	/**
	 * Scales dp by densityDpi over 160 and truncates. Example: 70 dp at 480 dpi gives 210 px.
	 */
	public int convertDpToPixel(int dp) {
		// Get the screen's density
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		int px = (int) (dp * (metrics.densityDpi / 160f));
		return px;
	}

	/**
	 * Drops matching entries from listImage only; the views stay in flayout. Entries whose tag is
	 * null throw inside the try and are passed over.
	 */
	public void removeList(String tag) {
		for (int i = 0; i < listImage.size(); i++) {
			try {
				if (listImage.get(i).getTag().equals(tag)) {
					listImage.remove(i);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each event on an overlay hides both panels, feeds all three detectors, and applies the
	 * rebuilt shared matrix to the touched view. ACTION_UP also toggles the controls. The state is
	 * shared, so the touched overlay takes on the current focus, scale and rotation. Returning
	 * true keeps the gesture's later events coming here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				ShowHideControl();
			}

			this.hsview.setVisibility(View.INVISIBLE);
			this.hscolor.setVisibility(View.INVISIBLE);
			mScaleDetector.onTouchEvent(event);
			mRotateDetector.onTouchEvent(event);
			mMoveDetector.onTouchEvent(event);

			float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
			float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

			mMatrix.reset();
			mMatrix.postScale(mScaleFactor, mScaleFactor);

			mMatrix.postRotate(mRotationDegrees, scaledImageCenterX,
					scaledImageCenterY);
			mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY
					- scaledImageCenterY);
			ImageView view = (ImageView) v;
			view.setImageMatrix(mMatrix);
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Decodes the sticker asset at full size (inScaled false) and adds it as a full-size
	 * matrix-scaled view tagged with its asset path, so it can be moved by touch.
	 */
	public void ApplySticker(String strName) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap btmp = null;

			AssetManager assetManager = getApplicationContext().getAssets();
			try {
				InputStream istr = assetManager.open(strName);
				btmp = BitmapFactory.decodeStream(istr, null, options);
				istr.close();

			} catch (IOException e) {
			} catch (OutOfMemoryError e) {
			}

			// The sticker's size is recorded so later touch transforms rotate about its centre. If
			// decoding failed, btmp is null and this throws before any view is added; the outer
			// catch then shows the retry message.
			mImageHeight = btmp.getHeight();
			mImageWidth = btmp.getWidth();

			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(btmp);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			flayout.addView(imageView, lp);
			imageView.setTag(strName);
			imageView.setOnTouchListener(this);

			// A new sticker starts at the current scale, offset (50, 100), the same as the initial
			// focus.
			mMatrix.reset();
			mMatrix.postScale(mScaleFactor, mScaleFactor);
			mMatrix.postTranslate(50, 100);
			imageView.setImageMatrix(mMatrix);

			listImage.add(imageView);
		} catch (Exception e) {
			Toast.makeText(
					getApplicationContext(),
					"Couln't make photo with this sticker, please try again with other dress.",
					Toast.LENGTH_LONG).show();
		}
	}

	// Ads
	public void initAds() {
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		// Builds a new interstitial on each call, using Utils.InitCode as the unit id. The
		// listener shows the ad once it loads, and a load failure does nothing.
		interstitial.setAdUnitId(Utils.InitCode);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// Add the listener.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
	}

	/**
	 * Shows the interstitial only if it has finished loading.
	 */
	public void displayInterstitial() {
		// If the interstitial has been loaded, show it.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

}
