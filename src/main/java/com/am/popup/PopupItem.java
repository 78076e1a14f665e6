package com.am.popup;

import android.graphics.drawable.Drawable;

/**
 * One row of a PopupActionMenu. A sticky item leaves the popup open after its click.
 */
public class PopupItem {

	private int actionId;
	private String title;
	private Drawable icon;
	private boolean sticky;

	public PopupItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}
