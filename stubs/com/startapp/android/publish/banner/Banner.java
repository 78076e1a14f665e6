// Stand-in for the StartApp banner (ads are not rebuilt): a plain labelled box.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Banner extends TextView {

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad: StartApp banner");
		setHeight((int) (50 * getResources().getDisplayMetrics().density));
	}

	public void hideBanner() {
		setVisibility(View.GONE);
	}
}
