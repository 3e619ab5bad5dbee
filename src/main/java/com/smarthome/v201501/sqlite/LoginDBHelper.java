/*
 * Saves login accounts in a local SQLite database with two tables: host_table keeps the distinct
 * IMEI values and user_table keeps username, password and save-password flag per IMEI. Every
 * public method opens the database through the nested open helper, does one query or write and
 * then calls cleanup, so the shared db field is set only for the length of one step.
 * insertOrUpdateUser chains queryAllUser, then updateUser or a direct insert, then insertIMEI,
 * which itself runs queryAllImei before writing. Each of these steps opens and closes its own
 * connection. Most user operations are scoped to Consts.IMEI rather than to a passed-in value.
 */
package com.smarthome.v201501.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smarthome.v201501.entity.DBUser;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;

public class LoginDBHelper {
	/**
	 * Raising this number makes onUpgrade drop and recreate both tables, which discards every
	 * saved account.
	 */
	private static final int DB_VERSION = 4;
	private static final String DB_NAME = "login.db";
	private static final String USER_TABLE_NAME = "user_table";
	private static final String HOST_TABLE_NAME = "host_table";
	
	private DBOpenHelper dbOpenHelper = null;
	/**
	 * Set by establishDb and set back to null by cleanup. Because every method shares it, each
	 * helper finishes and closes before the next one opens.
	 */
	private SQLiteDatabase db = null;
	
	public LoginDBHelper(Context context){
		dbOpenHelper = new DBOpenHelper(context);
	}
	
	private void establishDb() {
		// getReadableDatabase returns a writable database unless the database can only be opened
		// read-only, so the write methods use it as well.
		db = dbOpenHelper.getReadableDatabase();
	}
	
	/**
	 * 插入用户，先查询是否有该用户 如果有更新，如果无插入
	 */
	public long insertOrUpdateUser(DBUser user){
		long status = 0;
		boolean isExit = false;
		ArrayList<DBUser> arrayList = queryAllUser(Consts.IMEI);
		// Whether the user already exists is decided by DBUser equality against the rows stored
		// under Consts.IMEI.
		if(arrayList.contains(user)){ 
			isExit = true;
		} 
		
		if(isExit){ //更新数据
			MyLog.e("zzz", "user = " + user.toString());
			status = updateUser(user);
			insertIMEI(Consts.IMEI);
		}else{ //插入数据
			establishDb();
			if(db != null){
				ContentValues values = new ContentValues();
				values.put("IMEI", Consts.IMEI);
				values.put("USERNAME", user.getUserName());
				values.put("PASSWORD", user.getPassWord());
				// The flag is stored as text and read back with Boolean.parseBoolean, so any value
				// other than "true" (ignoring case) reads as false.
				values.put("ISSAVEPWD", user.getIsSavePwd() + "");
				// On this path status is the new row id, or -1 on failure. On the update path it
				// is a count of changed rows.
				status = db.insert(USER_TABLE_NAME, null, values);
			}
			cleanup();
			// Runs after cleanup because insertIMEI opens its own connection.
			insertIMEI(Consts.IMEI);
		}
		return status;
	}
	
	public long deleteUser(String username){
		long status = 0;
		establishDb();
		// Returns the number of rows deleted. Only rows stored under Consts.IMEI are touched.
		status = db.delete(USER_TABLE_NAME, "USERNAME=? and IMEI=?", new String[]{username, Consts.IMEI});
		cleanup();
		return status;
	}
	
	/**
	 * Removes the host entry and all accounts for the given IMEI, whatever Consts.IMEI holds.
	 */
	public void deleteImei(String imei){
		establishDb();
		db.delete(HOST_TABLE_NAME, "IMEI=?", new String[]{imei});
		db.delete(USER_TABLE_NAME, "IMEI=?", new String[]{imei});
		cleanup();
	}
	
	public long updateUser(DBUser in){
		long status = 0;
		
		establishDb();
			
		ContentValues values = new ContentValues();
		values.put("USERNAME", in.getUserName());
		values.put("PASSWORD", in.getPassWord());
		values.put("ISSAVEPWD", String.valueOf(in.getIsSavePwd()));
		// The WHERE clause matches on the new username, so in effect only the password and flag
		// change. The result is 0 when no row matches.
		status = db.update(USER_TABLE_NAME, values, "USERNAME=? and IMEI=?", new String[]{in.getUserName(), Consts.IMEI});
		MyLog.i("zzz", "updateUser = " + status);
		cleanup();

		return status;
	}
	
	public DBUser queryUserByName(String name){
		// When no row matches, this empty DBUser is returned instead of null.
		DBUser user = new DBUser();
		establishDb();
		try{
			Cursor cursor = db.query(USER_TABLE_NAME, new String[]{"*"}, "IMEI=? and USERNAME=?", new String[]{Consts.IMEI, name}, null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				user.setUserID(cursor.getInt(cursor.getColumnIndex("USERID")));
				user.setUserName(cursor.getString(cursor.getColumnIndex("USERNAME")));
				user.setPassWord(cursor.getString(cursor.getColumnIndex("PASSWORD")));
				user.setIsSavePwd((Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ISSAVEPWD")))));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			cleanup();
		}
		return user;
	}
	
	public ArrayList<DBUser> queryAllUser(String imei){
		establishDb();
		ArrayList<DBUser> list = new ArrayList<DBUser>();
		if(db != null){
			
			Cursor cursor = db.query(USER_TABLE_NAME, new String[]{"*"}, "IMEI=?", new String[]{imei}, null, null, null);
			int count = cursor.getCount();
			
			if(count > 0){
				// One DBUser per row. The list stays empty when nothing matches.
				for(int i = 0; i < count; i++){
					cursor.moveToPosition(i);
					DBUser user = new DBUser();
					user.setUserID(cursor.getInt(cursor.getColumnIndex("USERID")));
					user.setUserName(cursor.getString(cursor.getColumnIndex("USERNAME")));
					user.setPassWord(cursor.getString(cursor.getColumnIndex("PASSWORD")));
					user.setIsSavePwd((Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ISSAVEPWD")))));
					list.add(user);
				}
			}
			cursor.close();
		}
		cleanup();
		
		return list;
	}
	
	public ArrayList<String> queryAllUserName(String imei){
		establishDb();
		ArrayList<String> list = new ArrayList<String>();
		if(db != null){
			
			Cursor cursor = db.query(USER_TABLE_NAME, new String[]{"*"}, "IMEI=?", new String[]{imei}, null, null, null);
			int count = cursor.getCount();
			
			if(count > 0){
				for(int i = 0; i < count; i++){
					cursor.moveToPosition(i);
					list.add(cursor.getString(cursor.getColumnIndex("USERNAME")));
				}
			}
			cursor.close();
		}
		cleanup();
		
		return list;
	}
	
	
	/**
	 * Adds the IMEI only when queryAllImei does not already list it, so this path never writes a
	 * duplicate host row.
	 */
	private void insertIMEI(String imei){
		MyLog.i("zzz", "---insertIMEI---");
		ArrayList<String> userList = queryAllImei();
		for(String string : userList){
			if(string.equals(imei)){
				return;
			}
		}
		establishDb();
		ContentValues values = new ContentValues();
		values.put("IMEI", imei);
		long state = db.insert(HOST_TABLE_NAME, null, values);
		MyLog.e("zzz", "insertIMEI state = " + state);
		cleanup();
	}
	
	public ArrayList<String> queryAllImei(){
		ArrayList<String> imeiList = new ArrayList<String>();
		establishDb();
		Cursor cursor;
		try {
			cursor = db.query(HOST_TABLE_NAME, new String[]{"*"}, null, null, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				for(int i = 0; i < cursor.getCount(); i++){
					cursor.moveToPosition(i);
					imeiList.add(cursor.getString(cursor.getColumnIndex("IMEI")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			cleanup();
		}
		
		return imeiList;
	}
	
	
	/**
	 * Calling it again while db is already null does nothing.
	 */
	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
	
	private static class DBOpenHelper extends SQLiteOpenHelper{

		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table host_table (HOSTID integer primary key AUTOINCREMENT," +
					"IMEI text)");
			db.execSQL("create table user_table (USERID integer primary key AUTOINCREMENT," +
					"IMEI text, USERNAME text, PASSWORD text, ISSAVEPWD text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Both tables are dropped whatever oldVersion is, so any upgrade starts from empty
			// tables.
			db.execSQL("DROP TABLE IF EXISTS user_table");
			db.execSQL("DROP TABLE IF EXISTS host_table");
			onCreate(db);
		}	
	}
}
