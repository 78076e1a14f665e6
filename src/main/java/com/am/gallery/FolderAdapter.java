/*
 * Fills the given row layout with each folder's name and its cover picture, inflating a new row
 * only when no recycled view is passed in. The layout must contain views with the ids
 * item_folder_name and item_folder_image.
 */
package com.am.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.am.photostyle.MainPhotoStyleActivity;
import com.hsmobile.photostyle.R;

import java.io.File;
import java.util.List;

/**
 * The picture folders: each folder's newest picture and its name.
 */
public class FolderAdapter extends ArrayAdapter<ImageFolder> {

	private int layoutId;

	public FolderAdapter(Context context, int layoutId, List<ImageFolder> folders) {
		super(context, layoutId, folders);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		// The label is the last path segment, so /sdcard/DCIM/Camera shows as Camera.
		ImageFolder folder = getItem(position);
		((TextView) view.findViewById(R.id.item_folder_name)).setText(new File(folder.getPath()).getName());
		MainPhotoStyleActivity.imageLoader.displayImage("file://" + folder.getCoverPath(), (ImageView) view.findViewById(R.id.item_folder_image));
		return view;
	}

	/**
	 * Empties the folder list, which also refreshes any attached views.
	 */
	public void release() {
		clear();
	}
}
