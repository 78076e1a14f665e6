/*
 * Shows the picture at FrameStorage.lastSavedPath and offers to send it. Both steps read the
 * static path when they run, so it must be set before this screen opens.
 */
package com.am.photostyle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.am.util.FrameStorage;
import com.hsmobile.photostyle.R;

import java.io.File;

/**
 * Shows the picture the editor just saved and shares it.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		ImageView image = (ImageView) findViewById(R.id.share_image);
		// The file is decoded at full size in one call, with no sampling.
		image.setImageBitmap(BitmapFactory.decodeFile(FrameStorage.lastSavedPath));
	}

	/**
	 * Sends the file as a JPEG stream URI through the system chooser, so the user picks the
	 * receiving app.
	 */
	public void share_onclick(View v) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/jpeg");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FrameStorage.lastSavedPath)));
		startActivity(Intent.createChooser(send, "Share"));
	}
}
