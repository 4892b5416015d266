/*
 * Checks that each collage saved from the decorate tab shows up at the head of the home tab's
 * album grid, with later saves ahead of earlier ones. Frames 0 and 1 are saved in turn. After each
 * save the app is expected to toast success, switch to the first tab and grow the album by one.
 */
package com.melbelor.fotoeffects2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;

import java.io.File;

public class AlbumTest extends TabTestBase {

	@Test
	public void homeShowsSavedCollagesNewestFirst() {
		startTabs();
		ListAdapter album = ((GridView) tab.getLocalActivityManager().getActivity("home")
				.findViewById(R.id.gridAlbum)).getAdapter();
		assertEquals(0, album.getCount());

		File[] saved = new File[2];
		for (int i = 0; i < 2; i++) {
			DecorateImageActivity deco = decorate();
			GridView frames = (GridView) deco.findViewById(R.id.gridFrame);
			frames.performItemClick(null, i, 0);
			click(deco, R.id.btnSave);
			assertEquals("Save successful", lastToast());
			assertEquals(0, tab.getTabHost().getCurrentTab());
			assertEquals(i + 1, album.getCount());
			// Right after a save the newest file is at position 0, so this records the file just
			// saved.
			saved[i] = (File) album.getItem(0);
		}
		// The second file must not be older than the first for the newest-first check below to
		// mean anything.
		assertTrue(saved[1].lastModified() >= saved[0].lastModified());
		assertEquals(saved[1], album.getItem(0));
		assertEquals(saved[0], album.getItem(1));
	}
}
