/*
 * Stores record text in Table[1], one row per save. Call open first, since every query and insert
 * uses the connection it sets, and call close afterwards. queryBeData lets a caller skip
 * duplicates before calling insertData.
 */
package com.app.chmedicinehealth.node;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.chmedicinehealth.main.MH_ChMH;
import com.app.chmedicinehealth.tool.Constant;

/** The saved records, in table Table[1] of the app's database. */
public class SaveDB {

	private final Context context;
	private SQLiteDatabase db;

	public SaveDB(Context context) {
		this.context = context;
	}

	public void open() {
		db = context.openOrCreateDatabase(MH_ChMH.DATABASE, Context.MODE_PRIVATE, null);
	}

	/** True when this exact record text is stored already. */
	public boolean queryBeData(String data) {
		Cursor cursor = db.query(Constant.Table[1], null, "data = ?", new String[] { data }, null, null, null);
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	public void insertData(String data) {
		ContentValues values = new ContentValues();
		values.put("data", data);
		// insertOrThrow raises an exception when the insert fails, such as on a constraint
		// violation, instead of returning -1.
		db.insertOrThrow(Constant.Table[1], null, values);
	}

	public void close() {
		db.close();
	}
}
