/*
 * Collects PopupItems, then on every show() builds fresh rows for them and wraps the rows in a
 * focusable PopupWindow dropped below the anchor. A row click reports the menu, the row's index
 * and the item's action id to the listener, then dismisses the popup unless the item is sticky.
 * Items added after show() appear only on the next show().
 */
package com.am.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of icon-and-title rows laid out in the given orientation (LinearLayout.VERTICAL or
 * HORIZONTAL) that reports which row was clicked.
 */
public class PopupActionMenu {

	public interface OnActionClickListener {
		void onActionClick(PopupActionMenu menu, int position, int actionId);
	}

	private Context context;
	private int orientation;
	private List<PopupItem> items = new ArrayList<PopupItem>();
	private OnActionClickListener listener;
	/**
	 * The window from the latest show(); dismiss() acts only on this one.
	 */
	private PopupWindow window;

	public PopupActionMenu(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
	}

	public void addItem(PopupItem item) {
		items.add(item);
	}

	public PopupItem getItem(int position) {
		return items.get(position);
	}

	public void setOnActionClickListener(OnActionClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(orientation);
		rows.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < items.size(); i++) {
			// Copied into a final so the click listener can capture each row's own index.
			final int position = i;
			final PopupItem item = items.get(i);
			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setTextColor(Color.BLACK);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(16, 16, 16, 16);
			row.setCompoundDrawablePadding(16);
			row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onActionClick(PopupActionMenu.this, position, item.getActionId());
					// Checked after the listener has run, so the listener's work is done before
					// the popup closes.
					if (!item.isSticky())
						dismiss();
				}
			});
			rows.addView(row);
		}
		// The last argument makes the popup focusable, so it takes touch and key events from the
		// activity while it is open.
		window = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is what lets outside touches and the back key dismiss the popup on
		// older platform versions.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor);
	}

	/**
	 * Does nothing before the first show().
	 */
	public void dismiss() {
		if (window != null)
			window.dismiss();
	}
}
