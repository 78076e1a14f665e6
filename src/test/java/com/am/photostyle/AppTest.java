package com.am.photostyle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.am.service.FrameUrls;
import com.hsmobile.photostyle.R;
import com.sun.net.httpserver.HttpServer;

import frameserver.FrameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Runs the app as a user would, from SflashActivity, against the frame server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public abstract class AppTest {

	static final String FRAMES = "stubs/frameserver/frames/";

	static {
		// The host's part: on Android, URL.getContent() hands back a picture's stream, where the
		// JVM would make an image source of it.
		try {
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				public ContentHandler createContentHandler(String type) {
					return new ContentHandler() {
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadySet) {
		}
	}
	HttpServer server;

	/** As on a device, the main thread may not use the network. */
	@Before
	public void refuseNetworkOnTheMainThread() {
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread())
					throw new NetworkOnMainThreadException();
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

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

	/** Runs the main thread's due work and lets a frame pass, so views lay out. */
	static void idle() {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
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

	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	BeginActivity startHome() throws Exception {
		return startHome(11);
	}

	/** The splash with these frames present (with fewer than 11, offline), then the home screen. */
	BeginActivity startHome(int frames) throws Exception {
		grantStorage();
		putFrames(frames);
		if (frames < 11)
			offline();
		SflashActivity splash = Robolectric.buildActivity(SflashActivity.class).setup().get();
		return Robolectric.buildActivity(BeginActivity.class, waitForStart(splash, BeginActivity.class)).setup().get();
	}

	MainPhotoStyleActivity startEditor() throws Exception {
		return startEditor(11);
	}

	/** From the start to the editor, through the home screen's Start button. */
	MainPhotoStyleActivity startEditor(int frames) throws Exception {
		BeginActivity home = startHome(frames);
		click(home, "Start");
		MainPhotoStyleActivity editor = Robolectric.buildActivity(MainPhotoStyleActivity.class, waitForStart(home, MainPhotoStyleActivity.class)).setup().get();
		idle();
		return editor;
	}

	/** Writes a picture of one colour. */
	static File picture(String path, int color, int width, int height) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Picks a row of the popup that a toolbar button opened. */
	static void pickPopupRow(MainPhotoStyleActivity editor, String button, String row) {
		click(editor, button);
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), row).performClick();
		idle();
	}

	/** The camera popup's row, then the camera app writes a picture of this colour and returns. */
	static void takePhoto(MainPhotoStyleActivity editor, String row, int color) throws Exception {
		pickPopupRow(editor, "Camera", row);
		Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/image.jpg").getPath(), output.getPath());
		new File(Environment.getExternalStorageDirectory(), "DCIM/image.jpg").delete();
		picture("DCIM/image.jpg", color, 400, 300);
		shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
	}

	static int photoPixel(MainPhotoStyleActivity editor) {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageview)).getDrawable()).getBitmap().getPixel(5, 5);
	}

	/** Clicks the view showing this text, as a finger would. */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no view shows " + text);
		view.performClick();
		idle();
	}

	static View find(View root, final String text) {
		return find(root, new Predicate<View>() {
			public boolean test(View view) {
				return view instanceof TextView && text.equals(((TextView) view).getText().toString());
			}
		});
	}

	/** The first view, depth first, that matches. */
	static View find(View root, Predicate<View> match) {
		if (match.test(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), match);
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
