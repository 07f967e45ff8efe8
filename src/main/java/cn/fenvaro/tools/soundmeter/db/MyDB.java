/*
 * Keeps saved sessions as JSON text, one row each, in a SQLite table named history, behind one
 * process-wide helper. getInstance creates the helper on its first call, and onCreate builds the
 * table when the database file is new. saveHistoryModel appends a row, and getHistoryModels reads
 * every row back.
 */
package cn.fenvaro.tools.soundmeter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import cn.fenvaro.tools.soundmeter.models.HistoryModel;

public class MyDB extends SQLiteOpenHelper {

	private static MyDB instance;

	private MyDB(Context context) {
		super(context, "soundmeter.db", null, 1);
	}

	public static synchronized MyDB getInstance(Context context) {
		if (instance == null) {
			// The application context outlives any activity that is passed in, so the singleton
			// does not keep a screen alive.
			instance = new MyDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids only grow, so ordering by id DESC puts the newest session first.
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, historyJson TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveHistoryModel(HistoryModel historyModel) {
		ContentValues values = new ContentValues();
		values.put("historyJson", historyModel.getHistoryJson());
		getWritableDatabase().insert("history", null, values);
	}

	/** Every saved session, newest first. */
	public List<HistoryModel> getHistoryModels() {
		List<HistoryModel> result = new ArrayList<>();
		Cursor cursor = getReadableDatabase().query("history", new String[]{"id", "historyJson"},
				null, null, null, null, "id DESC");
		try {
			while (cursor.moveToNext()) {
				HistoryModel historyModel = new HistoryModel();
				historyModel.setId(cursor.getLong(0));
				historyModel.setHistoryJson(cursor.getString(1));
				result.add(historyModel);
			}
		} finally {
			// Closing in finally frees the cursor even when reading a row throws.
			cursor.close();
		}
		return result;
	}
}
