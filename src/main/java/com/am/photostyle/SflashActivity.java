/*
 * Works as the splash screen. It asks for storage read and write permission, then prepareFrames
 * writes the frame folder paths into FrameStorage's static fields and checks the small and large
 * frame folders. If both already hold more than ten files, or the device is offline or low on
 * storage, SplashLoadTask shows a loading dialog for two seconds and opens BeginActivity.
 * Otherwise twenty small and twenty large frame downloads start as AsyncTasks. Each finished large
 * download raises a counter shown on screen, and the twentieth opens BeginActivity and closes this
 * screen.
 */
package com.am.photostyle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.am.service.FrameUrls;
import com.am.dialog.LoadingDialog;
import com.am.util.FrameStorage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hsmobile.photostyle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @descr: This activity checks for frames on sdcard existence. If not exist, it will download
 * frame: last frame and thumbnail frames before open this application
 * */

public class SflashActivity extends BaseActivity {
	/**
	 * This dialog is kept apart from BaseActivity's loadingDialog, so dismissLoadingDialog in
	 * onPause does not close it; SplashLoadTask dismisses it itself.
	 */
	LoadingDialog loadingDialog2;
		
	Context context;
	RelativeLayout downloadingLayout;
	TextView countTextView;
	int screenWidth;
	int screenHeight;
	
	String largeFrameFolder	= "";
	String smallFrameFolder	= "";
	String largeFrameUrl	= "";
	String smallFrameUrl	= "";
	
	/**
	 * Counts finished large downloads only, whether they succeeded or not; reaching 20 leaves the
	 * splash.
	 */
	int downloadedCount		= 0;
	String frameIndex;
	
	String frameRootFolder;
	
	String loadingMessage 	= "";
	/**
	 * Either downloader sets this to the last file whose byte count matched the Content-Length, or
	 * to null after an IO error.
	 */
	String lastFramePath	= Environment.getExternalStorageDirectory().getAbsolutePath();
	String currentFrameName = "";
	
	/**
	 * Limits the download error toast to one for the life of this screen.
	 */
	Boolean errorShown = false;
	
	AdView adView;
	LinearLayout adContainer;
	
	/**
	 * Never cleared once set, so every back press after the first finishes the screen.
	 */
	Boolean exitPressed = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth		= display.getWidth();
		screenHeight	= display.getHeight();	
		
		setContentView(R.layout.activity_sflash);
		
		largeFrameUrl = FrameUrls.largeFrameUrl;
		smallFrameUrl = FrameUrls.smallFrameUrl;
		
		//quan cao
		adContainer = (LinearLayout) this.findViewById(R.id.adViewArea);
		adView = new AdView(this);
		//chon dang quang cao
		adView.setAdSize(AdSize.BANNER);
		// add quang cao vao adMod
		adView.setAdUnitId(this.getString(R.string.ADMOBID));
		adContainer.addView(adView);
		
		// request code quang cao
		AdRequest adr = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
							.build();
		adView.loadAd(adr);

		// end request			
		context				= this;
		countTextView 		= (TextView)findViewById(R.id.begin_textview_countDow);
		countTextView.setText("0");
		downloadingLayout 	= (RelativeLayout)findViewById(R.id.begin_ll_dowloading);
		
		//hide the downloading layout when offline
		if (!FrameStorage.isOnline(context))
			downloadingLayout.setVisibility(View.GONE);
		// Frames are prepared only along the permission path: at once if both permissions are
		// granted, or after the system dialog answers.
		requestStoragePermission();
	}
	
	@Override
	public void onBackPressed() {
		if(!exitPressed)
		{
			showToast("Press again to exit");
			exitPressed = true;
		}
		else
		{			
			finish();
		}
	}
	
	public void requestStoragePermission()
	{
		try{
			// Both read and write must be granted. If either is missing, both are requested
			// together under code 21212, which onRequestPermissionsResult matches.
			if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
			{
				prepareFrames();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},21212);
			}
		}catch(Exception e)
		{

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults){
		boolean permissionGranted = false;
		switch (requestCode){
			case 21212:
				try{
					// A null or empty result leaves permissionGranted false, and any single denied
					// entry makes the whole result a denial.
					if (permissions != null && permissions.length > 0)
					{
						permissionGranted = true;
						for(int i =0; i < permissions.length; i++)
						{
							if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
								permissionGranted = false;
								break;
							}
						}
					}
					// A denied request is asked again only while the system still shows it; after
					// "don't ask again" the splash goes on without the frames.
					if (permissionGranted)
						prepareFrames();
					else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]))
						requestStoragePermission();
					else
						prepareFrames();
					break;
				}catch(Exception e)
				{
					// If reading the result throws, for example when the permissions array has
					// fewer than two entries, the request is made again.
					requestStoragePermission();
				}
		}
	}
	
	public void prepareFrames()
	{
        // The paths are stored in FrameStorage's static fields and stay there for the rest of the
        // process. Each ends with a slash, so file names can be appended directly.
        FrameStorage.rootFolder	= Environment.getExternalStorageDirectory().toString() + "/" + this.getString(R.string.FolderSDcardRoot) + "/";
        FrameStorage.largeSdFolder	= FrameStorage.rootFolder + this.getString(R.string.FolderFrameSDLarge) + "/";
        FrameStorage.smallSdFolder	= FrameStorage.rootFolder + this.getString(R.string.FolderFrameSDSmall) + "/";
        FrameStorage.largeHdFolder	= FrameStorage.rootFolder + this.getString(R.string.FolderFrameHDLarge) + "/";
        FrameStorage.demoHdFolder	= FrameStorage.rootFolder + this.getString(R.string.FolderFrameHDDemo) + "/";
        FrameStorage.saveFolder		= FrameStorage.rootFolder + this.getString(R.string.FolderSaveFrame) + "/";
		
		try {
			frameRootFolder	= FrameStorage.rootFolder;
			largeFrameFolder	= FrameStorage.largeSdFolder;
			smallFrameFolder	= FrameStorage.smallSdFolder;

			// mkdirs failures are ignored; listFiles then returns null and the folder counts as
			// empty.
			File largeFrameDir	= new File(largeFrameFolder);
			if(!largeFrameDir.exists())
				largeFrameDir.mkdirs();

			File smallFrameDir	= new File(smallFrameFolder);
			if(!smallFrameDir.exists())
				smallFrameDir.mkdirs();
		}
		catch(Exception e) {}
		
		
		// listFiles returns null if a folder cannot be listed, which counts as no frames.
		File[] listSmallFrames = new File(smallFrameFolder).listFiles();
		File[] listLargeFrames	= new File(largeFrameFolder).listFiles();
		
		try{
			//if frame exists
			if (listSmallFrames != null && listLargeFrames != null && listSmallFrames.length > 10 && listLargeFrames.length > 10)
			{
				loadingMessage = "Loading frames...";
				//load splash screen and go
				new SplashLoadTask().execute(new Void[]{});
			}
			//if frame doesn't exists, download first and then load splash and go
			else
			{
				//check network connection
				if(FrameStorage.isOnline(context))
				{
					if(FrameStorage.hasEnoughStorage())
					{
						downloadingLayout.setVisibility(View.VISIBLE);
						// Indices 1 to 20 give the names f1 to f20, and each index starts one
						// small and one large task.
						for(int i = 1; i < 21; i ++)		
						{
							new SmallFrameDownloader().execute(smallFrameUrl, ""+i, smallFrameFolder);
							new LargeFrameDownloader().execute(largeFrameUrl, ""+i, largeFrameFolder);
						}
					}
					else
					{
						downloadingLayout.setVisibility(View.GONE);
						// Low storage leads to the same timed splash as offline, with a different
						// toast.
						showLongToast("Storage of sdcard is very low, you can't download frame, you can use frames HD Online");
						
						loadingMessage = "Please wait...";
						new SplashLoadTask().execute(new Void[]{});
					}
				}
				else
				{
					downloadingLayout.setVisibility(View.GONE);
					showLongToast("Can't download frames, please check your internet");
					
					loadingMessage = "Please wait...";
					new SplashLoadTask().execute(new Void[]{});
				}
			}
		}
		catch(Exception e){}		
	}
	
	/**
	 * 	================= SMALL FRAME DOWNLOADER =================
	 */
	private class SmallFrameDownloader extends AsyncTask<String, Integer, Void>{
		
		String url		= "";
		String targetDir= "";
		Boolean success	= false;
		String frameName;
		
		@Override
		protected Void doInBackground(String... params) {
			// Index i becomes the name f<i>, and the URL appends .png; index 3 fetches
			// <base>f3.png into a file named f3 with no extension.
			frameName	= "f" + params[1];
			currentFrameName = "f" + params[1];
			
			String frameUrl	= params[0];
			targetDir		= params[2];
			url				= frameUrl+frameName+".png";
			
			try {
		        URL urlCon = new URL(url);        
		        HttpURLConnection connection = (HttpURLConnection)urlCon.openConnection();
		        connection.setRequestMethod("GET");
		        connection.setDoOutput(false);
		        connection.connect();
		        
		        File newFile = new File(targetDir, currentFrameName);
		        if(newFile.createNewFile())
		        	newFile.createNewFile();
		        
		        FileOutputStream f = new FileOutputStream(newFile);
		        
		        InputStream in = connection.getInputStream();
		        // getContentLength gives -1 when the server sends no length, so the size check
		        // below then fails and lastFramePath keeps its earlier value.
		        int totalSize = connection.getContentLength();
		        int downloadSize = 0;
		        
		        byte[] buffer = new byte[1024];
		        int bufferLength = 0;
		        
		        // read returns -1 at end of stream, so the loop copies 1024-byte chunks until
		        // then.
		        while((bufferLength = in.read(buffer)) > 0){
		        	f.write(buffer, 0, bufferLength);
		            downloadSize += bufferLength;
		        }
		        f.close();
		        in.close();
		        connection.disconnect();
		        if(downloadSize == totalSize)
			        lastFramePath = newFile.getPath();
		        // success is set even when the sizes differ; only a thrown exception marks a
		        // failure.
		        success = true;
			}
			catch(MalformedURLException mue){
				// A malformed URL fails before any file is created, so nothing is deleted here.
				mue.printStackTrace();
				success = false;
			}
			catch(IOException ioe){
				// No empty or partial file is kept to pass for a frame next time.
				new File(targetDir, frameName).delete();
				lastFramePath = null;
				success = false;
				ioe.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);			
			
			// scan file into memory
			String [] file			= new String[]{smallFrameFolder + frameName};
			String [] fileTypes		= new String[]{"image/*"};
			MediaScannerConnection.scanFile(SflashActivity.this, file, fileTypes, null);
		}
		
	}

	/**
	 * 	================= LARGE FRAME DOWNLOADER =================
	 */
	private class LargeFrameDownloader extends AsyncTask<String, Integer, Void>{
		
		String url		= "";
		String targetDir= "";
		Boolean success	= false;
		String frameName= "";
		
		@Override
		protected Void doInBackground(String... params) {
			frameName	= "f" + params[1];
			currentFrameName = "f" + params[1];
			// frameIndex is an activity field, so it holds whichever large task set it last.
			frameIndex	= params[1];
			
			String frameUrl	= params[0];
			targetDir		= params[2];
			url				= frameUrl+frameName+".png";
			
			try {
		        URL urlCon = new URL(url);        
		        HttpURLConnection connection = (HttpURLConnection)urlCon.openConnection();
		        connection.setRequestMethod("GET");
		        connection.setDoOutput(false);
		        connection.connect();
		        
		        File newFile = new File(targetDir, currentFrameName);
		        if(newFile.createNewFile())
		        	newFile.createNewFile();
		        
		        FileOutputStream f = new FileOutputStream(newFile);
		        
		        InputStream in = connection.getInputStream();
		        int totalSize = connection.getContentLength();
		        int downloadSize = 0;
		        
		        byte[] buffer = new byte[1024];
		        int bufferLength = 0;
		        
		        while((bufferLength = in.read(buffer)) > 0){
		        	f.write(buffer, 0, bufferLength);
		            downloadSize += bufferLength;
		        }
		        f.close();
		        in.close();
		        connection.disconnect();
		        if(downloadSize == totalSize)
			        lastFramePath = newFile.getPath();
		        success = true;
			}
			catch(MalformedURLException mue){
				mue.printStackTrace();
				success = false;
			}
			catch(IOException ioe){
				// No empty or partial file is kept to pass for a frame next time.
				new File(targetDir, frameName).delete();
				lastFramePath = null;
				success = false;
				ioe.printStackTrace();
			}
			
			return null;
		}
				
		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			
			// Incremented for every finished large task, successful or not, so twenty finished
			// tasks end the splash even if some downloads failed.
			downloadedCount ++;
			
			// update downloading layout
			countTextView.setText(""+downloadedCount);
			
			// scan file into memory
			String [] file			= new String[]{largeFrameFolder + frameName};
			String [] fileTypes		= new String[]{"image/*"};
			MediaScannerConnection.scanFile(SflashActivity.this, file, fileTypes, null);
			
			// when download complete, go to BeginActivity
			if(downloadedCount == 20)
			{
				showToast("Download complete frames sd");
				downloadingLayout.setVisibility(View.GONE);
				downloadingLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
				
				Intent intent = new Intent(SflashActivity.this, BeginActivity.class);
				startActivity(intent);
				SflashActivity.this.finish();
			}
			
			// This check still runs after finish() is called above; the error toast appears at
			// most once.
			if(!success && !errorShown)
			{
				showToast("Error download frames SD");
				errorShown = true;
			}
			
			try
			{
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
				{
					// Below Gingerbread, the main thread pauses 550 ms after each finished large
					// task.
					Thread.sleep(550);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * The two-second sleep runs off the main thread so the dialog stays live while the splash
	 * holds; onPostExecute then closes the dialog and leaves for BeginActivity.
	 */
	class SplashLoadTask extends AsyncTask<Void, Integer, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// loadingMessage is read here before the background work starts, so callers set it
			// before execute, as prepareFrames does.
			loadingDialog2 = new LoadingDialog(SflashActivity.this.context, loadingMessage);
			// The dialog cannot be cancelled, so the splash cannot be dismissed until the task
			// ends.
			loadingDialog2.setCancelable(false);
			loadingDialog2.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{			
			try
			{
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			super.onPostExecute(unused);

			loadingDialog2.dismiss();
			Intent intent = new Intent(SflashActivity.this, BeginActivity.class);
			startActivity(intent);
			SflashActivity.this.finish();
		}		
	}
}
