package com.fennenia.frameworkV3.camera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** A media store that keeps what is inserted into it and holds one photo. */
public class MediaStoreRecorder extends ContentProvider {
	String photoPath;
	final List<Uri> uris = new ArrayList<Uri>();
	final List<ContentValues> values = new ArrayList<ContentValues>();

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		uris.add(uri);
		this.values.add(values);
		return Uri.withAppendedPath(uri, "" + uris.size());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] { "_id", "_data", "bucket_display_name", "datetaken", "mime_type" });
		if (photoPath != null) {
			cursor.addRow(new Object[] { 1, photoPath, "Camera", 0, "image/jpeg" });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
