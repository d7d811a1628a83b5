/*
 * Records, per download key (news_id plus data_type), where each of up to ten threads has got to
 * and whether the download finished. openDatabase must run first, since every other method uses
 * the database field and it stays null until then. Reads and deletes build their WHERE clause with
 * buildKeyClause, while the two update methods bind the key as arguments. queryPositions inserts
 * an empty row for an unknown key so that later updatePosition calls have a row to change, and
 * delete resets a key by removing its row and inserting a fresh one.
 */
package com.welrerio.ge.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welrerio.ge.d.CancelChecker;
import com.welrerio.ge.d.LogUtil;

/**
 * 多线程下载记录的保存
 */
public class ThreadDownloadStore {
	private  final Context context;
	/**
	 * Indexed by thread id, so ids 0 to 9 are valid; id 2 selects position_threed. Any other id
	 * throws inside updatePosition and makes it return false.
	 */
	private final String[] positionColumns = { "position_one", "position_two", "position_threed", "position_four",
			"position_five", "position_six", "position_seven", "position_eight", "position_nine", "position_ten" };
	private SQLiteDatabase database;
	private ThreadDbHelper helper = null;

	public ThreadDownloadStore(Context context) {
		this.context = context;
	}

	void log(String msg) {
		LogUtil.log(this.getClass().toString(), msg);
	}

	private void logError(Throwable e) {
		LogUtil.logException(this.getClass().toString(), e);
	}

	/**
	 * sqlEscapeString quotes the value and doubles inner quotes, so a'b becomes 'a''b'. A null key
	 * yields news_id=null, which SQL never treats as true, so no row matches.
	 */
	private String buildKeyClause(String newsId, String dataType) {
		return "news_id=" + (newsId == null ? null : DatabaseUtils.sqlEscapeString(newsId)) + " and data_type="
				+ (dataType == null ? null : DatabaseUtils.sqlEscapeString(dataType));
	}

	/**
	 * Clearing the field makes a second close a no-op.
	 */
	public void close() {
		if (null != database) {
			database.close();
			database = null;
		}
	}

	/**
	 * Synchronized together with updatePosition, so writes through this store object run one at a
	 * time. Any exception is logged and reported as false.
	 */
	public synchronized boolean updateLoadFinish(int isFinish, String newsId, String dataType) {
		boolean isSuccess = true;
		try {
			database.beginTransaction();
			database.execSQL("update thread_downlaod_info set load_finish =? where news_id=? and data_type=?", new Object[] {
					isFinish, newsId, dataType });
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			logError(e);
			// Ends the transaction opened above so it does not stay open after a failed statement.
			if (null != database)
				database.endTransaction();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 更新数据库的断点位置
	 */
	public synchronized boolean updatePosition(long position, String newsId, String dataType, int threadId,
			CancelChecker checkCancel) {
		boolean isSuccess = true;
		try {
			// Checked before the transaction starts, so a cancelled download writes nothing and
			// gets false.
			if (checkCancel.isCancelled()) {
				return false;
			}
			database.beginTransaction();
			// Only the column name is concatenated, and it comes from the fixed array; the values
			// are bound as arguments.
			String SQL = "update thread_downlaod_info set " + positionColumns[threadId] + " =  ? where news_id=? and data_type=?";
			database.execSQL(SQL, new Object[] { position, newsId, dataType });
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			logError(e);
			if (null != database)
				database.endTransaction();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 查询下载状态是否存在
	 */
	public boolean exists(String newsId, String dataType) {
		boolean exists = false;
		Cursor cursor = database.query("thread_downlaod_info", new String[] { "position_one", "position_two",
				"position_threed", "position_four", "position_five", "position_six", "position_seven", "position_eight",
				"position_nine", "position_ten", "load_finish" }, buildKeyClause(newsId, dataType), null, null, null, null);
		// True only when the query returns a row and the cursor can move to it.
		exists = !(cursor.getCount() == 0 || !cursor.moveToFirst());
		cursor.close();
		return exists;
	}

	public void openDatabase() {
		// Only the first call builds the helper, with schema version 34. If a writable database
		// cannot be opened, it falls back to a read-only one.
		if (helper == null) {
			helper = new ThreadDbHelper(this, context, "mumayi_downlaod_jar_thread", null, 34);
			try {
				database = helper.getWritableDatabase();
			} catch (SQLiteException ex) {
				try {
					database = helper.getReadableDatabase();
				} catch (Exception e) {
					logError(e);
					openDatabase();
				}
			}
		}
	}

	/**
	 * Despite the name, this resets the key: the new row starts with every position and
	 * load_finish at 0.
	 */
	public void delete(String newsId, String dataType) {
		database.delete("thread_downlaod_info", buildKeyClause(newsId, dataType), null);
		insertRecord(newsId, dataType);
	}

	/**
	 * 保存记录条件
	 */
	public long insertRecord(String newsId, String dataType) {
		// Position and load_finish columns are left out, so they take the column default of 0.
		ContentValues values = new ContentValues();
		values.put("news_id", newsId);
		values.put("operation_time", Long.valueOf(System.currentTimeMillis()));
		values.put("data_type", dataType);
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted.
		long id = database.insert("thread_downlaod_info", null, values);
		log("数据添加 " + id);
		return id;
	}

	public long[] queryPositions(String newsId, String dataType) {
		// Slots 0 to 9 hold the position for each thread id and slot 10 holds load_finish. All
		// slots stay 0 when no row exists or the query throws.
		long[] position = new long[11];
		try {
			Cursor cursor = database.query("thread_downlaod_info", new String[] { "position_one", "position_two",
					"position_threed", "position_four", "position_five", "position_six", "position_seven", "position_eight",
					"position_nine", "position_ten", "load_finish" }, buildKeyClause(newsId, dataType), null, null, null, null);
			if (cursor.getCount() != 0 && cursor.moveToFirst()) {
				position[0] = cursor.getLong(cursor.getColumnIndex("position_one"));
				position[1] = cursor.getLong(cursor.getColumnIndex("position_two"));
				position[2] = cursor.getLong(cursor.getColumnIndex("position_threed"));
				position[3] = cursor.getLong(cursor.getColumnIndex("position_four"));
				position[4] = cursor.getLong(cursor.getColumnIndex("position_five"));
				position[5] = cursor.getLong(cursor.getColumnIndex("position_six"));
				position[6] = cursor.getLong(cursor.getColumnIndex("position_seven"));
				position[7] = cursor.getLong(cursor.getColumnIndex("position_eight"));
				position[8] = cursor.getLong(cursor.getColumnIndex("position_nine"));
				position[9] = cursor.getLong(cursor.getColumnIndex("position_ten"));
				position[10] = cursor.getLong(cursor.getColumnIndex("load_finish"));
				cursor.close();
			} else {
				cursor.close();
				// Creates the row for a new key, so this call also registers the download.
				insertRecord(newsId, dataType);
			}
		} catch (Exception e) {
		}
		return position;
	}

}
