/*
 * Keeps outbound carriers (name, phone, address) in a local SQLite table reached through
 * OutboundCarrierDbHelper. Each method opens a writable database, runs one insert, query or
 * delete, and closes it again, so no connection is held between calls. All methods are
 * synchronized on the instance, so calls through the same object do not interleave, though
 * separate instances are not locked against each other. queryDatas returns the newest rows first,
 * and the two deleteData overloads remove rows by row id or by carrier name.
 */
package cn.mirero.terminal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OutboundCarrierDao {
	private OutboundCarrierDbHelper dbHelper;
	
	
	public static final String TABLE_NAME="outbound_carrier";
	public static final String TABLE_COLUMN_ID ="_id";
	public static final String TABLE_COLUMN_OUTBOUND ="outbound"; //外发承运商
	public static final String TABLE_COLUMN_PHONE="phone";
	public static final String TABLE_COLUMN_ADDRESS="address";

	public OutboundCarrierDao(Context context) {
		dbHelper=new OutboundCarrierDbHelper(context);
	}
	
	/**
	 * 保存承运商
	 * @param carrier  承运商
	 * @param phone 电话
	 * @param address 地址
	 */
	public synchronized void saveData(String carrier,String phone,String address){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Values go in as bind arguments, so quotes in a name or address need no escaping; _id
			// is not supplied here.
			String sql="INSERT INTO "
							+TABLE_NAME+"("
							+TABLE_COLUMN_OUTBOUND+","
							+TABLE_COLUMN_PHONE+","
							+TABLE_COLUMN_ADDRESS+") values(?,?,?)";
			String[] bindArgs={carrier,phone,address};
			db.execSQL(sql, bindArgs);
		}
		db.close();
	}
	
	/**
	 * 查询全部承运商
	 */
	public synchronized List<OutboundCarrier> queryDatas(){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		List<OutboundCarrier> outboundCarriers=new ArrayList<OutboundCarrier>();
		OutboundCarrier oc=null;
		Cursor cursor=null;
		if (db.isOpen()) {
			// Descending _id order puts the most recently inserted carrier first, which is the
			// order the history popup shows.
			String sql="select * from "+TABLE_NAME+" order by _id desc";
			cursor=db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				oc=new OutboundCarrier();
				int id=cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN_ID));
				String carrier=cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_OUTBOUND));
				String phone=cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_PHONE));
				String address=cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_ADDRESS));
				oc.setId(id);
				oc.setCarrier(carrier);
				oc.setPhone(phone);
				oc.setAddress(address);
				
				outboundCarriers.add(oc);
			}
			cursor.close();
		}
		db.close();
		return outboundCarriers;
	}
	
	/**
	 * 根据id删除承运商数据
	 */
	public synchronized int deleteData(int id){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int result=0;
		if (db.isOpen()) {
			String whereClause=TABLE_COLUMN_ID+" = ?";
			String[] whereArgs={id+""};
			// Returns the number of rows removed: 1 for an existing id, 0 when none matches or the
			// database was not open.
			result=db.delete(TABLE_NAME, whereClause, whereArgs);
		}
		db.close();
		return result;
	}
	
	/**
	 * 根据承运商名称删除数据
	 */
	public synchronized int deleteData(String outBoundName){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		int result=0;
		if (db.isOpen()) {
			// Matches the exact name, so every row with that name is removed and the count
			// returned can be above 1.
			String whereClause=TABLE_COLUMN_OUTBOUND+" = ?";
			String[] whereArgs={outBoundName};
			result=db.delete(TABLE_NAME, whereClause, whereArgs);
		}
		db.close();
		return result;
	}
}
