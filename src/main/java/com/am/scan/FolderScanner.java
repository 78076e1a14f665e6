/*
 * Queries the MediaStore for picture file paths on an AsyncTask and groups them by parent folder,
 * then hands the list to the listener on the main thread. findFolders does the work and can also
 * be called directly from a background thread.
 */
package com.am.scan;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.am.gallery.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the folders that hold the device's pictures, off the main thread.
 */
public class FolderScanner {

	public interface Listener {
		void onFoldersLoaded(List<ImageFolder> folders);
	}

	/**
	 * Each call starts a new task, and the listener is called even when the query failed, with the
	 * folders found so far.
	 */
	public static void scan(final Context context, final Listener listener) {
		new AsyncTask<Void, Void, List<ImageFolder>>() {
			@Override
			protected List<ImageFolder> doInBackground(Void... params) {
				return findFolders(context);
			}

			@Override
			protected void onPostExecute(List<ImageFolder> folders) {
				listener.onFoldersLoaded(folders);
			}
		}.execute();
	}

	/**
	 * One folder per parent directory of the pictures, newest first, each with its newest picture.
	 */
	static List<ImageFolder> findFolders(Context context) {
		// Insertion order keeps the folders in the order their newest pictures appear.
		Map<String, ImageFolder> folders = new LinkedHashMap<String, ImageFolder>();
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			// Sorting newest first means the first path seen in a folder is its newest picture,
			// and that path becomes the cover.
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				String parent = path == null ? null : new File(path).getParent();
				// Later pictures in a known folder are skipped: /DCIM/a.jpg followed by
				// /DCIM/b.jpg gives one folder /DCIM with cover a.jpg.
				if (parent != null && !folders.containsKey(parent))
					folders.put(parent, new ImageFolder(parent, path));
			}
		} catch (Exception e) {
			// Any failure, a refused permission included, is logged, and the folders collected up
			// to that point are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return new ArrayList<ImageFolder>(folders.values());
	}
}
