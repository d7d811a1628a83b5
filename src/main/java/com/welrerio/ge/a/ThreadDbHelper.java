/*
 * SQLite helper for the table that holds per-download resume state: a row is keyed by news_id and
 * data_type and carries ten position columns, a load_finish flag and an operation time. Any
 * version change drops the table and rebuilds it empty, so all stored progress is lost. Each
 * creation or rebuild is reported through the owning store's log method.
 */
package com.welrerio.ge.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ThreadDbHelper extends SQLiteOpenHelper {

	final ThreadDownloadStore owner;

	public ThreadDbHelper(ThreadDownloadStore owner, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The ten position columns and their exact spellings must match ThreadDownloadStore's
		// positionColumns array and its query column lists, or those statements fail at run time.
		final String createTableSql = "create table thread_downlaod_info (_id integer primary key autoincrement, news_id text not null, data_type text not null, position_one integer default 0,position_two integer default 0,position_threed integer default 0,position_four integer default 0,position_five integer default 0,position_six integer default 0,position_seven integer default 0,position_eight integer default 0,position_nine integer default 0,position_ten integer default 0,load_finish integer default 0,operation_time DataTime  );";
		db.execSQL(createTableSql);
		owner.log("创建数据库表 thread_downlaod_info");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS thread_downlaod_info");
		owner.log("删除旧版数据库，重新创建 thread_downlaod_info");
		onCreate(db);
	}
}
