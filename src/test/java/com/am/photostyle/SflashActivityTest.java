/*
 * Robolectric tests of SflashActivity's start-up paths, each ending with BeginActivity started.
 * They cover frames already present, a first-run download from the local FrameServer, failing
 * downloads, no network, low storage, permission answers and double back to exit. State such as
 * storage grants, frame files, the server and the network is arranged before the activity is
 * built, because setup() runs its start-up.
 */
package com.am.photostyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.hsmobile.photostyle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SflashActivityTest extends AppTest {

	@Test
	public void framesPresentLoadThenHome() throws Exception {
		grantStorage();
		// With 11 frames put in place beforehand, the splash shows the loading dialog instead of
		// downloading.
		putFrames(11);
		SflashActivity splash = Robolectric.buildActivity(SflashActivity.class).setup().get();
		assertTrue(new File(sdFolder(R.string.FolderFrameSDLarge)).isDirectory());
		assertEquals("Loading frames...", latestDialogMessage());
		waitForStart(splash, BeginActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstRunDownloadsTwentyFramesOfEachSize() throws Exception {
		startServer();
		grantStorage();
		SflashActivity splash = Robolectric.buildActivity(SflashActivity.class).setup().get();
		waitForStart(splash, BeginActivity.class);
		// Each size folder must end up with 20 files.
		assertEquals(20, new File(sdFolder(R.string.FolderFrameSDSmall)).list().length);
		assertEquals(20, new File(sdFolder(R.string.FolderFrameSDLarge)).list().length);
		// The large f7 frame is stored under the bare name f7, and its length matches the served
		// f7.png byte for byte.
		assertEquals(new File(FRAMES + "sd/large/f7.png").length(), new File(sdFolder(R.string.FolderFrameSDLarge), "f7").length());
		// The countdown view ends showing 20, the number of frames fetched.
		assertEquals("20", ((TextView) splash.findViewById(R.id.begin_textview_countDow)).getText().toString());
		assertEquals("Download complete frames sd", ShadowToast.getTextOfLatestToast());
		assertFalse(splash.errorShown);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void failedDownloadsStillGoHomeWithOneErrorToast() throws Exception {
		startServer();
		// Every request now goes under /missing. FrameServer's handler matches no route there and
		// answers 404, so each download fails.
		useServer("http://127.0.0.1:" + server.getAddress().getPort() + "/missing");
		grantStorage();
		SflashActivity splash = Robolectric.buildActivity(SflashActivity.class).setup().get();
		waitForStart(splash, BeginActivity.class);
		// Many downloads fail, yet errorShown is set and only one error toast appears.
		assertTrue(splash.errorShown);
		// the error toast once, then the completion toast
		assertEquals(2, ShadowToast.shownToastCount());
		// no empty files left to pass for frames next time
		assertEquals(0, new File(sdFolder(R.string.FolderFrameSDSmall)).list().length + new File(sdFolder(R.string.FolderFrameSDLarge)).list().length);
	}

	@Test
	public void offlineOrLowStorageSkipsTheDownload() throws Exception {
		grantStorage();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SflashActivity splash = Robolectric.buildActivity(SflashActivity.class).setup().get();
		assertEquals("Can't download frames, please check your internet", ShadowToast.getTextOfLatestToast());
		waitForStart(splash, BeginActivity.class);

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// 100 blocks with only 10 free and 10 available makes external storage read as nearly
		// full.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		splash = Robolectric.buildActivity(SflashActivity.class).setup().get();
		assertEquals("Storage of sdcard is very low, you can't download frame, you can use frames HD Online", ShadowToast.getTextOfLatestToast());
		waitForStart(splash, BeginActivity.class);
		// Nothing was written, so the low-storage path made no download.
		assertEquals(0, new File(sdFolder(R.string.FolderFrameSDLarge)).list().length);
	}

	@Test
	public void deniedPermissionsAreAskedAgain() throws Exception {
		SflashActivity splash = Robolectric.buildActivity(SflashActivity.class).setup().get();
		ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
		// The splash asks for its permissions with request code 21212.
		assertEquals(21212, first.requestCode);
		// Setting the rationale flag to true for write storage is what makes the partial grant
		// below lead to a fresh request.
		shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// The results match requestedPermissions by position: the first is granted, the second
		// denied.
		answerPermissions(splash, first.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		ShadowActivity.PermissionsRequest second = shadowOf(splash).getLastRequestedPermission();
		assertNotSame(first, second);
		// After a partial grant, no frame folder is made.
		assertFalse(new File(sdFolder(R.string.FolderFrameSDLarge)).exists());

		grantStorage();
		putFrames(11);
		// With everything granted and 11 frames present, the same request flow reaches the loading
		// dialog.
		answerPermissions(splash, second.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals("Loading frames...", latestDialogMessage());
		waitForStart(splash, BeginActivity.class);
	}

	@Test
	public void permissionsDeniedForGoodGoOnWithoutFrames() throws Exception {
		// the folders can be neither made nor listed, as without the permission
		File root = new File(Environment.getExternalStorageDirectory(), string(R.string.FolderSDcardRoot));
		// The parent folders are made, then a plain file takes the root folder's name.
		root.getParentFile().mkdirs();
		root.createNewFile();
		offline();
		SflashActivity splash = Robolectric.buildActivity(SflashActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		// Both are denied and the rationale flag keeps its default, so the activity must not ask
		// again.
		answerPermissions(splash, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertSame(request, shadowOf(splash).getLastRequestedPermission());
		// offline() was set above, so the splash goes on to the no-internet toast and then home.
		assertEquals("Can't download frames, please check your internet", ShadowToast.getTextOfLatestToast());
		waitForStart(splash, BeginActivity.class);
	}

	@Test
	public void backTwiceLeaves() {
		SflashActivity splash = Robolectric.buildActivity(SflashActivity.class).setup().get();
		splash.onBackPressed();
		// The first back only shows a toast; the second back within the test finishes the splash.
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(splash.isFinishing());
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
	}
}
