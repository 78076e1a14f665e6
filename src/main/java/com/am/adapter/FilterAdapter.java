/*
 * Supplies one square ImageView per bitmap, reusing a recycled view when the list passes one back.
 * Size, padding and picture are set again on every call, so a recycled view never keeps another
 * row's picture or size.
 */
package com.am.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The filter strip: the sample picture in each filter, row 0 unfiltered.
 */
public class FilterAdapter extends ArrayAdapter<Bitmap> {

	public FilterAdapter(Context context, List<Bitmap> bitmaps) {
		super(context, 0, bitmaps);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
		// 64 dp converted to pixels: at density 2.0 the square is 128 px on a side.
		int size = (int) (64 * getContext().getResources().getDisplayMetrics().density);
		view.setLayoutParams(new AbsListView.LayoutParams(size, size));
		view.setPadding(4, 4, 4, 4);
		view.setImageBitmap(getItem(position));
		return view;
	}
}
