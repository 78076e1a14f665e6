/*
 * Builds one grid cell per OnlineFrame: a vertical LinearLayout holding an ImageView, which the
 * shared image loader fills from the frame's small URL, and a TextView with the counts. The cell
 * is built once and its parts are found again by child index, so getView depends on the image
 * staying child 0 and the text child 1.
 */
package com.am.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.model.OnlineFrame;
import com.am.photostyle.MainPhotoStyleActivity;

import java.util.List;

/**
 * A category's online frames: each thumbnail with its download and like counts.
 */
public class FrameGridAdapter extends ArrayAdapter<OnlineFrame> {

	public FrameGridAdapter(Context context, List<OnlineFrame> frames, String category) {
		super(context, 0, frames);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is taken to be a cell this adapter built earlier; only a null one
		// leads to the build below.
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			cell = new LinearLayout(getContext());
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(4, 4, 4, 4);
			// 100 dp in pixels, e.g. 150 px at density 1.5.
			int size = (int) (100 * getContext().getResources().getDisplayMetrics().density);
			cell.addView(new ImageView(getContext()), new LinearLayout.LayoutParams(size, size));
			TextView counts = new TextView(getContext());
			counts.setTextColor(Color.BLACK);
			cell.addView(counts);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		OnlineFrame frame = getItem(position);
		// The counts are the server's strings shown unchanged, e.g. "Down 12  Like 3".
		MainPhotoStyleActivity.imageLoader.displayImage(frame.getSmallUrl(), (ImageView) cell.getChildAt(0));
		((TextView) cell.getChildAt(1)).setText("Down " + frame.getDownloads() + "  Like " + frame.getLikes());
		return cell;
	}

	/**
	 * Empties the backing list; ArrayAdapter.clear also tells attached views that the data
	 * changed.
	 */
	public void release() {
		clear();
	}
}
