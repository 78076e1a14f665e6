/*
 * Wraps a horizontal LinearLayout in a HorizontalScrollView and fills it with every view the
 * adapter returns at bind time. No views are recycled, and later changes to the adapter appear
 * only after bindAdapter runs again.
 */
package com.am.listviewhorizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways and reports clicks by position.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout row;
	private AdapterView.OnItemClickListener listener;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void bindAdapter(final ListAdapter adapter) {
		// Removing the old items first keeps a second bind from appending duplicates.
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// A null convertView makes the adapter build a fresh view for each item.
			View item = adapter.getView(i, null, row);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after binding still works.
					// The AdapterView argument is null because this view is not an AdapterView.
					if (listener != null)
						listener.onItemClick(null, v, position, adapter.getItemId(position));
				}
			});
			row.addView(item);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
}
