/*
 * Opens the shared database on first creation, lists the categories from Constant.Rstr, and routes
 * both a category tap and a search into MH_ChMHList. The chosen rows go into static lists:
 * nameList for a category and Constant.FindList for a search. These lists must be filled before
 * the intent starts, because the extras carry only id, ss and the search text.
 */
package com.app.chmedicinehealth.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.app.chmedicinehealth.R;
import com.app.chmedicinehealth.node.FindItemNode;
import com.app.chmedicinehealth.tool.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The start screen: lists the categories and searches across all of them. The database is made
 * on first run from assets/data.sql.
 */
public class MH_ChMH extends Activity {

	/**
	 * File name shared with SaveDB, which opens the same file for the saved records.
	 */
	public static final String DATABASE = "chmedicinehealth.db";
	/** The records of the category being browsed. */
	public static ArrayList<FindItemNode> nameList = new ArrayList<FindItemNode>();

	private EditText eText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// Opened once per process; later creations of this screen reuse the connection kept in
		// Constant.
		if (Constant.database == null) {
			Constant.database = openDatabase();
		}

		// Rstr[0] is the search title, so only entries 1 onward are listed. With four entries
		// three titles appear, and position p opens tid p + 1.
		String[] titles = new String[Constant.Rstr.length - 1];
		for (int tid = 1; tid < Constant.Rstr.length; tid++) {
			titles[tid - 1] = getString(Constant.Rstr[tid]);
		}
		ListView list = findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener((parent, view, position, rowId) -> openCategory(position + 1));

		eText = findViewById(R.id.edittext_search);
		eText.setOnEditorActionListener((v, actionId, event) -> {
			search();
			return false;
		});
		findViewById(R.id.imagebutton_search).setOnClickListener(v -> search());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constant.thisActivity = this;
	}

	private SQLiteDatabase openDatabase() {
		SQLiteDatabase db = openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
		// User version 0 marks a file the script has not filled yet; setting it to 1 keeps the
		// script from running again.
		if (db.getVersion() == 0) {
			String script;
			try (InputStream in = getAssets().open("data.sql")) {
				script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			db.beginTransaction();
			try {
				// Statements are split at a semicolon that ends a line. Inside the transaction a
				// failing statement undoes all of them and the version stays 0, so the next launch
				// runs the script again.
				for (String sql : script.split(";\n")) {
					db.execSQL(sql);
				}
				db.setVersion(1);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return db;
	}

	/** Columns are read by position: id, tid, title, formula, usage, application, file4. */
	private static ArrayList<FindItemNode> query(String selection, String... args) {
		ArrayList<FindItemNode> nodes = new ArrayList<FindItemNode>();
		Cursor c = Constant.database.query(Constant.Table[0], null, selection, args, null, null, null);
		while (c.moveToNext()) {
			nodes.add(new FindItemNode(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
		}
		c.close();
		return nodes;
	}

	private void openCategory(int tid) {
		nameList.clear();
		nameList.addAll(query("tid = ?", String.valueOf(tid)));
		startActivity(new Intent(this, MH_ChMHList.class).putExtra("id", tid).putExtra("ss", false));
	}

	/** Matches as MH_ChMHList.searchAll does. Blank text or no match shows find_not. */
	private void search() {
		String text = eText.getText().toString();
		String pattern = "%" + text + "%";
		// Trim only decides whether the text is blank. The untrimmed text goes into the pattern,
		// and the surrounding % signs let LIKE match it anywhere in a column.
		ArrayList<FindItemNode> found = text.trim().isEmpty() ? new ArrayList<FindItemNode>()
				: query("title like ? or usage like ? or application like ? or file4 like ?", pattern, pattern, pattern, pattern);
		if (found.isEmpty()) {
			new AlertDialog.Builder(this).setMessage(R.string.find_not).setPositiveButton(R.string.btn_ok, null).show();
			return;
		}
		Constant.FindList.clear();
		Constant.FindList.addAll(found);
		startActivity(new Intent(this, MH_ChMHList.class).putExtra("id", 0).putExtra("ss", true).putExtra("name", text));
	}
}
