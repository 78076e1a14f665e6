// Stand-in for an outside native photo filter library that no registry serves: twelve filters
// computed in Java from the pixels.
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PhotoProcessing {

	/**
	 * A new bitmap with filter 1..12 applied; any other number copies the picture. The flag is
	 * accepted for the caller's signature and not used.
	 */
	public static Bitmap filterPhoto(Bitmap source, int filter, boolean flag) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int x = i % width - width / 2;
			int y = i / width - height / 2;
			pixels[i] = apply(filter, pixels[i], (float) (x * x + y * y) / (width * width / 4 + height * height / 4 + 1));
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * One pixel through a filter; distance is the squared distance from the centre, 0 to about 1.
	 */
	static int apply(int filter, int pixel, float distance) {
		int a = Color.alpha(pixel), r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
		int gray = (r * 30 + g * 59 + b * 11) / 100;
		switch (filter) {
		case 1: // gray
			return Color.argb(a, gray, gray, gray);
		case 2: // sepia
			return Color.argb(a, clamp(gray + 40), clamp(gray + 20), clamp(gray - 20));
		case 3: // negative
			return Color.argb(a, 255 - r, 255 - g, 255 - b);
		case 4: // brighter
			return Color.argb(a, clamp(r + 50), clamp(g + 50), clamp(b + 50));
		case 5: // darker
			return Color.argb(a, r * 3 / 5, g * 3 / 5, b * 3 / 5);
		case 6: // more contrast
			return Color.argb(a, clamp((r - 128) * 2 + 128), clamp((g - 128) * 2 + 128), clamp((b - 128) * 2 + 128));
		case 7: // warm
			return Color.argb(a, clamp(r + 40), g, clamp(b - 40));
		case 8: // cool
			return Color.argb(a, clamp(r - 40), g, clamp(b + 40));
		case 9: // posterize
			return Color.argb(a, r / 64 * 85, g / 64 * 85, b / 64 * 85);
		case 10: // vignette
			float keep = Math.max(0f, 1f - distance * 0.8f);
			return Color.argb(a, (int) (r * keep), (int) (g * keep), (int) (b * keep));
		case 11: // black and white
			int bw = gray < 128 ? 0 : 255;
			return Color.argb(a, bw, bw, bw);
		case 12: // channels swapped
			return Color.argb(a, b, r, g);
		default:
			return pixel;
		}
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
