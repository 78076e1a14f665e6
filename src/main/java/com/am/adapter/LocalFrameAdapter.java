/*
 * Shows each LocalFrame as a full-width ImageView 80 dp tall. A frame with an image path loads
 * that file through the shared image loader. A frame without one shows its drawable, which is how
 * the "more" tile appears.
 */
package com.am.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.am.model.LocalFrame;
import com.am.photostyle.MainPhotoStyleActivity;

import java.util.List;

/**
 * The frames on the SD card by their small images, and the "more" tile last.
 */
public class LocalFrameAdapter extends ArrayAdapter<LocalFrame> {

	public LocalFrameAdapter(Context context, List<LocalFrame> frames) {
		super(context, 0, frames);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
		int size = (int) (80 * getContext().getResources().getDisplayMetrics().density);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		view.setPadding(4, 4, 4, 4);
		LocalFrame frame = getItem(position);
		// A recycled view may still have a file load pending, and cancelling it keeps that late
		// load from replacing the drawable.
		if (frame.getImagePath() == null) {
			MainPhotoStyleActivity.imageLoader.cancelDisplayTask(view);
			view.setImageResource(frame.getDrawableId());
		} else {
			MainPhotoStyleActivity.imageLoader.displayImage("file://" + frame.getImagePath(), view);
		}
		return view;
	}
}
