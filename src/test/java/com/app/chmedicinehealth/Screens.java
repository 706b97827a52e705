/*
 * Drives screens as a user would, then follows each startActivity by building the recorded intent
 * as the next activity. Pages and screens talk through the WebView. The app hands data by loading
 * a javascript: URL, which handed polls for, and the page asks for things by URLs that tap feeds
 * to the WebViewClient. Because the database lives in Constant and is shared by all screens, start
 * must close it between tests.
 */
package com.app.chmedicinehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.app.chmedicinehealth.main.MH_ChMH;
import com.app.chmedicinehealth.main.MH_ChMHDetail;
import com.app.chmedicinehealth.main.MH_ChMHList;
import com.app.chmedicinehealth.tool.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps that the tests share: starting the app, following a screen to the next, and reading what a screen hands its page. */
final class Screens {

	static MH_ChMH start() {
		// Each test has a new data folder, so the start screen makes the database again.
		if (Constant.database != null) {
			Constant.database.close();
			Constant.database = null;
		}
		return Robolectric.buildActivity(MH_ChMH.class).setup().get();
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once when the last started screen is another class, instead of building the
		// wrong activity.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The list screen of category tid, opened from the start screen. */
	static MH_ChMHList category(int tid) {
		MH_ChMH start = start();
		((ListView) start.findViewById(R.id.list)).performItemClick(null, tid - 1, tid - 1);
		return next(start, MH_ChMHList.class);
	}

	/** Taps the title of record id on the list screen and opens the record screen it starts. */
	static MH_ChMHDetail tap(MH_ChMHList list, int id) {
		WebView web = list.findViewById(R.id.webview);
		// The URL is encoded as the page sends it: after the host comes the record id as a JSON
		// object, with its quotes written as %22.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://listhost.example/{%22id%22:%22" + id + "%22}");
		return next(list, MH_ChMHDetail.class);
	}

	/** What the record screen hands detail.html once the page has loaded. */
	static JSONObject loaded(MH_ChMHDetail detail) throws Exception {
		WebView web = detail.findViewById(R.id.webview);
		// Reporting progress 100 is what makes the record screen hand over its data.
		return handed(detail, () -> shadowOf(web).getWebChromeClient().onProgressChanged(web, 100));
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.edittext_search)).setText(text);
		screen.findViewById(R.id.imagebutton_search).performClick();
	}

	static String lastUrl(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Runs action, then waits for the next javascript: call that the screen makes, and returns the JSON it passes. */
	static JSONObject handed(Activity screen, Runnable action) throws Exception {
		// Remembering the previous URL keeps an older hand-off from being mistaken for the new
		// one.
		String before = lastUrl(screen);
		action.run();
		for (int n = 0; n < 100; n++) {
			// Work may finish on another thread, so each round runs the main looper's queue and
			// then waits 50 ms, giving up after about five seconds.
			shadowOf(Looper.getMainLooper()).idle();
			String url = lastUrl(screen);
			if (url.startsWith("javascript:") && !url.equals(before)) {
				// The JSON is cut from the first '{' to the last '}', so the call text around it
				// is ignored.
				return new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1));
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing was handed to the page");
	}

	static List<String> ids(JSONObject page) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONArray list = page.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	/** Checks that the latest dialog shows message, and closes it. */
	static void dialogSays(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
	}
}
