/*
 * Robolectric tests that drive MainPhotoStyleActivity through its filter strip, text panel,
 * save-and-share flow and back key, using helpers inherited from AppTest. Each test starts its own
 * editor with startEditor. Results are read back through views, the layer hit test
 * PhotoSortrView.isTouchingImage, the files under FrameStorage.saveFolder and the intents the
 * activities start. The local back helper dispatches a key and then calls idle, so posted work has
 * run before the next assertion.
 */
package com.am.photostyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.am.util.FrameStorage;
import com.customview.PhotoSortrView;
import com.hsmobile.photostyle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

public class EditorToolsTest extends AppTest {

	@Test
	public void stripRowFiltersThePhotoAndTheFirstRowRestoresIt() throws Exception {
		final MainPhotoStyleActivity editor = startEditor();
		takePhoto(editor, "Capture Photo", Color.rgb(200, 100, 50));
		click(editor, "Filter");
		assertEquals(View.VISIBLE, editor.findViewById(R.id.viewF_Filter).getVisibility());
		ListView strip = (ListView) editor.findViewById(R.id.main_lv_filter);
		// Thirteen rows. The test relies on row 0 giving back the unfiltered photo and row 3
		// giving the negative.
		assertEquals(13, strip.getAdapter().getCount());
		// row 3 is filter 3, the negative
		strip.performItemClick(null, 3, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The negative of rgb(200, 100, 50) is (255-200, 255-100, 255-50) = rgb(55, 155,
				// 205). The check is polled through waitFor instead of asserted at once.
				return photoPixel(editor) == Color.rgb(55, 155, 205);
			}
		});
		strip.performItemClick(null, 0, 0);
		// Choosing row 0 is checked with no wait, so the original pixel must be back as soon as
		// the click returns.
		assertEquals(Color.rgb(200, 100, 50), photoPixel(editor));
	}

	@Test
	public void textWithFontAndColourBecomesALayer() throws Exception {
		MainPhotoStyleActivity editor = startEditor();
		View layers = editor.findViewById(R.id.main_photoView);
		// These are the centre of the layer view; the division is done on ints before widening to
		// float. Every hit test below is made relative to this point.
		float x = layers.getWidth() / 2, y = layers.getHeight() / 2;
		EditText input = (EditText) editor.findViewById(R.id.photo_edittext);
		TextView preview = (TextView) editor.findViewById(R.id.main_tv_text);

		click(editor, "Text");
		// With empty text, OK must add no layer, so nothing answers at the centre.
		input.setText("");
		click(editor, "OK");
		assertFalse(PhotoSortrView.isTouchingImage(x, y));

		click(editor, "Text");
		assertEquals(View.VISIBLE, editor.findViewById(R.id.vF_Text).getVisibility());
		input.setText("Hi");
		assertEquals("Hi", preview.getText().toString());
		editor.findViewById(R.id.font_text_5).performClick();
		// assertSame checks that the preview holds the very Typeface object of the font sample,
		// not an equal copy.
		assertSame(((TextView) editor.findViewById(R.id.font_text_5)).getTypeface(), preview.getTypeface());
		// colour picks the swatch by its ColorDrawable background from the whole decor view.
		colour(editor.getWindow().getDecorView(), Color.RED).performClick();
		assertEquals(Color.RED, preview.getCurrentTextColor());
		click(editor, "OK");
		// The quarter is measured from the preview after OK. The short "Hi" layer must not reach a
		// point a quarter of that width right of centre.
		float quarter = preview.getWidth() / 4f;
		assertTrue(PhotoSortrView.isTouchingImage(x, y));
		assertFalse(PhotoSortrView.isTouchingImage(x + quarter, y));

		// text of 13 or more letters goes in larger
		click(editor, "Text");
		// This caption has 16 letters, past the 13 the comment above names, so its layer is large
		// enough to cover x + quarter.
		input.setText("A longer caption");
		click(editor, "OK");
		assertTrue(PhotoSortrView.isTouchingImage(x + quarter, y));
		// Deleting drops the covering at x + quarter while the centre stays covered, which shows
		// that only one layer went.
		editor.findViewById(R.id.main_ibt_deleteText).performClick();
		assertFalse(PhotoSortrView.isTouchingImage(x + quarter, y));
		assertTrue(PhotoSortrView.isTouchingImage(x, y));
	}

	@Test
	public void saveWritesTheJpegAndShareShowsAndSendsIt() throws Exception {
		MainPhotoStyleActivity editor = startEditor();
		takePhoto(editor, "Capture Photo", Color.GREEN);
		click(editor, "Save");
		Intent started = waitForStart(editor, ShareActivity.class);
		File[] saved = new File(FrameStorage.saveFolder).listFiles();
		assertEquals(1, saved.length);
		// The name must be exactly fourteen digits followed by .jpg. The name itself is the
		// failure message.
		assertTrue(saved[0].getName(), saved[0].getName().matches("[0-9]{14}\\.jpg"));
		assertEquals(saved[0].getPath(), FrameStorage.lastSavedPath);
		FileInputStream in = new FileInputStream(saved[0]);
		// 0xFF followed by 0xD8 is the JPEG start-of-image marker.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
		// The decoded picture is as wide as framelayout_Image.
		assertEquals(editor.findViewById(R.id.framelayout_Image).getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
		assertNotNull(((ImageView) share.findViewById(R.id.share_image)).getDrawable());
		click(share, "Share");
		// The started intent carries the send intent in EXTRA_INTENT, the way a chooser does, so
		// the test unwraps it.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream URI's path must be the saved file's path.
		assertEquals(saved[0].getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void backClosesThePanelThenAsksToGoHome() throws Exception {
		MainPhotoStyleActivity editor = startEditor();
		click(editor, "Text");
		back(editor);
		// The first back only hides the open panel and leaves the activity running.
		assertEquals(View.GONE, editor.findViewById(R.id.vF_Text).getVisibility());
		assertFalse(editor.isFinishing());

		back(editor);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to back home?", shadowOf(ask).getMessage().toString());
		// "No" on the dialog keeps the editor open. idle then runs whatever the click posted
		// before finishing is checked.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(editor.isFinishing());
		back(editor);
		// A third back shows the dialog again; "Yes" finishes the editor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());
	}

	static void back(MainPhotoStyleActivity editor) {
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The colour swatch of the text panel that shows this colour. */
	static View colour(View root, final int color) {
		// Only the background's colour is compared, so any view with a plain ColorDrawable of
		// exactly that colour matches.
		return find(root, new Predicate<View>() {
			public boolean test(View view) {
				return view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color;
			}
		});
	}
}
