/*
 * Exercises the editor's frame panels against the frame server on a loopback port: local frames
 * from storage, the online category menu and grid, a frame's details with download, open and like,
 * and what happens when a frame or its demo leaves the server. Helpers idle the main looper until
 * the category list, the grid or the details panel is ready. counts reads one value from the
 * server's current frame list on another thread, because the proxy selector set up in AppTest
 * refuses network use on the main thread.
 */
package com.am.photostyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.am.service.XmlParser;
import com.am.util.FrameStorage;
import com.hsmobile.photostyle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class EditorFramesTest extends AppTest {

	@Test
	public void localFrameGoesOverThePhotoAndTheLastTileOpensOnlineFrames() throws Exception {
		startServer();
		MainPhotoStyleActivity editor = startEditor();
		click(editor, "Frames");
		assertEquals(View.VISIBLE, editor.findViewById(R.id.viewF_Frame).getVisibility());
		ListView frames = (ListView) editor.findViewById(R.id.list_gallery);
		// Twelve tiles: eleven local frames, then position 11, the tile clicked below that opens
		// the online grid.
		assertEquals(12, frames.getAdapter().getCount());
		frames.performItemClick(null, 0, 0);
		BitmapDrawable frame = (BitmapDrawable) editor.findViewById(R.id.imageviewFrame).getBackground();
		// Picking a local frame sets the frame view's background to a 240 px wide bitmap.
		assertEquals(240, frame.getBitmap().getWidth());

		frames.performItemClick(null, 11, 0);
		waitForGrid(editor, 3);
	}

	@Test
	public void fewerThanElevenLocalFramesListNothing() throws Exception {
		// With ten frames startHome goes offline. The toast raised as the editor starts says the
		// local frames can't be used, and the Frames button then opens nothing.
		MainPhotoStyleActivity editor = startEditor(10);
		assertEquals("Error frames Sd, Please use frames HD", ShadowToast.getTextOfLatestToast());
		click(editor, "Frames");
		assertEquals(View.GONE, editor.findViewById(R.id.viewF_Frame).getVisibility());
	}

	@Test
	public void onlineFrameDetailsDownloadThenOpen() throws Exception {
		startServer();
		final MainPhotoStyleActivity editor = startEditor();
		GridView grid = openMoreFrames(editor);
		ListView categories = (ListView) editor.findViewById(R.id.view_more_listview_typeframe);
		// The server lists two categories. Position 1 is party, as the counts call for party p1
		// later confirms.
		assertEquals(2, categories.getAdapter().getCount());
		categories.performItemClick(null, 1, 0);
		grid = waitForGrid(editor, 3);

		grid.performItemClick(null, 0, 0);
		waitForDetails(editor);
		assertEquals("p1", text(editor, R.id.viewDowload_id_frame_textview));
		// The details come from the server's list: the id, the size in KB, and a download count of
		// 0 before any download.
		assertEquals("2 KB", text(editor, R.id.viewDowload_id_frame_Size));
		assertEquals("0", text(editor, R.id.viewDowload_id_frame_LuotDownload));
		assertNotNull(((ImageView) editor.findViewById(R.id.view_download_imageDemo)).getDrawable());
		// Opening the details already stores the demo image, under the frame id, in the demo
		// folder.
		assertTrue(new File(FrameStorage.demoHdFolder, "p1").exists());
		assertEquals("Download", text(editor, R.id.view_download_bt_download));

		// Download closes the details panel, sets the large frame over the photo, stores it in the
		// large folder and raises the server's down count by one.
		click(editor, "Download");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editor.findViewById(R.id.main_view_add_viewDownload).getVisibility() == View.GONE;
			}
		});
		assertEquals(240, ((BitmapDrawable) editor.findViewById(R.id.imageviewFrame).getBackground()).getBitmap().getWidth());
		assertTrue(new File(FrameStorage.largeHdFolder, "p1").exists());
		assertEquals("1", counts("party", "p1", "down"));

		// the party list is kept from before
		openMoreFrames(editor);
		categories.performItemClick(null, 1, 0);
		waitForGrid(editor, 3).performItemClick(null, 0, 0);
		waitForDetails(editor);
		// The button now reads Open, since the large frame is already on storage.
		assertEquals("Open", text(editor, R.id.view_download_bt_download));
		// The background is cleared first, to show that Open sets it again.
		editor.findViewById(R.id.imageviewFrame).setBackgroundDrawable(null);
		click(editor, "Open");
		assertNotNull(editor.findViewById(R.id.imageviewFrame).getBackground());
		assertEquals(View.GONE, editor.findViewById(R.id.main_view_add_viewDownload).getVisibility());
		// Open is not counted as a download, so the server's count stays at 1.
		assertEquals("1", counts("party", "p1", "down"));
	}

	@Test
	public void likeUnlikeLikeAgain() throws Exception {
		startServer();
		MainPhotoStyleActivity editor = startEditor();
		// Position 1 of the grid shown first is classic c2, going by the counts calls below.
		openMoreFrames(editor).performItemClick(null, 1, 0);
		waitForDetails(editor);
		TextView like = (TextView) editor.findViewById(R.id.view_download_tv_like);
		assertEquals("0", like.getText().toString());
		like.performClick();
		// The count and colour change at once on the click, without waiting for the server.
		assertEquals("1", like.getText().toString());
		assertEquals(Color.RED, like.getCurrentTextColor());
		// Waits until the first like is on the server, so the final check of 1 cannot pass merely
		// because a request is still on its way.
		waitFor(() -> "1".equals(counts("classic", "c2", "like")));
		like.performClick();
		assertEquals("0", like.getText().toString());
		assertEquals(Color.BLACK, like.getCurrentTextColor());
		like.performClick();
		assertEquals("1", like.getText().toString());
		assertEquals(Color.RED, like.getCurrentTextColor());
		// only the first like reaches the server
		assertEquals("1", counts("classic", "c2", "like"));
	}

	@Test
	public void loadedCategoryIsKeptAndAMissingFrameIsAnError() throws Exception {
		// A copy of FRAMES under external storage, so this test can delete and rename served files
		// while FRAMES itself stays as it is.
		File folder = new File(Environment.getExternalStorageDirectory(), "server");
		for (File file : Files.walk(new File(FRAMES).toPath()).map(Path::toFile).toArray(File[]::new)) {
			// relativize keeps each file's path below FRAMES, so the copy has the same layout.
			File target = new File(folder, new File(FRAMES).toURI().relativize(file.toURI()).getPath());
			if (file.isFile()) {
				target.getParentFile().mkdirs();
				Files.copy(file.toPath(), target.toPath());
			}
		}
		// Started by hand on the copy instead of through startServer. Setting the server field
		// lets stopServer stop it after the test.
		server = frameserver.FrameServer.start(folder.getPath(), 0);
		useServer("http://127.0.0.1:" + server.getAddress().getPort());
		final MainPhotoStyleActivity editor = startEditor();
		openMoreFrames(editor);
		// These files change after the category menu has loaded but before the classic grid is
		// fetched: c3's large image is removed and c1's is renamed to c9.
		new File(folder, "online/classic/large/c3.png").delete();
		new File(folder, "online/classic/large/c1.png").renameTo(new File(folder, "online/classic/large/c9.png"));

		((ListView) editor.findViewById(R.id.view_more_listview_typeframe)).performItemClick(null, 0, 0);
		GridView grid = waitForGrid(editor, 3);
		// Opening this tile ends in the connection error toast, and the details panel stays
		// closed.
		grid.performItemClick(null, 2, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Error connection, please try again!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(View.GONE, editor.findViewById(R.id.main_view_add_viewDownload).getVisibility());

		// a frame gone from the server after its details opened: no frame, and not its demo either
		grid.performItemClick(null, 1, 0);
		waitForDetails(editor);
		File c2 = new File(folder, "online/classic/large/c2.png");
		// The frame is moved out of the served folder after its details opened, so Download gets
		// no image back.
		c2.renameTo(new File(folder, "c2.png"));
		click(editor, "Download");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editor.findViewById(R.id.main_view_add_viewDownload).getVisibility() == View.GONE;
			}
		});
		// The frame view keeps a BitmapDrawable whose bitmap is null: neither the missing frame
		// nor its demo is drawn.
		assertNull(((BitmapDrawable) editor.findViewById(R.id.imageviewFrame).getBackground()).getBitmap());

		// back on the server but its demo gone, from the cache too: no demo, not the one shown before
		new File(folder, "c2.png").renameTo(c2);
		openMoreFrames(editor).performItemClick(null, 1, 0);
		waitForDetails(editor);
		// Closing the details leaves the same grid on screen to click again.
		EditorToolsTest.back(editor);
		new File(folder, "online/classic/demo/c2.png").delete();
		// Removing both the server's demo and the stored copy means the details cannot reuse the
		// demo shown earlier.
		new File(FrameStorage.demoHdFolder, "c2").delete();
		grid.performItemClick(null, 1, 0);
		waitForDetails(editor);
		// The demo view holds a BitmapDrawable with a null bitmap.
		assertNull(((BitmapDrawable) ((ImageView) editor.findViewById(R.id.view_download_imageDemo)).getDrawable()).getBitmap());
	}

	/** Once the category menu has come, the frames panel's More frames button. */
	static GridView openMoreFrames(MainPhotoStyleActivity editor) throws Exception {
		// The category list fills from the server in the background, so this waits for its two
		// rows before clicking More frames.
		final ListView categories = (ListView) editor.findViewById(R.id.view_more_listview_typeframe);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return categories.getAdapter().getCount() == 2;
			}
		});
		click(editor, "More frames");
		// The grid first shown holds three frames.
		return waitForGrid(editor, 3);
	}

	/** The online frames panel with its grid of count frames. */
	static GridView waitForGrid(final MainPhotoStyleActivity editor, final int count) throws Exception {
		final GridView grid = (GridView) editor.findViewById(R.id.main_gv_frame_sv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Also requiring loadingDialog to be null means the load has finished, not just
				// that an adapter with the old count is still in place.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == count && editor.loadingDialog == null;
			}
		});
		// Asserted only after the wait, so a slow load shows up as a timeout instead.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.main_view_Gridview_frame).getVisibility());
		return grid;
	}

	static void waitForDetails(final MainPhotoStyleActivity editor) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editor.findViewById(R.id.main_view_add_viewDownload).getVisibility() == View.VISIBLE;
			}
		});
	}

	static String text(MainPhotoStyleActivity editor, int id) {
		return ((TextView) editor.findViewById(id)).getText().toString();
	}

	/** A count of one frame, as the server lists it now, fetched off the main thread. */
	String counts(String category, String id, String tag) throws Exception {
		FutureTask<String> fetch = new FutureTask<String>(() -> {
			XmlParser parser = new XmlParser();
			// Builds the list address for the category, scans its item elements for the matching
			// id and returns that item's tag text. Returns null when no item has that id.
			NodeList items = parser.getDocument(parser.getXmlFromUrl(new com.am.service.FrameUrls().frameListUrl("test", category))).getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++)
				if (id.equals(parser.getValue((Element) items.item(i), "id")))
					return parser.getValue((Element) items.item(i), tag);
			return null;
		});
		// Runs on a new thread and is joined with get, because the proxy selector throws
		// NetworkOnMainThreadException on the main thread.
		new Thread(fetch).start();
		return fetch.get();
	}
}
