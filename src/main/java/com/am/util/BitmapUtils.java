package com.am.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Decoding pictures at a bounded size, and the two steps that turn a crop into a layer preview.
 */
public class BitmapUtils {

	/**
	 * Side in pixels of the square a crop is scaled to, and the white border drawn around it.
	 */
	private static final int CROP_SIZE = 300;
	private static final int BORDER = 8;

	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size.
	 */
	static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth <= 0 || reqHeight <= 0)
			return sample;
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight)
			sample *= 2;
		return sample;
	}

	/**
	 * Scales the crop to CROP_SIZE on its longer side.
	 */
	public static Bitmap prepareCropped(Bitmap cropped) {
		float scale = (float) CROP_SIZE / Math.max(cropped.getWidth(), cropped.getHeight());
		int width = Math.max(1, Math.round(cropped.getWidth() * scale));
		int height = Math.max(1, Math.round(cropped.getHeight() * scale));
		return Bitmap.createScaledBitmap(cropped, width, height, true);
	}

	/**
	 * Puts a white border around the crop, like a printed photo.
	 */
	public static Bitmap decorateCropped(Bitmap cropped) {
		Bitmap framed = Bitmap.createBitmap(cropped.getWidth() + 2 * BORDER, cropped.getHeight() + 2 * BORDER, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(framed);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(cropped, BORDER, BORDER, null);
		return framed;
	}
}
