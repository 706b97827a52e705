/*
 * Covers search in two places. On a list screen it searches within a category, behind a bar that
 * the search button toggles. From the start screen it searches all categories, and the results
 * open a list already in search mode. Matches are checked as the record ids that the list hands
 * its page.
 */
package com.app.chmedicinehealth;

import static com.app.chmedicinehealth.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.chmedicinehealth.main.MH_ChMH;
import com.app.chmedicinehealth.main.MH_ChMHDetail;
import com.app.chmedicinehealth.main.MH_ChMHList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static void pressSearchButton(Activity screen) {
		// A touch-down on ssButton toggles the search bar; the bar's visibility and the button's
		// drawable show which state it is in.
		screen.findViewById(R.id.ssButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	static void assertBar(Activity screen, int visibility, int image) {
		assertEquals(visibility, screen.findViewById(R.id.rrrr).getVisibility());
		// The drawable is identified by the resource it was created from.
		assertEquals(image, shadowOf(screen.findViewById(R.id.ssButton).getBackground()).getCreatedFromResId());
	}

	/** The list screen of search results for text, opened from the start screen. */
	static MH_ChMHList results(String text) {
		MH_ChMH start = start();
		search(start, text);
		return next(start, MH_ChMHList.class);
	}

	@Test
	public void searchWithinACategory() throws Exception {
		MH_ChMHList list = category(1);
		assertEquals(List.of("1", "2", "3"), ids(handed(list, () -> {})));
		assertBar(list, View.GONE, R.drawable.button_n);
		pressSearchButton(list);
		assertBar(list, View.VISIBLE, R.drawable.button_p);
		// Only record 2 mentions porridge among this category's records, so the list narrows to
		// it.
		assertEquals(List.of("2"), ids(handed(list, () -> search(list, "porridge"))));
		pressSearchButton(list);
		assertBar(list, View.GONE, R.drawable.button_n);
	}

	@Test
	public void searchAcrossAllCategories() throws Exception {
		MH_ChMHList list = results("fever");
		assertEquals("Search results", ((TextView) list.findViewById(R.id.titletext)).getText().toString());
		EditText field = list.findViewById(R.id.edittext_search);
		assertEquals("fever", field.getText().toString());
		assertBar(list, View.VISIBLE, R.drawable.button_p);
		// Fever matches five records across all categories. Editing the field and pressing the
		// keyboard's search action narrows the same screen to records 3 and 4.
		assertEquals(List.of("1", "2", "3", "4", "5"), ids(handed(list, () -> {})));
		field.setText("thirst");
		assertEquals(List.of("3", "4"), ids(handed(list, () -> field.onEditorAction(EditorInfo.IME_ACTION_SEARCH))));

		MH_ChMHDetail detail = tap(list, 3);
		assertEquals("3", loaded(detail).getString("id"));
		// Stepping down from a search result follows the result list, so record 3 leads to record
		// 4.
		assertEquals("4", handed(detail, () -> click(detail, R.id.down)).getString("id"));

		pressSearchButton(list);
		// In search-results mode the search button closes the screen instead of hiding the bar.
		assertTrue(list.isFinishing());
	}

	@Test
	public void blankOrMissedSearchSaysNothingFound() throws Exception {
		String[] texts = { "  ", "no such remedy" };
		MH_ChMH start = start();
		for (String text : texts) {
			search(start, text);
			dialogSays("Nothing found");
			// A failed search starts no screen, and on a list screen the page keeps its last URL.
			assertNull(shadowOf(start).getNextStartedActivity());
		}
		for (MH_ChMHList list : new MH_ChMHList[] { category(1), results("fever") }) {
			handed(list, () -> {});
			for (String text : texts) {
				String page = lastUrl(list);
				search(list, text);
				dialogSays("Nothing found");
				assertEquals(page, lastUrl(list));
			}
		}
	}
}
