/*
 * Runs the home screen, whose start, about and more-apps handlers each open another screen.
 * onCreate initialises the StartApp SDK before inflating the layout, places an AdMob banner in the
 * ad area, and waits seven seconds on a timer before requesting an ad. When that ad loads, the
 * StartApp banner is hidden, so one banner stays on screen. Back presses and activity results go
 * to the exit helper, and the StartApp ad object follows the screen's resume and pause.
 */
package com.am.photostyle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hsmobile.hsexitapp.ExitHelper;
import com.hsmobile.hsexitapp.ExitListener;
import com.hsmobile.hsexitapp.MoreAppActivity;
import com.hsmobile.photostyle.R;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;

/**
 * @desc This form have 3 button - start start button, about form button, and more app button
 * 
 * */
public class BeginActivity extends BaseActivity {

	Context context;	
	AdView adView;
	LinearLayout adContainer;
	Banner startAppBanner;
	/**
	 * The banner request's delay, cancelled when the screen is destroyed.
	 */
	CountDownTimer adTimer;
	
	/**
	 * Built during field initialisation with this activity, then told of each resume and pause
	 * below.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	ExitHelper exitHelper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Init runs before setContentView, so the SDK is set up before the layout's StartApp
		// banner is inflated.
		StartAppAd.init(this, this.getString(R.string.startApp_dev),getString(R.string.startApp_App));
		
		setContentView(R.layout.activity_begin);
		
		context= this;
		
		startAppBanner = (Banner)findViewById(R.id.startAppBanner);
		//quan cao
		adContainer = (LinearLayout) this.findViewById(R.id.adViewArea);
		adView = new AdView(this);
		//chon dang quang cao
		adView.setAdSize(AdSize.BANNER);
		// add quang cao vao adMod       	
		adView.setAdUnitId(this.getString(R.string.ADMOBID));
		adContainer.addView(adView);	
		
		// The timer runs 7000 ms with 1000 ms ticks; only onFinish acts, so one ad request goes
		// out after seven seconds.
		adTimer = new CountDownTimer(7000, 1000) {

		     public void onTick(long millisUntilFinished) {
		         // not use
		     }

		     public void onFinish() {
		    	 AdRequest adr = new AdRequest.Builder()
			        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			        .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
			        .build();
			        adView.loadAd(adr); 

			    // onAdLoaded hides the StartApp banner so the AdMob banner takes its place; a
			    // failed load leaves the StartApp banner shown.
			    adView.setAdListener(new AdListener(){
					@Override
				    public void onAdLoaded() {
						startAppBanner.hideBanner();
					}
					@Override
					public void onAdFailedToLoad(int errorCode) {					
					}
					@Override
					public void onAdOpened() {						
					}
					@Override
					public void onAdLeftApplication() {						
					}
					@Override
					public void onAdClosed() {						
					}
			    });  
		     }
		}.start();		
		StartAppAd.showSlider(this);
		
		exitHelper = new ExitHelper(BeginActivity.this,false);
		exitHelper.setListener(new ExitListener() {			
			@Override
			public void onExit() {				
			}
		});	
	}
	
	@Override
	public void onResume() {
	    super.onResume();        
	    startAppAd.onResume();        
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    startAppAd.onPause();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the exit helper alone decides whether the screen closes.
		exitHelper.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) 
	{
		super.onActivityResult(requestCode, responseCode, data);
		exitHelper.onActivityResult(requestCode, responseCode);
	}
	
	@Override
	protected void onDestroy() {			
		// Cancelling keeps onFinish from loading an ad after the screen is destroyed.
		adTimer.cancel();
		exitHelper.onDestroy(BeginActivity.this);
		super.onDestroy();
	}

	/**
	 * This goes through BaseActivity.startActivity, which sets launchingActivity before the
	 * launch.
	 */
	public void start_start_onclick(View view)
	{
		Intent intent = new Intent(this, MainPhotoStyleActivity.class);
		startActivity(intent);
	}
	
	public void start_about_onclick(View view)
	{
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	
	public void start_more_onclick(View view)
	{
		Intent intent = new Intent(this, MoreAppActivity.class);
		startActivity(intent);
	}
}
