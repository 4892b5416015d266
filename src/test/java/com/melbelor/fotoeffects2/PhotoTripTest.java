/*
 * Drives the Decorate tab's one-tile frame through the whole photo trip: choosing camera or
 * gallery, cropping in CropImage, editing in EditorActivity, and showing the result in the tile.
 * pick, gallery and crop set the fields d, tile and cropIntent, and later steps read them, so pick
 * must run first. Results go back through deliver with the request codes these tests use: 1 for
 * the camera, 2 for the crop, 3 for the gallery and 4 for the editor. The last test calls
 * PhotoProcessing.filterPhoto directly on one pixel.
 */
package com.melbelor.fotoeffects2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbelor.fotoeffects2.crop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A tile of the one-tile frame filled by camera or gallery, crop and editor. */
public class PhotoTripTest extends TabTestBase {
	/**
	 * The Decorate tab's activity: gallery() writes into its cache dir, and every result is
	 * delivered to it.
	 */
	private DecorateImageActivity d;
	/**
	 * The frame's first tile; crop output must match its size, and its first child ends up holding
	 * the edited image.
	 */
	private ViewGroup tile;
	/**
	 * Kept so that a second CropImage screen can be built from the same request after the first
	 * one is cancelled.
	 */
	private Intent cropIntent;

	/**
	 * Selects frame 0, taps the tile, then clicks the chooser dialog item (0 is camera and 1 is
	 * gallery in these tests); idling the looper lets the resulting start be recorded before it is
	 * returned.
	 */
	private Intent pick(int item) {
		d = decorate();
		((AdapterView<?>) d.findViewById(R.id.gridFrame)).performItemClick(null, 0, 0);
		tile = d.findViewById(R.id.layout1);
		tile.performClick();
		// This is the chooser that the tile click just showed.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, 0);
		idle();
		return nextStarted();
	}

	/** Picks a 200x100 photo, red left of x=50 and blue right of it; returns its bytes. */
	private byte[] gallery() throws Exception {
		// Pixel i sits in column i % 200, so i=250 is column 50 and is blue, while i=249 is column
		// 49 and is red.
		int[] px = new int[200 * 100];
		for (int i = 0; i < px.length; i++) {
			px[i] = i % 200 < 50 ? Color.RED : Color.BLUE;
		}
		File f = new File(d.getCacheDir(), "pick.png");
		OutputStream os = new FileOutputStream(f);
		// PNG is lossless, so the red and blue survive exactly for later colour checks.
		Bitmap.createBitmap(px, 200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		// Plays the gallery's answer to GET_CONTENT: request 3, RESULT_OK, and the file's URI as
		// data.
		deliver(d, 3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * setup() runs create, start and resume, so the crop view has been laid out when it is
	 * returned.
	 */
	private CropImage crop() throws Exception {
		pick(1);
		gallery();
		cropIntent = nextStarted();
		return Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
	}

	/**
	 * Utils.mOriginalPhotoPath is where the app keeps the copied or captured photo that crop
	 * reads.
	 */
	private static byte[] temp() throws Exception {
		return Files.readAllBytes(new File(Utils.mOriginalPhotoPath).toPath());
	}

	private static int center(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * The sum of the channel differences must stay under 60, which tolerates scaling blur; alpha
	 * is ignored. For example, red against (230,10,5) gives 25+10+5=40 and passes.
	 */
	private static void near(int want, int got) {
		assertTrue(Integer.toHexString(got), Math.abs(Color.red(want) - Color.red(got))
				+ Math.abs(Color.green(want) - Color.green(got)) + Math.abs(Color.blue(want) - Color.blue(got)) < 60);
	}

	@Test
	public void galleryPickIsCopiedAndCroppedToTheTileSize() throws Exception {
		Intent get = pick(1);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		assertArrayEquals(gallery(), temp());
		Intent crop = nextStarted();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		// Checked first because getIntExtra defaults to 0, and a zero-width tile would make the
		// size checks pass trivially.
		assertTrue(tile.getWidth() > 0);
		assertEquals(tile.getWidth(), crop.getIntExtra("outputX", 0));
		assertEquals(tile.getHeight(), crop.getIntExtra("outputY", 0));
	}

	@Test
	public void cameraShotLandsInTheTempPhoto() throws Exception {
		Intent cam = pick(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write through the app's own provider URI.
		assertEquals(InternalStorageContentProvider.CONTENT_URI, out);
		OutputStream os = d.getContentResolver().openOutputStream(out);
		os.write("shot".getBytes());
		os.close();
		// Reading "shot" back from the temp path proves the provider maps its URI onto that file.
		assertEquals("shot", new String(temp()));
		// No data intent is passed, because the camera's output already went through EXTRA_OUTPUT.
		deliver(d, 1, Activity.RESULT_OK, null);
		assertEquals(CropImage.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cropCutsTheDraggedBoxAtTheTileSize() throws Exception {
		CropImage c = crop();
		// The first round is a cancel: there is no result data, relaying it starts nothing, and
		// the tile's child gets no tag.
		click(c, R.id.btnCancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		assertNull(shadowOf(c).getResultIntent());
		deliver(d, 2, Activity.RESULT_CANCELED, null);
		assertNull(nextStarted());
		assertNull(tile.getChildAt(0).getTag());

		c = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		View v = c.findViewById(R.id.image);
		float x = v.getWidth() / 2f;
		// The touch lands at mid-width near the top, and the -999 move pushes the box against the
		// left edge.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 9, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 999, 9, 0));
		click(c, R.id.btnSave);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// The saved crop's file path comes back under "image-path".
		Bitmap b = BitmapFactory.decodeFile(shadowOf(c).getResultIntent().getStringExtra("image-path"));
		assertEquals(tile.getWidth(), b.getWidth());
		assertEquals(tile.getHeight(), b.getHeight());
		// The box, dragged to the left edge, is 3/4 of the photo's height wide: red, then blue.
		near(Color.RED, b.getPixel(5, 50));
		near(Color.BLUE, b.getPixel(b.getWidth() - 5, 50));
	}

	@Test
	public void editedPhotoFillsTheTileAndUnlocksText() throws Exception {
		CropImage c = crop();
		click(c, R.id.btnSave);
		deliver(d, 2, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		EditorActivity e = Robolectric.buildActivity(EditorActivity.class, nextStarted()).setup().get();
		View photo = e.findViewById(R.id.llimage);
		// the photo ends above the banner
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) photo.getLayoutParams();
		// The top margin plus the height must not reach past the banner's top.
		assertTrue(at.topMargin + at.height <= e.findViewById(R.id.adView).getTop());
		click(e, R.id.btnEffect);
		AdapterView<?> list = e.findViewById(R.id.rootlayout);
		String[] names = e.getResources().getStringArray(R.array.effect_array);
		// The list holds exactly one row per effect_array name, in array order.
		assertEquals(names.length, list.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
		}
		// Tapping 3 turns the blue centre yellow, tapping 0 brings the blue back, and tapping 3
		// again must give yellow again.
		int[] shown = {Color.YELLOW, Color.BLUE, Color.YELLOW};
		int[] tap = {3, 0, 3};
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, tap[i], 0);
			// Runs whatever the tap posted to the main looper before the background is read.
			idle();
			// The editor shows its photo as the view's background drawable.
			near(shown[i], center(((BitmapDrawable) photo.getBackground()).getBitmap()));
		}
		click(e, R.id.btnSave);
		Intent res = shadowOf(e).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		near(Color.YELLOW, center(BitmapFactory.decodeFile(res.getStringExtra("image-path"))));
		// Relaying request 4 with the editor's result puts the edited image into the tile's
		// ImageView.
		deliver(d, 4, Activity.RESULT_OK, res);
		near(Color.YELLOW, center(((BitmapDrawable) ((ImageView) tile.getChildAt(0)).getDrawable()).getBitmap()));
		// Once the tile holds a photo, the text button must reveal rlcontentforimage.
		click(d, R.id.btnLoadText);
		assertEquals(View.VISIBLE, d.findViewById(R.id.rlcontentforimage).getVisibility());
	}

	@Test
	public void effectsRecolourEachPixel() {
		int[] want = {Color.rgb(124, 124, 124), Color.rgb(164, 146, 114), Color.rgb(55, 155, 205),
				Color.rgb(250, 150, 100)};
		// Filters are numbered from 1, so filter f is checked against want[f-1] with an exact
		// comparison, unlike near.
		for (int f = 1; f <= 4; f++) {
			Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(200, 100, 50));
			assertEquals(want[f - 1], PhotoProcessing.filterPhoto(b, f, null).getPixel(0, 0));
		}
	}
}
