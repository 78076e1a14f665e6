package com.am.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.widget.ImageView;

/**
 * The frame and picture folders shared by the screens, and the storage, network and feedback
 * checks they use.
 */
public class FrameStorage {

	/**
	 * Set by SflashActivity.prepareFrames, each ending in "/".
	 */
	public static String rootFolder;
	public static String largeSdFolder;
	public static String smallSdFolder;
	public static String largeHdFolder;
	public static String demoHdFolder;
	public static String saveFolder;

	/**
	 * The editor's folders, derived from the ones above by init().
	 */
	public static String photoDir;
	public static String frameDownloadDir;
	public static String frameCacheDir;
	public static String frameListDir;
	public static String frameImageDir;
	public static String saveDir;

	/**
	 * Path of the last picture the editor saved, shown by ShareActivity.
	 */
	public static String lastSavedPath;

	/**
	 * Below this much free space the starter frames are not downloaded.
	 */
	private static final long MIN_FREE_BYTES = 5L * 1024 * 1024;

	public static void init() {
		photoDir = rootFolder;
		// The editor lists the large SD frames and shows each by its small twin.
		frameListDir = largeSdFolder;
		frameImageDir = smallSdFolder;
		frameDownloadDir = largeHdFolder;
		frameCacheDir = demoHdFolder;
		saveDir = saveFolder;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	@SuppressWarnings("deprecation")
	public static boolean hasEnoughStorage() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() >= MIN_FREE_BYTES;
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Decodes the picture at path, sampled down to about the view's size (1024 px before the view
	 * is laid out).
	 */
	public static Bitmap loadBitmap(String path, ImageView view) {
		int width = view.getWidth() > 0 ? view.getWidth() : 1024;
		int height = view.getHeight() > 0 ? view.getHeight() : 1024;
		return BitmapUtils.decodeSampledBitmap(path, width, height);
	}

	/**
	 * A short vibration, in milliseconds, when a button is pressed.
	 */
	public static void clickFeedback(Context context, int millis) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null)
			vibrator.vibrate(millis);
	}
}
