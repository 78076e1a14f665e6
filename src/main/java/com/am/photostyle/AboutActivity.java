/*
 * Shows the about screen with an AdMob banner. The layout is inflated first so the ad container
 * can be found, then a banner ad view is built, added to that container and asked to load, and a
 * StartApp slider is shown last.
 */
package com.am.photostyle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hsmobile.photostyle.R;
import com.startapp.android.publish.StartAppAd;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        //quan cao
        LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.adViewArea);
        AdView adView = new AdView(this);
        //chon dang quang cao
        adView.setAdSize(AdSize.BANNER);
        // add quang cao vao adMod       	
        adView.setAdUnitId(this.getString(R.string.ADMOBID));
        // The ad view gets its size and unit id before it is added and before the single load
        // request at the end of onCreate.
        adContainer.addView(adView);		

        // request code quang cao
        AdRequest adr = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
        .build();
        adView.loadAd(adr);
        
        StartAppAd.showSlider(this);
    }

}
