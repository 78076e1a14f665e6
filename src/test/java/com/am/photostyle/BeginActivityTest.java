/*
 * Drives the home screen, reached through the splash with eleven frames on storage. Its three
 * buttons each start their activity, and the banner hides once the main looper has run seven
 * seconds. Back asks before finishing, and About shows its text and one ad view. Each test calls
 * startHome first, which grants storage, copies the frames and waits for the splash to start the
 * home screen.
 */
package com.am.photostyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hsmobile.hsexitapp.MoreAppActivity;
import com.hsmobile.photostyle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class BeginActivityTest extends AppTest {

	@Test
	public void buttonsOpenTheirScreensAndTheBannerReplacesTheOther() throws Exception {
		// With eleven frames, startHome does not call offline. These tests start no frame server.
		BeginActivity home = startHome();
		click(home, "Start");
		// Each waitForStart takes the next started intent from the shadow's queue, so each click
		// must be followed by its own wait, in this order.
		waitForStart(home, MainPhotoStyleActivity.class);
		click(home, "About");
		waitForStart(home, AboutActivity.class);
		click(home, "More");
		waitForStart(home, MoreAppActivity.class);

		// Checked first so the later GONE shows the banner was hidden during the idle, not before
		// it.
		assertEquals(View.VISIBLE, home.findViewById(R.id.startAppBanner).getVisibility());
		// Seven seconds of main looper time must be enough for the banner to be hidden.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertEquals(View.GONE, home.findViewById(R.id.startAppBanner).getVisibility());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		BeginActivity home = startHome();
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(ask).getMessage().toString());
		// The negative button keeps the activity. Only the positive button, on a second back
		// press, finishes it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(home.isFinishing());

		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void aboutShowsItsTextAndBanner() throws Exception {
		BeginActivity home = startHome();
		click(home, "About");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, waitForStart(home, AboutActivity.class)).setup().get();
		LinearLayout ads = (LinearLayout) about.findViewById(R.id.adViewArea);
		// The ad area holds exactly one child, a TextView whose text starts with Ad.
		assertEquals(1, ads.getChildCount());
		assertTrue(((TextView) ads.getChildAt(0)).getText().toString().startsWith("Ad"));
		assertTrue(find(about.getWindow().getDecorView(), about.getString(R.string.about_text)) != null);
	}
}
