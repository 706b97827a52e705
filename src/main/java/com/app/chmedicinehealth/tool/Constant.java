/*
 * Holds process-wide state that screens share instead of passing it in intents: the open database,
 * the screen in front, the search results, and the table and title lookups.
 */
package com.app.chmedicinehealth.tool;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.app.chmedicinehealth.R;
import com.app.chmedicinehealth.node.FindItemNode;

import java.util.ArrayList;

public class Constant {

	/** The screen in front. */
	public static Activity thisActivity;
	/** Search results across all categories. */
	public static ArrayList<FindItemNode> FindList = new ArrayList<FindItemNode>();
	/**
	 * Set by MH_ChMH on its first creation and null until then.
	 */
	public static SQLiteDatabase database;
	/** Table[0] holds the remedies, Table[1] the saved records. */
	public static final String[] Table = { "remedies", "favourites" };
	/** Screen titles: Rstr[0] for search results, Rstr[n] for category tid n. */
	public static final int[] Rstr = { R.string.find_title, R.string.tid1, R.string.tid2, R.string.tid3 };
}
