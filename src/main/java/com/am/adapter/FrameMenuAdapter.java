/*
 * Shows each category name in a TextView and highlights the row whose position equals
 * selectedPosition with a teal background and white text. Other rows get a transparent background
 * and black text. Both colours are set on every call, so a recycled view drops an old highlight.
 */
package com.am.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.am.model.FrameCategory;

import java.util.List;

/**
 * The online frame categories, the selected one marked.
 */
public class FrameMenuAdapter extends ArrayAdapter<FrameCategory> {

	/**
	 * Starts at 0, so the first category is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition;

	public FrameMenuAdapter(Context context, List<FrameCategory> categories) {
		super(context, 0, categories);
	}

	/**
	 * notifyDataSetChanged redraws the rows, so the previous selection loses its highlight at
	 * once.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
		view.setPadding(16, 24, 16, 24);
		view.setText(getItem(position).getName());
		boolean selected = position == selectedPosition;
		view.setBackgroundColor(selected ? Color.rgb(0, 137, 123) : Color.TRANSPARENT);
		view.setTextColor(selected ? Color.WHITE : Color.BLACK);
		return view;
	}
}
