package com.am.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.am.photostyle.MainPhotoStyleActivity;

import java.util.ArrayList;

/**
 * The pictures of one folder; the layout is a single ImageView.
 */
public class FolderImageAdapter extends ArrayAdapter<String> {

	private int layoutId;

	public FolderImageAdapter(Context context, int layoutId, ArrayList<String> paths) {
		super(context, layoutId, paths);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast fails unless the layout's root view is an ImageView.
		ImageView view = (ImageView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false));
		MainPhotoStyleActivity.imageLoader.displayImage("file://" + getItem(position), view);
		return view;
	}

	/**
	 * Empties the list of paths, which also refreshes any attached views.
	 */
	public void release() {
		clear();
	}
}
