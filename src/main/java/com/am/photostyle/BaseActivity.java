/*
 * Gives subclasses shared lifecycle flags and helpers for one loading dialog and one reusable
 * toast. The lifecycle callbacks set the paused, stopped, resumed, destroyed and launchingActivity
 * flags so subclasses can check the screen's state. onPause closes any loading dialog, onStop
 * cancels a visible toast, and onDestroy drops both references. The aspect-ratio pair is carried
 * across recreation in the saved-state bundle under two fixed keys.
 */
package com.am.photostyle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.am.dialog.LoadingDialog;

/**
 * Common Activity- Other Activities inherit this class to have commonly used method,
 * variables, listeners
 * 
 */

public class BaseActivity extends Activity{

	/**
	 * At most one dialog is held here; a new one replaces it only when none is showing, and the
	 * field is set to null after cancel.
	 */
	public LoadingDialog loadingDialog;

	//set once the activity is destroyed
	protected boolean destroyed = false;
	//set while the activity is stopped
	protected boolean stopped = false;
	//set while the activity is paused
	protected boolean paused = false;
	//set while the activity is resumed
	private boolean resumed = true;
	//set when another activity is being launched
	protected boolean launchingActivity = false;

	/**
	 * Both toast helpers reuse this one object, so a new message replaces the current toast's text
	 * instead of stacking a second toast.
	 */
	private Toast toast;

	private int aspectRatioX = 10;
	private int aspectRatioY = 10;

	/** 
	 * overriding methods and listeners
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before each shown subclass calls setContentView, since the no-title feature
		// must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		System.gc();
		System.runFinalization();
	}

	@Override
	protected void onResume() {    	
		super.onResume();
		System.gc();
		System.runFinalization();
		paused = false;
		stopped = false;
		resumed = true;
		// Cleared on return, so the flag only marks a launch still in progress.
		launchingActivity = false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Closing the dialog here keeps it from outliving the visible screen.
		dismissLoadingDialog();
		System.gc();
		System.runFinalization();
		paused = true;
		resumed = false;
	}
	
	@Override
	protected void onStop()
	{
		stopped = true;
		if (toast!=null) cancelToast();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		destroyed = true;
		toast = null;
		loadingDialog = null;

		System.gc();
		System.runFinalization();
	}	
	
	@Override
	public void startActivity(Intent i)
	{
		launchingActivity = true;
		super.startActivity(i);
	}
	
	@Override
	public void startActivityForResult(Intent i, int requestCode)
	{
		launchingActivity = true;
		super.startActivityForResult(i, requestCode);
	}
		
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putInt("ASPECT_RATIO_X", aspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
    }   

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // getInt returns 0 for a missing key, so a bundle without these keys sets both ratios to
        // 0, not 10.
        aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }	

	/**
	 * LOADING DIALOG 
	 */

	public void showLoadingDialog()
	{
		showLoadingDialog(null, null);
	}

	public void showLoadingDialog(String message,
			final AsyncTask<?, ?, ?> tasker)
	{
		showLoadingDialog(message, null, tasker);
	}

	public void showLoadingDialog(String message,
			final DialogInterface.OnKeyListener onKeyListener, final AsyncTask<?, ?, ?> tasker)
	{
		try 
		{
			// A dialog is created only when none exists or the last one is no longer showing, so
			// repeated calls while it is up leave one dialog on screen.
			if (loadingDialog == null || !loadingDialog.isShowing())
			{
				loadingDialog = new LoadingDialog(this, message);
				loadingDialog.show();				
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void dismissLoadingDialog()
	{
		try
		{
			if (loadingDialog != null)
			{
				loadingDialog.cancel();
				loadingDialog = null;
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}
	
	/**
	 * ======== Toast ================
	 */
	public final void showToast(CharSequence content)
	{ 
		try 
		{
			if (toast == null)
			{
				// The duration is fixed when the toast is first made, and showLongToast reuses the
				// same object, so the length stays whichever helper ran first.
				toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				// A showing toast is cancelled before its text changes and it is shown again.
				if (toast.getView().isShown()) toast.cancel();

				toast.setText(content);
				toast.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void showLongToast(CharSequence content)
	{
		try
		{
			if (toast == null)
			{
				toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
			}
			
			if (toast != null)
			{
				if (toast.getView().isShown()) toast.cancel();

				toast.setText(content);
				toast.show();
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void cancelToast()
	{
		try
		{
			// Cancelling only when the view is shown makes a call with nothing visible a no-op.
			if (toast != null && toast.getView().isShown())
			{
				toast.cancel();
			}			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
}
