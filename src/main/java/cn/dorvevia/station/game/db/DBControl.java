package cn.dorvevia.station.game.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

import java.util.List;

/**
 * Base of the table helpers: each call opens station.db, does its work and closes the helper.
 * Subclasses turn a table's rows into beans in query.
 */
public abstract class DBControl {
	private static final boolean DBG = true;
	protected String TAG = "ZQ_17StationGame_DBControl";
	protected DBHelper dbHelper;

	public DBControl(Context context) {
		dbHelper = new DBHelper(context, Common.DATABASE_NAME, null, Common.DATABASE_VERSION);
	}

	/**
	 * Rows of table as beans; a null or empty sql reads the whole table.
	 */
	public abstract List<Object> query(String table, String sql);

	/**
	 * Returns the new row id, or -1 when the insert failed (e.g. the key exists).
	 */
	public long insert(String table, ContentValues cv) {
		long id = -1;
		try {
			id = dbHelper.getWritableDatabase().insert(table, null, cv);
		} catch (Exception e) {
			LOG.e(DBG, TAG, "insert " + table + ": " + e);
		} finally {
			dbHelper.close();
		}
		return id;
	}

	/**
	 * Inserts the rows in one transaction. A row that cannot go in (e.g. a game already stored
	 * under another category: gamelist's _id is the game id) is skipped, the others are kept;
	 * true when every row went in.
	 */
	public boolean multiInsert(String table, List<ContentValues> cvList) {
		boolean ok = true;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (ContentValues cv : cvList) {
					if (db.insert(table, null, cv) < 0) {
						LOG.e(DBG, TAG, "multiInsert " + table + " skipped " + cv);
						ok = false;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LOG.e(DBG, TAG, "multiInsert " + table + ": " + e);
			ok = false;
		} finally {
			dbHelper.close();
		}
		return ok;
	}

	public int update(String table, String whereClause, ContentValues cv) {
		int rows = 0;
		try {
			rows = dbHelper.getWritableDatabase().update(table, cv, whereClause, null);
		} catch (Exception e) {
			LOG.e(DBG, TAG, "update " + table + ": " + e);
		} finally {
			dbHelper.close();
		}
		return rows;
	}

	public int delete(String table, String whereClause) {
		int rows = 0;
		try {
			rows = dbHelper.getWritableDatabase().delete(table, whereClause, null);
		} catch (Exception e) {
			LOG.e(DBG, TAG, "delete " + table + ": " + e);
		} finally {
			dbHelper.close();
		}
		return rows;
	}

	public boolean doSql(String sql) {
		boolean ok = false;
		try {
			dbHelper.getWritableDatabase().execSQL(sql);
			ok = true;
		} catch (Exception e) {
			LOG.e(DBG, TAG, "doSql " + sql + ": " + e);
		} finally {
			dbHelper.close();
		}
		return ok;
	}
}
