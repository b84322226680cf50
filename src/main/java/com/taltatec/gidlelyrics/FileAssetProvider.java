/*
 * Serves read-only app assets through content: URIs, treating the URI path without its leading
 * slash as an asset name. query returns a one-row cursor with a display name, an optional size and
 * a fixed JPEG MIME type. openAssetFile and openTypedAssetFile return an AssetFileDescriptor from
 * the AssetManager captured in onCreate, while insert, update, delete and openFile change nothing.
 * Any failure to open an asset becomes a FileNotFoundException carrying a localized message.
 */
package com.taltatec.gidlelyrics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves image files stored in the app's assets through a content: uri.
 */
public class FileAssetProvider extends ContentProvider {
	/**
	 * Set once in onCreate; query and both open methods read assets through it.
	 */
	private AssetManager assets;
	
	@Override
	public boolean onCreate() {
		assets = getContext().getAssets();
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		long fileSize = 0;
		// Example: a path of /Gallery205629/gallery_2/a.jpg loses its first character and becomes
		// the asset name Gallery205629/gallery_2/a.jpg.
		String imageFileName = uri.getPath().substring(1);
		if (imageFileName != null) {
			try {
				AssetFileDescriptor fileDescriptor = assets.openFd(imageFileName);
				if (fileDescriptor != null) {
					// The descriptor is opened only to read its length and is closed at once; if
					// openFd throws, fileSize stays 0.
					fileSize = fileDescriptor.getLength();
					try {
						fileDescriptor.close();
					} catch (IOException e) {
						// eat it
					}
				}
			} catch (IOException e) {
				// eat it
			}
		}
		// A size of 0 is treated as unknown, so the SIZE column is left out rather than reporting
		// zero bytes; the row added below must match the chosen column set.
		String[] columnNames = (fileSize == 0) ?
			new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.MIME_TYPE, "_data" } :
			new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.ImageColumns.MIME_TYPE, "_data" };
		MatrixCursor cursor = new MatrixCursor(columnNames);
		if (fileSize == 0) {
			cursor.addRow(new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
		} else {
			cursor.addRow(new Object[] {uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
		}
		return cursor;
	}
	
	@Override
	public String getType(Uri uri) {
		// Fixed for every URI, matching the MIME type that query reports.
		return "image/jpeg";
	}

    @Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String imageFileName = uri.getPath().substring(1);
		if (imageFileName == null) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}
		try {
			// The caller owns the returned descriptor and must close it; the mode argument is not
			// checked.
			return assets.openFd(imageFileName);
		} catch (IOException e) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}		    
    }
    
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		String imageFileName = uri.getPath().substring(1);
		if (imageFileName == null) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}
		try {
			// The MIME filter and options are ignored, so any request opens the asset as
			// openAssetFile does.
			return assets.openFd(imageFileName);
		} catch (IOException e) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}		
	}
    
	@Override
	public Uri insert(Uri uri, ContentValues values) {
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

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return null;
	}
	
	/**
	 * Formats the URI into the unable_to_open_file string, using the application singleton's
	 * resources.
	 */
	private static String unableToOpenMessage(Uri uri) {
		AndromoApplication app = AndromoApplication.getInstance();
		return app.getString(R.string.unable_to_open_file, uri);
	}
}
