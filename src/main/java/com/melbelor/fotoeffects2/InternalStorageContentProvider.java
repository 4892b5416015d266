/*
 * Hands other apps one fixed file in this app's private files folder, as a read-write descriptor,
 * under the authority in CONTENT_URI. Every other provider operation does nothing and returns null
 * or 0.
 */
package com.melbelor.fotoeffects2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Lets a camera app write its shot into the internal temp photo. */
public class InternalStorageContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.melbelor.fotoeffects2/");

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Every URI resolves to this one file whatever its path, and the mode argument is ignored.
		File f = new File(getContext().getFilesDir(), DecorateImageActivity.TEMP_PHOTO_FILE_NAME);
		// There is no create flag, so opening throws FileNotFoundException if the file does not
		// exist yet. It must be created before the URI is handed out.
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Override
	public boolean onCreate() {
		// Returning true marks the provider as loaded.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
