/*
 * Opens or creates the outbound_carrier.db SQLite file, and on first creation builds the single
 * carrier table with column names taken from OutboundCarrierDao.
 */
package cn.mirero.terminal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 外发承运商数据库
 */
public class OutboundCarrierDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "outbound_carrier.db";
	/**
	 * onCreate runs only when the file does not yet exist. An installed database sees a schema
	 * change only after this number rises and onUpgrade applies the change.
	 */
	private static final int DB_VERSION = 1;

	public OutboundCarrierDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + OutboundCarrierDao.TABLE_NAME + "("
				+ OutboundCarrierDao.TABLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ OutboundCarrierDao.TABLE_COLUMN_OUTBOUND + " TEXT,"
				+ OutboundCarrierDao.TABLE_COLUMN_PHONE + " TEXT,"
				+ OutboundCarrierDao.TABLE_COLUMN_ADDRESS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
