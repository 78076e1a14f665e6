/*
 * Drives the editor's photo paths: choosing or adding a gallery picture, taking a camera picture,
 * cropping and filtering it into a layer, and moving, zooming and deleting with touch events.
 * Every picture is a single-colour PNG, so each step is checked by reading one pixel of the photo,
 * the crop preview or the drawn layer view. touch and pinch build MotionEvents at the current
 * uptime and dispatch them to the view that holds the touch area.
 */
package com.am.photostyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.am.listviewhorizontal.HorizontalListView;
import com.customview.PhotoSortrView;
import com.hsmobile.photostyle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class EditorPhotoTest extends AppTest {

	@Test
	public void galleryChoosesThePhotoOrAddsOneToCrop() throws Exception {
		String trip = picture("Pictures/trip/a.png", Color.RED, 300, 200).getPath();
		String home = picture("Pictures/home/b.png", Color.BLUE, 300, 200).getPath();
		// Registers both paths with MediaRows before the editor starts. The folder grid below is
		// expected to show their two folders.
		MediaRows.register(trip, home);
		final MainPhotoStyleActivity editor = startEditor();
		pickPopupRow(editor, "Gallery", "Choose photo");
		assertEquals(View.VISIBLE, editor.findViewById(R.id.main_view_add_viewChooseImage).getVisibility());
		final GridView folders = (GridView) editor.findViewById(R.id.view_sdcard_gr_folder);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return folders.getAdapter().getCount() == 2;
			}
		});
		// the newest folder first
		folders.performItemClick(null, 1, 0);
		GridView images = (GridView) editor.findViewById(R.id.view_sdcard_gr_image);
		assertEquals(View.VISIBLE, images.getVisibility());
		// The image grid's items are file paths, and the trip folder's only picture comes first.
		assertEquals(trip, images.getAdapter().getItem(0));
		images.performItemClick(null, 0, 0);
		idle();
		// Choose photo replaces the main photo, read here at pixel (5, 5).
		assertEquals(Color.RED, photoPixel(editor));
		assertEquals(View.GONE, editor.findViewById(R.id.main_view_add_viewChooseImage).getVisibility());

		pickPopupRow(editor, "Gallery", "Add photo");
		// Add photo leads to the crop panel instead. Folder 0 is home, so the blue picture becomes
		// the crop source.
		folders.performItemClick(null, 0, 0);
		images.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.main_view_add_viewCropImage).getVisibility());
		assertEquals(Color.BLUE, editor.cropSourceBitmap.getPixel(1, 1));
	}

	@Test
	public void cameraPhotoBecomesThePhoto() throws Exception {
		MainPhotoStyleActivity editor = startEditor();
		takePhoto(editor, "Capture Photo", Color.GREEN);
		assertEquals(Color.GREEN, photoPixel(editor));
		// Capture Photo sets the photo directly and does not open the crop panel.
		assertEquals(View.GONE, editor.findViewById(R.id.main_view_add_viewCropImage).getVisibility());
	}

	@Test
	public void cropFilterAndDoneAddALayer() throws Exception {
		final MainPhotoStyleActivity editor = startEditor();
		// The colour rgb(200, 100, 50) lets a filter's effect show in the numbers.
		takePhoto(editor, "Add capture photo", Color.rgb(200, 100, 50));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.main_view_add_viewCropImage).getVisibility());
		// The filter tiles are the children of the horizontal list's first child. After Crop there
		// are 13 of them.
		ViewGroup strip = (ViewGroup) ((HorizontalListView) editor.findViewById(R.id.view_crop_lvh_filter)).getChildAt(0);
		// a filter before Crop filters the whole camera picture and closes its dialog
		strip.getChildAt(3).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// Tile 3 gives each channel as 255 minus its value: 255-200=55, 255-100=155, 255-50=205.
		assertEquals(Color.rgb(55, 155, 205), editor.cropPreviewBitmap.getPixel(150, 150));
		click(editor, "Crop");
		assertNotNull(editor.cropPreviewBitmap);
		// a square crop (to a pixel) scaled to 300 px, inside an 8 px white border
		assertEquals(316, Math.max(editor.cropPreviewBitmap.getWidth(), editor.cropPreviewBitmap.getHeight()));
		assertEquals(316, editor.cropPreviewBitmap.getHeight(), 1);
		// Pixel (2, 2) lies inside the 8 px white border.
		assertEquals(Color.WHITE, editor.cropPreviewBitmap.getPixel(2, 2));

		assertEquals(13, strip.getChildCount());
		strip.getChildAt(3).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The filter is applied to the cropped preview in the background, so this waits
				// for the inverted colour.
				return editor.cropPreviewBitmap.getPixel(150, 150) == Color.rgb(55, 155, 205);
			}
		});
		// the first tile undoes the filter, so Done adds the plain crop
		strip.getChildAt(0).performClick();

		click(editor, "Done");
		// The layer has the unfiltered colour because the first tile was the last one clicked.
		assertEquals(Color.rgb(200, 100, 50), layerPixel(editor));
		assertEquals(View.GONE, editor.findViewById(R.id.main_view_add_viewCropImage).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.main_view_add_viewChooseImage).getVisibility());

		// a new picture, Done without Crop: that picture is added, not the last crop again
		takePhoto(editor, "Add capture photo", Color.CYAN);
		click(editor, "Done");
		// Done without Crop adds the newest camera picture.
		assertEquals(Color.CYAN, layerPixel(editor));
	}

	/** The layers' pixel in the middle of the photo area, where a new layer goes. */
	static int layerPixel(MainPhotoStyleActivity editor) {
		// Draws the whole layer view into a bitmap of the same size and reads its centre pixel.
		View layers = editor.findViewById(R.id.main_photoView);
		Bitmap drawn = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
		layers.draw(new Canvas(drawn));
		return drawn.getPixel(layers.getWidth() / 2, layers.getHeight() / 2);
	}

	@Test
	public void fingersMoveZoomThePhotoAndMoveOrDeleteALayer() throws Exception {
		MainPhotoStyleActivity editor = startEditor();
		takePhoto(editor, "Capture Photo", Color.GREEN);
		// Touches go to the parent of the frametestTouch view, which holds both the photo and the
		// layers.
		ViewGroup area = (ViewGroup) editor.findViewById(R.id.frametestTouch).getParent();
		ImageView photo = (ImageView) editor.findViewById(R.id.imageview);

		touch(area, MotionEvent.ACTION_DOWN, 10, 10);
		touch(area, MotionEvent.ACTION_MOVE, 40, 60);
		touch(area, MotionEvent.ACTION_UP, 40, 60);
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		// A one-finger drag from (10, 10) to (40, 60) moves the photo by (30, 50).
		assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(50f, values[Matrix.MTRANS_Y], 0.01f);

		touch(area, MotionEvent.ACTION_DOWN, 50, 50);
		// The second finger goes down at x 150 and the first is at 50, a span of 100. Moving it to
		// 250 gives a span of 200, so the scale becomes 2.
		pinch(area, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150);
		pinch(area, MotionEvent.ACTION_MOVE, 250);
		photo.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);

		// a layer in the middle: a finger on it moves the layer, not the photo
		takePhoto(editor, "Add capture photo", Color.BLUE);
		click(editor, "Crop");
		click(editor, "Done");
		View layers = editor.findViewById(R.id.main_photoView);
		float x = layers.getWidth() / 2, y = layers.getHeight() / 2;
		// Before the drag, the point 80 px right of the centre is off the layer.
		assertFalse(PhotoSortrView.isTouchingImage(x + 80, y));
		touch(area, MotionEvent.ACTION_DOWN, x, y);
		touch(area, MotionEvent.ACTION_MOVE, x + 80, y);
		touch(area, MotionEvent.ACTION_UP, x + 80, y);
		// After the drag the layer sits 80 px further right, so x + 120 is on it and x - 60 is
		// not.
		assertTrue(PhotoSortrView.isTouchingImage(x + 80 + 40, y));
		assertFalse(PhotoSortrView.isTouchingImage(x - 60, y));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.mainViewFDeleteText).getVisibility());

		// The delete button removes the touched layer and hides the delete bar.
		editor.findViewById(R.id.main_ibt_deleteText).performClick();
		assertFalse(PhotoSortrView.isTouchingImage(x + 80, y));
		assertEquals(View.GONE, editor.findViewById(R.id.mainViewFDeleteText).getVisibility());
	}

	static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, and the meta state is 0.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Two fingers on a line at y 50, the first at x 50 and the second at x. */
	static void pinch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Pointer ids 0 and 1, so a pointer-down with index 1 names the second finger.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		ids[0].id = 0;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 50;
		at[0].y = 50;
		at[1].x = x;
		at[1].y = 50;
		// Two pointers, no meta or button state, precision 1 on both axes, and device, edge flags,
		// source and flags all 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
