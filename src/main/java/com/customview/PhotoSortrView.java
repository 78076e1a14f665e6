/*
 * Keeps a stack of bitmap layers, each with a Matrix mapping bitmap pixels to view coordinates,
 * and draws them in list order so the last is on top. Touching a layer brings it to the front,
 * selects it and shows the activity's delete flipper; one finger drags it and a second finger
 * scales and rotates it. Each move rebuilds the matrix from a snapshot taken when the gesture or
 * its finger set began, so rounding does not build up, and a new snapshot is taken whenever
 * fingers are added or lifted. A static weak reference lets other code hit-test the most recently
 * created view.
 */
package com.customview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.am.photostyle.MainPhotoStyleActivity;

/**
 * Transparent view holding bitmap layers that can be dragged, pinch-scaled and
 * rotated with fingers.
 */
public class PhotoSortrView extends View {

	/**
	 * Weak, so the static field does not keep a discarded view and its bitmaps alive; each new
	 * instance replaces it.
	 */
	private static WeakReference<PhotoSortrView> lastInstance;

	private static class Layer {
		final Bitmap bitmap;
		final Matrix matrix = new Matrix();

		Layer(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * Maps the touch back into bitmap coordinates with the inverse matrix, so scaled and
		 * rotated layers are hit-tested exactly; a 100x50 bitmap drawn at twice its size checks
		 * the point against 0..100 by 0..50 once the scale is undone. A matrix that cannot be
		 * inverted, such as one with zero scale, counts as a miss.
		 */
		boolean contains(float x, float y) {
			Matrix inverse = new Matrix();
			if (!matrix.invert(inverse)) {
				return false;
			}
			float[] pt = { x, y };
			inverse.mapPoints(pt);
			return pt[0] >= 0 && pt[1] >= 0
					&& pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
		}
	}

	/**
	 * Draw order: index 0 at the bottom, the last layer on top.
	 */
	private final List<Layer> layers = new ArrayList<Layer>();
	/**
	 * Outlined in onDraw and kept after the fingers lift, while held is set only during a gesture.
	 */
	private Layer selected;

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// Gesture state
	private Layer held;
	/**
	 * The held layer's matrix at the start of the current gesture phase; move() always starts from
	 * it.
	 */
	private final Matrix startMatrix = new Matrix();
	private boolean pinching;
	private int firstId = -1;
	private int secondId = -1;
	private float startX, startY;
	private float startDist, startAngle;

	public PhotoSortrView(Context context) {
		super(context);
		init();
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2f);
		outlinePaint.setColor(Color.WHITE);
		lastInstance = new WeakReference<PhotoSortrView>(this);
	}

	/**
	 * Scales the bitmap by scale and centres it in the view, or puts it at the top-left corner
	 * before the view has a size. A 200x100 bitmap at 0.5 in a 400x400 view becomes 100x50 with
	 * its corner at (150, 175).
	 */
	public void addImage(Context context, Bitmap bitmap, double scale) {
		if (bitmap == null) {
			return;
		}
		Layer layer = new Layer(bitmap);
		float s = (float) scale;
		float w = bitmap.getWidth() * s;
		float h = bitmap.getHeight() * s;
		float cx = getWidth() > 0 ? getWidth() / 2f : w / 2f;
		float cy = getHeight() > 0 ? getHeight() / 2f : h / 2f;
		layer.matrix.setScale(s, s);
		layer.matrix.postTranslate(cx - w / 2f, cy - h / 2f);
		layers.add(layer);
		selected = layer;
		invalidate();
	}

	/**
	 * Ends the gesture if the removed layer is the one held, so later moves cannot act on a layer
	 * that is gone.
	 */
	public void removeSelected() {
		if (selected != null) {
			layers.remove(selected);
			if (held == selected) {
				endGesture();
			}
			selected = null;
		}
		setDeleteFlipperVisibility(View.GONE);
		invalidate();
	}

	public void release() {
		layers.clear();
		selected = null;
		endGesture();
		invalidate();
	}

	/**
	 * Tests the coordinates against the last-created view, in that view's own coordinates; returns
	 * false once that view has been collected.
	 */
	public static boolean isTouchingImage(float x, float y) {
		PhotoSortrView view = lastInstance == null ? null : lastInstance.get();
		return view != null && view.layerAt(x, y) != null;
	}

	private Layer layerAt(float x, float y) {
		// Searches from the top down, so where layers overlap the topmost one wins.
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i).contains(x, y)) {
				return layers.get(i);
			}
		}
		return null;
	}

	private static void setDeleteFlipperVisibility(int visibility) {
		ViewFlipper flipper = MainPhotoStyleActivity.deleteTextFlipper;
		if (flipper != null) {
			flipper.setVisibility(visibility);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			Layer layer = layerAt(event.getX(), event.getY());
			// Returning false for a miss lets the touch go to the views below, and this view gets
			// no more events for that gesture.
			if (layer == null) {
				return false;
			}
			// Removing and re-adding moves the touched layer to the end of the list, where it is
			// drawn last and hit-tested first.
			layers.remove(layer);
			layers.add(layer);
			selected = layer;
			held = layer;
			setDeleteFlipperVisibility(View.VISIBLE);
			startDrag(event.getPointerId(0), event.getX(), event.getY());
			invalidate();
			return true;
		}
		case MotionEvent.ACTION_POINTER_DOWN:
			// A third finger during a pinch is ignored.
			if (held != null && !pinching) {
				int idx = event.getActionIndex();
				int first = event.findPointerIndex(firstId);
				// The first finger is found by the id saved at drag start; if it is gone or is the
				// new finger, the other of indices 0 and 1 is used, so a new finger at index 0
				// pairs with index 1.
				if (first < 0 || first == idx) {
					first = idx == 0 ? 1 : 0;
				}
				startPinch(event, first, idx);
			}
			// Returning true while a layer is held keeps the rest of the gesture coming to this
			// view.
			return held != null;
		case MotionEvent.ACTION_MOVE:
			if (held != null) {
				move(event);
			}
			return held != null;
		case MotionEvent.ACTION_POINTER_UP:
			if (held != null) {
				pointerUp(event);
			}
			return held != null;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			boolean wasHeld = held != null;
			endGesture();
			return wasHeld;
		}
		default:
			return held != null;
		}
	}

	private void startDrag(int pointerId, float x, float y) {
		pinching = false;
		firstId = pointerId;
		secondId = -1;
		startX = x;
		startY = y;
		startMatrix.set(held.matrix);
	}

	/**
	 * Records the distance, angle and midpoint of the two fingers; with fingers at (0,0) and
	 * (100,0) these are 100, 0 degrees and (50,0).
	 */
	private void startPinch(MotionEvent event, int i1, int i2) {
		pinching = true;
		firstId = event.getPointerId(i1);
		secondId = event.getPointerId(i2);
		float dx = event.getX(i2) - event.getX(i1);
		float dy = event.getY(i2) - event.getY(i1);
		startDist = (float) Math.hypot(dx, dy);
		startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
		startX = (event.getX(i1) + event.getX(i2)) / 2f;
		startY = (event.getY(i1) + event.getY(i2)) / 2f;
		startMatrix.set(held.matrix);
	}

	private void move(MotionEvent event) {
		// Indices are looked up by id on each move because they shift as other fingers go down or
		// up.
		int i1 = event.findPointerIndex(firstId);
		if (i1 < 0) {
			return;
		}
		Matrix m = held.matrix;
		// Starting from the snapshot applies the whole change since the phase began, not a
		// step-by-step increment.
		m.set(startMatrix);
		if (pinching) {
			int i2 = event.findPointerIndex(secondId);
			if (i2 < 0) {
				return;
			}
			float dx = event.getX(i2) - event.getX(i1);
			float dy = event.getY(i2) - event.getY(i1);
			float dist = (float) Math.hypot(dx, dy);
			float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
			float midX = (event.getX(i1) + event.getX(i2)) / 2f;
			float midY = (event.getY(i1) + event.getY(i2)) / 2f;
			// Two fingers on one spot give a zero distance; the scale is then skipped to avoid a
			// zero or infinite factor, while rotation and translation still apply.
			if (startDist > 0f && dist > 0f) {
				float s = dist / startDist;
				// Scale and rotation pivot on the starting midpoint, then the layer moves by how
				// far the midpoint moved; fingers going from (0,0),(100,0) to (0,0),(0,200) give
				// scale 2, 90 degrees, and a shift of (-50,100).
				m.postScale(s, s, startX, startY);
			}
			m.postRotate(angle - startAngle, startX, startY);
			m.postTranslate(midX - startX, midY - startY);
		} else {
			// A drag moves the layer by the first finger's offset from where it went down.
			m.postTranslate(event.getX(i1) - startX, event.getY(i1) - startY);
		}
		invalidate();
	}

	private void pointerUp(MotionEvent event) {
		// The lifting finger still appears in this event, so it is skipped when collecting the
		// fingers that remain.
		int upIdx = event.getActionIndex();
		// Collect the pointers still down, then re-anchor so nothing jumps.
		int a = -1;
		int b = -1;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == upIdx) {
				continue;
			}
			if (a < 0) {
				a = i;
			} else if (b < 0) {
				b = i;
			}
		}
		// No fingers left ends the gesture, two or more start a new pinch between the first two,
		// one restarts a drag from its current spot; each restart snapshots the matrix, so the
		// layer stays where it is.
		if (a < 0) {
			endGesture();
		} else if (b >= 0) {
			startPinch(event, a, b);
		} else {
			startDrag(event.getPointerId(a), event.getX(a), event.getY(a));
		}
	}

	/**
	 * Leaves selected unchanged, so the outline stays after the fingers lift.
	 */
	private void endGesture() {
		held = null;
		pinching = false;
		firstId = -1;
		secondId = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Layer layer : layers) {
			// The paint's bitmap filtering smooths layers drawn scaled or rotated.
			canvas.drawBitmap(layer.bitmap, layer.matrix, bitmapPaint);
		}
		// The outline maps the bitmap's four corners through the layer's matrix, so it follows the
		// layer's scale and rotation.
		if (selected != null && layers.contains(selected)) {
			float w = selected.bitmap.getWidth();
			float h = selected.bitmap.getHeight();
			float[] pts = { 0, 0, w, 0, w, h, 0, h };
			selected.matrix.mapPoints(pts);
			Path path = new Path();
			path.moveTo(pts[0], pts[1]);
			path.lineTo(pts[2], pts[3]);
			path.lineTo(pts[4], pts[5]);
			path.lineTo(pts[6], pts[7]);
			path.close();
			canvas.drawPath(path, outlinePaint);
		}
	}
}
