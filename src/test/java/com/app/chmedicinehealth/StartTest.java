/*
 * Checks the start screen against the bundled data: three category titles from Rstr, each opening
 * a list of only its own records, and a home tab that leads back to the start screen.
 */
package com.app.chmedicinehealth;

import static com.app.chmedicinehealth.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chmedicinehealth.main.MH_ChMH;
import com.app.chmedicinehealth.main.MH_ChMHList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startListsTheCategories() {
		ListView list = start().findViewById(R.id.list);
		// Only three titles appear, because Rstr[0] is the search title and is left out.
		assertEquals(3, list.getCount());
		assertEquals("Exterior-releasing formulas", list.getItemAtPosition(0));
		assertEquals("Heat-clearing formulas", list.getItemAtPosition(1));
		assertEquals("Tonifying formulas", list.getItemAtPosition(2));
	}

	@Test
	public void choosingACategoryListsExactlyItsRecords() throws Exception {
		MH_ChMHList list = category(2);
		assertEquals("Heat-clearing formulas", ((TextView) list.findViewById(R.id.titletext)).getText().toString());
		assertEquals(List.of("4", "5"), ids(handed(list, () -> {})));
		WebView web = list.findViewById(R.id.webview);
		// A request for more rows hands the same two ids again, so category 2 fits in one
		// hand-off.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://listhost.example/getnextlist");
		assertEquals(List.of("4", "5"), ids(handed(list, () -> {})));
	}

	@Test
	public void homeTabLeadsBackToTheStart() {
		MH_ChMHList list = category(1);
		list.findViewById(R.id.radio_button0).performClick();
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(MH_ChMH.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP is what brings the running start screen forward instead of stacking another
		// copy.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
