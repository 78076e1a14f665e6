package com.am.photostyle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.am.service.FrameUrls;
import com.hsmobile.photostyle.R;
import com.sun.net.httpserver.HttpServer;

import frameserver.FrameServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Runs the app as a user would, from SflashActivity, against the frame server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public abstract class AppTest {

	static final String FRAMES = "stubs/frameserver/frames/";
	HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/** Starts the stand-in on a free loopback port and points the app at it. */
	void startServer() throws Exception {
		server = FrameServer.start(FRAMES, 0);
		useServer("http://127.0.0.1:" + server.getAddress().getPort());
	}

	static void useServer(String address) {
		FrameUrls.server = address;
		FrameUrls.largeFrameUrl = address + "/sd/large/";
		FrameUrls.smallFrameUrl = address + "/sd/small/";
	}

	static String sdFolder(int name) {
		return Environment.getExternalStorageDirectory() + "/" + string(R.string.FolderSDcardRoot) + "/" + string(name) + "/";
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** Copies the stand-in's starter frames into the SD folders, as a first run would leave them. */
	static void putFrames(int count) throws Exception {
		for (int i = 1; i <= count; i++) {
			for (String size : new String[] { "small", "large" }) {
				File target = new File(sdFolder(size.equals("small") ? R.string.FolderFrameSDSmall : R.string.FolderFrameSDLarge), "f" + i);
				target.getParentFile().mkdirs();
				Files.copy(new File(FRAMES + "sd/" + size + "/f" + i + ".png").toPath(), target.toPath());
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while background work runs. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			idle();
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	static Intent waitForStart(final Activity activity, Class<?> started) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				// the host's own intents, such as the permission request, are passed over
				return next[0] != null && next[0].getComponent() != null;
			}
		});
		assertEquals(started.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The splash with frames present, then the home screen. */
	BeginActivity startHome() throws Exception {
		grantStorage();
		putFrames(11);
		SflashActivity splash = Robolectric.buildActivity(SflashActivity.class).setup().get();
		return Robolectric.buildActivity(BeginActivity.class, waitForStart(splash, BeginActivity.class)).setup().get();
	}

	/** From the start to the editor, through the home screen's Start button. */
	MainPhotoStyleActivity startEditor() throws Exception {
		BeginActivity home = startHome();
		click(home, "Start");
		MainPhotoStyleActivity editor = Robolectric.buildActivity(MainPhotoStyleActivity.class, waitForStart(home, MainPhotoStyleActivity.class)).setup().get();
		idle();
		return editor;
	}

	/** Clicks the view showing this text, as a finger would. */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no view shows " + text);
		view.performClick();
		idle();
	}

	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Answers the activity's permission request the way the system does. */
	static void answerPermissions(Activity activity, String[] permissions, int[] results) throws Exception {
		Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class, Intent.class, String.class);
		dispatch.setAccessible(true);
		Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		dispatch.invoke(activity, "@android:requestPermissions:", shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_OK, data, "answer");
		idle();
	}

	static String latestDialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
