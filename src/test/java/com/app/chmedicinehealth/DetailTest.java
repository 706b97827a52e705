/*
 * Exercises the record screen through the shared steps in Screens. Each test opens a category,
 * taps a record id and reads the JSON the screen hands its page; the expected ids and texts follow
 * the bundled data script. Dialogs are read through Robolectric's latest-dialog shadows, so each
 * step closes its dialog before the next one opens.
 */
package com.app.chmedicinehealth;

import static com.app.chmedicinehealth.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.app.chmedicinehealth.main.MH_ChMHDetail;
import com.app.chmedicinehealth.main.MH_ChMHList;
import com.app.chmedicinehealth.tool.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	static PopupWindow popup(MH_ChMHDetail detail) {
		// Sends a bare ACTION_UP to the menu button to open its popup, then returns the popup
		// Robolectric recorded last.
		detail.findViewById(R.id.ssButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void tappingATitleShowsThatRecord() throws Exception {
		// The update goes into the database file. category calls start again, which reopens the
		// same file; its version is already 1, so the script does not rerun and the change
		// survives.
		start();
		Constant.database.execSQL("UPDATE remedies SET application = ? WHERE id = 2", new Object[] { "Fever,\nsweating." });
		JSONObject record = loaded(tap(category(1), 2));
		assertEquals("2", record.getString("id"));
		assertEquals("Gui Zhi Tang (Cinnamon Twig Decoction)", record.getString("title"));
		assertEquals("Decoct in water, take warm, then eat hot rice porridge.", record.getString("usage"));
		// The newline stored in application reaches the page as <br>.
		assertEquals("Fever,<br>sweating.", record.getString("application"));
	}

	@Test
	public void upAndDownStepThroughTheList() throws Exception {
		MH_ChMHDetail detail = tap(category(3), 7);
		assertEquals("7", loaded(detail).getString("id"));
		// Category 3 holds records 6 to 8. From 7, one step down reaches the end and two steps up
		// reach the start, and each edge is answered by a dialog instead of a handed record.
		assertEquals("8", handed(detail, () -> click(detail, R.id.down)).getString("id"));
		click(detail, R.id.down);
		dialogSays("This is the last record");
		assertEquals("7", handed(detail, () -> click(detail, R.id.up)).getString("id"));
		assertEquals("6", handed(detail, () -> click(detail, R.id.up)).getString("id"));
		click(detail, R.id.up);
		dialogSays("This is the first record");
	}

	@Test
	public void saveStoresTheRecordOnce() throws Exception {
		MH_ChMHDetail detail = tap(category(1), 1);
		loaded(detail);
		PopupWindow popup = popup(detail);
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.save_btn).performClick();
		assertFalse(popup.isShowing());
		dialogSays("Saved to favourites");
		popup(detail).getContentView().findViewById(R.id.save_btn).performClick();
		dialogSays("Already in favourites");
		// Both presses stored the same text, and the second found it already present, so the table
		// holds a single row.
		assertEquals(1, DatabaseUtils.queryNumEntries(Constant.database, Constant.Table[1]));
	}

	@Test
	public void mailSendsTheTitleAndSections() throws Exception {
		MH_ChMHDetail detail = tap(category(1), 1);
		loaded(detail);
		popup(detail).getContentView().findViewById(R.id.mail_btn).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Ma Huang Tang (Ephedra Decoction)", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The title comes first, then each section as a heading and a body, all separated by blank
		// lines.
		assertTrue(text, text.startsWith("Ma Huang Tang (Ephedra Decoction)\n\nFormula\n\nMa Huang 9 g"));
		assertTrue(text, text.contains("\n\nUsage\n\nDecoct in water and take warm.\nCover up to bring on a light sweat.\n\nApplication\n\n"));
		assertTrue(text, text.endsWith("\n\nNotes\n\nNot for exterior deficiency with sweating. Stop once sweating starts."));
	}

	@Test
	public void exitClosesThePopupAndBackTheScreen() throws Exception {
		MH_ChMHDetail detail = tap(category(1), 1);
		PopupWindow popup = popup(detail);
		popup.getContentView().findViewById(R.id.exit_btn).performClick();
		assertFalse(popup.isShowing());
		click(detail, R.id.titleback);
		// The back title button ends the record screen; isFinishing is true once finish has been
		// called.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void progressShowsUntilTheListAndTheRecordAreHanded() throws Exception {
		MH_ChMHList list = category(1);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Opening the list shows a progress dialog at once, and handing the list to the page
		// dismisses it.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		handed(list, () -> {});
		assertFalse(progress.isShowing());
		MH_ChMHDetail detail = tap(list, 1);
		WebView web = detail.findViewById(R.id.webview);
		handed(detail, () -> {
			// Once the page reports it has loaded, the record screen shows its own dialog, not the
			// list's. That dialog stays up until the record is handed.
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(ShadowDialog.getLatestDialog() != progress);
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
