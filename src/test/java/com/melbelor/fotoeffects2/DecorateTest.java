/*
 * Drives the decorate tab through its views. It picks one of 24 frames, fills the frame's tiles
 * with an edited photo, and adds text, fonts, stickers and border colours. It then drags and
 * pinches an overlay, undoes, saves and shares. Results are checked through toasts, view
 * visibility, overlay tags and pixels drawn from the collage area. The collage holds the chosen
 * frame as its first child and adds each text or sticker overlay after it, so the newest overlay
 * is its last child. Each refusal case clicks a button too early and expects the matching toast.
 */
package com.melbelor.fotoeffects2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DecorateTest extends TabTestBase {
	/**
	 * The font the text overlay is expected to use until another is picked.
	 */
	private static final String DEFAULT_FONT = "A Love Ya Like A Sister Regular.ttf";
	/**
	 * The activity under test; frame() replaces it, so the helpers act on the latest one.
	 */
	private DecorateImageActivity d;
	private RelativeLayout collage;

	/** Opens the Decorate tab and taps grid position p. */
	private void frame(int p) {
		// Every call reopens the tab and refreshes d and collage.
		d = decorate();
		collage = (RelativeLayout) d.findViewById(R.id.llimage);
		((GridView) d.findViewById(R.id.gridFrame)).performItemClick(null, p, 0);
		idle();
	}

	private View tile(int n) {
		// Tiles are looked up by resource name, layout1, layout2 and so on, numbered from 1 within
		// the frame shown.
		return collage.findViewById(d.getResources().getIdentifier("layout" + n, "id", d.getPackageName()));
	}

	/** Taps tile n and hands back an edited photo for it: a small green JPEG. */
	private void fill(int n) throws Exception {
		tile(n).performClick();
		idle();
		// The photo is solid green, and later pixel checks look for that green.
		File f = new File(d.getCacheDir(), "photo.jpg");
		Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(f);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Delivered as the result for request code 4 under the image-path key, the same key
		// CropImage returns.
		deliver(d, 4, Activity.RESULT_OK, new Intent().putExtra("image-path", f.getPath()));
	}

	private void text(String s) {
		click(d, R.id.btnLoadText);
		((EditText) d.findViewById(R.id.edttextforimage)).setText(s);
		click(d, R.id.btntextforimage);
	}

	private void refused(int button, String toast) {
		// Reset first so an older toast cannot satisfy the check.
		ShadowToast.reset();
		click(d, button);
		assertEquals(toast, lastToast());
	}

	private void pick(int position) {
		((AdapterView<?>) d.findViewById(R.id.rootlayout)).performItemClick(null, position, 0);
		idle();
	}

	private ImageView overlay() {
		// The last child is the newest overlay.
		return (ImageView) collage.getChildAt(collage.getChildCount() - 1);
	}

	private static Bitmap bitmap(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private Bitmap textIn(String font, int color) {
		// Rendered through the same helper the app uses, so sameAs can demand a pixel-exact match.
		return Utils.convertStringtoBitmap("Hi", color, Typeface.createFromAsset(d.getAssets(), "font/" + font));
	}

	/** What the collage area shows. */
	private Bitmap shot() {
		// Sized to the collage and drawn through it, so pixel coordinates are collage coordinates.
		Bitmap b = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
		collage.draw(new Canvas(b));
		return b;
	}

	private static int y(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Index 1 is the top edge in window coordinates, which is enough to compare rows.
		return at[1];
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void frameGridPutsChosenFrameWithItsTiles() {
		d = decorate();
		GridView grid = (GridView) d.findViewById(R.id.gridFrame);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The grid offers 24 frames.
		assertEquals(24, grid.getAdapter().getCount());
		frame(12);
		// Choosing a frame hides the grid and puts only the frame into the collage.
		assertEquals(View.INVISIBLE, grid.getVisibility());
		assertEquals(1, collage.getChildCount());
		// frame13: three rows of two tiles, the white border around and between them
		assertEquals(y(tile(1)), y(tile(2)));
		// Tile 3 starts below the bottom of tile 1, so a gap separates the rows.
		assertTrue(y(tile(3)) > y(tile(1)) + tile(1).getHeight());
		assertTrue(tile(6).getWidth() > 0);
		// The corner pixel lies in the white border.
		assertEquals(Color.WHITE, shot().getPixel(2, 2));

		tile(6).performClick();
		idle();
		// Tapping an empty tile asks for a photo.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Pick a photo", shadowOf(dialog).getTitle().toString());
		// coming back to the tab keeps the chosen frame
		tab.getTabHost().setCurrentTab(0);
		decorate();
		assertEquals(View.INVISIBLE, grid.getVisibility());

		// Capture brings the full frame grid back.
		click(d, R.id.btnCapture);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(24, grid.getAdapter().getCount());
	}

	@Test
	public void textNeedsFullTilesAndContent() throws Exception {
		frame(1);
		// The frame at position 1 has two tiles, and text is refused until both hold a photo.
		refused(R.id.btnLoadText, "You must take full photo for grid, before add text");
		fill(1);
		refused(R.id.btnLoadText, "You must take full photo for grid, before add text");
		// a tile holding a photo hides the controls instead of asking for another
		tile(1).performClick();
		assertEquals(View.INVISIBLE, visibility(d, R.id.rlcontrolheader));
		fill(2);
		click(d, R.id.btnLoadText);
		assertEquals(View.VISIBLE, visibility(d, R.id.rlcontentforimage));
		EditText edit = (EditText) d.findViewById(R.id.edttextforimage);
		// Empty input and spaces-only input are both refused.
		for (String blank : new String[] {"", "  "}) {
			edit.setText(blank);
			refused(R.id.btntextforimage, "You must write a content before press Ok");
		}
		// Surrounding spaces are trimmed: the overlay matches "Hi", and the box shows "Hi" when
		// reopened.
		edit.setText(" Hi ");
		click(d, R.id.btntextforimage);
		assertEquals(View.INVISIBLE, visibility(d, R.id.rlcontentforimage));
		assertEquals("text", overlay().getTag());
		// The text is white, in the default font.
		assertTrue(bitmap(overlay()).sameAs(textIn(DEFAULT_FONT, Color.WHITE)));

		click(d, R.id.btnLoadText);
		assertEquals("Hi", edit.getText().toString());
		click(d, R.id.btncanceltextforimage);
		assertEquals(View.INVISIBLE, visibility(d, R.id.rlcontentforimage));
	}

	@Test
	public void fontListRedrawsText() throws Exception {
		d = decorate();
		// With no frame the font button asks for a photo; with a frame but no text it asks for
		// text.
		refused(R.id.btnLoadNormal, "You must take a photo before add font");
		frame(0);
		refused(R.id.btnLoadNormal, "You must write a text before add font");
		// The frame at position 0 needs only tile 1 filled.
		fill(1);
		text("Hi");
		click(d, R.id.btnLoadNormal);
		assertEquals(View.VISIBLE, visibility(d, R.id.rlcontrol));
		// Three fonts are listed.
		assertEquals(3, ((AdapterView<?>) d.findViewById(R.id.rootlayout)).getAdapter().getCount());
		pick(2);
		// Picking a font redraws the existing overlay instead of adding one.
		assertTrue(bitmap(overlay()).sameAs(textIn("DejaVuSerifCondensed-Bold.ttf", Color.WHITE)));
	}

	@Test
	public void swatchesRecolourBorderThenText() throws Exception {
		d = decorate();
		refused(R.id.btnLoadBag, "You must take a photo before add border color");
		frame(1);
		click(d, R.id.btnLoadBag);
		assertEquals(View.VISIBLE, visibility(d, R.id.rlColor));
		View swatches = d.findViewById(R.id.llcolor);
		swatches.findViewWithTag("clFF0000.png").performClick();
		idle();
		// With only the colour panel opened, a swatch recolours the frame's border.
		assertEquals(Color.RED, shot().getPixel(2, 2));

		fill(1);
		fill(2);
		text("Hi");
		click(d, R.id.btnLoadNormal);
		// Once the font panel has been opened, the same swatches recolour the text instead.
		swatches.findViewWithTag("cl2196F3.png").performClick();
		idle();
		assertTrue(bitmap(overlay()).sameAs(textIn(DEFAULT_FONT, Color.parseColor("#2196F3"))));
	}

	@Test
	public void stickerListAddsSticker() throws Exception {
		frame(0);
		// Stickers, like text, wait until every tile holds a photo.
		refused(R.id.btnLoadSticker, "You must take full photo for grid, before add sticker");
		fill(1);
		click(d, R.id.btnLoadSticker);
		// Four stickers are listed.
		assertEquals(4, ((AdapterView<?>) d.findViewById(R.id.rootlayout)).getAdapter().getCount());
		pick(0);
		// The overlay's tag is the sticker's asset path.
		assertEquals("sticker/circle.png", overlay().getTag());
		// drawn at half size from (50, 100): its centre lands at (80, 130)
		assertEquals(Color.parseColor("#e53935"), shot().getPixel(80, 130));
	}

	private void touch(int action, float... xy) {
		// xy holds one x, y pair per finger; the event is dispatched on the collage layout.
		collage.dispatchTouchEvent(fingers(action, xy));
	}

	private float[] matrix(ImageView v) {
		// The 3 × 3 image matrix, flattened row by row.
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m;
	}

	@Test
	public void fingersMoveScaleAndRotateTouchedOverlay() throws Exception {
		frame(0);
		fill(1);
		click(d, R.id.btnLoadSticker);
		pick(0);
		ImageView sticker = overlay();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		float[] before = matrix(sticker);
		touch(MotionEvent.ACTION_MOVE, 130, 150);
		float[] after = matrix(sticker);
		// A one-finger drag of (30, 50) moves the translation by exactly that amount.
		assertEquals(30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], .01);
		assertEquals(50, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], .01);
		touch(MotionEvent.ACTION_UP, 130, 150);

		// second finger 200 px right of the first, then swung a quarter turn clockwise to 300 px below it
		touch(MotionEvent.ACTION_DOWN, 50, 150);
		// Pointer index 1 goes down, and the spread between the fingers starts at 200 px.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 150, 250, 150);
		// The spread grows to 240 px.
		touch(MotionEvent.ACTION_MOVE, 50, 150, 290, 150);
		// Now 300 px straight below: a 90° clockwise turn.
		touch(MotionEvent.ACTION_MOVE, 50, 150, 50, 450);
		after = matrix(sticker);
		// At 90° the cosine term is zero, so MSCALE_X is 0. The whole scale moves into MSKEW_Y:
		// the half-size start times 300/240.
		assertEquals(0, after[Matrix.MSCALE_X], .01);
		assertEquals(.5f * 300 / 240, after[Matrix.MSKEW_Y], .01);
	}

	@Test
	public void undoRemovesNewestOverlay() throws Exception {
		d = decorate();
		refused(R.id.btnDelete, "You must take a photo before delete decorates");
		frame(0);
		fill(1);
		text("Hi");
		click(d, R.id.btnLoadNormal);
		pick(1);
		click(d, R.id.btnLoadSticker);
		pick(1);
		ImageView sticker = overlay();
		click(d, R.id.btnDelete);
		// Delete removes the sticker, the newest overlay.
		assertNull(sticker.getParent());
		assertEquals("text", overlay().getTag());
		click(d, R.id.btnDelete);
		// The second delete removes the text, leaving only the frame.
		assertEquals(1, collage.getChildCount());
		// With nothing left to undo, the toast says Finish!
		refused(R.id.btnDelete, "Finish!");
	}

	@Test
	public void saveWritesCollageJpegAndGoesHome() throws Exception {
		d = decorate();
		// Saving is refused before a frame is chosen.
		refused(R.id.btnSave, "No photo to save");
		frame(0);
		fill(1);
		List<Runnable> background = new ArrayList<>();
		// AsyncTask background work is queued here instead of run, so the test can act between the
		// start and the end of the save.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		click(d, R.id.btnSave);
		// a border colour tapped while the save goes on stays out of the saved collage
		click(d, R.id.btnLoadBag);
		d.findViewById(R.id.llcolor).findViewWithTag("clFF0000.png").performClick();
		// Runs the queued save job; idle() then lets its result reach the main thread.
		background.remove(0).run();
		idle();
		assertEquals("Save successful", lastToast());
		// After saving, the app goes back to the first tab.
		assertEquals(0, tab.getTabHost().getCurrentTab());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/" + Utils.FolderSaved).listFiles();
		// Exactly one file is in the save folder.
		assertEquals(1, saved.length);
		assertCollageJpeg(saved[0]);
		// The corner is still green, not the red tapped during the save.
		assertTrue(Color.green(BitmapFactory.decodeFile(saved[0].getPath()).getPixel(2, 2)) > 128);
		// The save registers the file with the media store, with DATA set to the file path.
		ContentValues row = shadowOf(d.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(saved[0].getPath(), row.get(MediaStore.Images.Media.DATA));
	}

	private void assertCollageJpeg(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		Bitmap b = BitmapFactory.decodeFile(f.getPath(), o);
		// The decode itself fills in outMimeType.
		assertEquals("image/jpeg", o.outMimeType);
		// Saved at the collage's own pixel size.
		assertEquals(collage.getWidth(), b.getWidth());
		assertEquals(collage.getHeight(), b.getHeight());
		int centre = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// The centre lies on the green photo.
		assertTrue(Color.green(centre) > 200 && Color.red(centre) < 50);
	}

	@Test
	public void shareSendsCollageJpegThroughChooser() throws Exception {
		d = decorate();
		refused(R.id.btnShare, "No photo to share");
		frame(0);
		fill(1);
		click(d, R.id.btnShare);
		Intent chooser = nextStarted();
		// Sharing wraps a send intent in a chooser titled Share photo.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share photo", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream points at the path in Utils.mOriginalPhotoPath, which holds the collage JPEG.
		assertEquals(Utils.mOriginalPhotoPath, stream.getPath());
		assertCollageJpeg(new File(stream.getPath()));
	}
}
