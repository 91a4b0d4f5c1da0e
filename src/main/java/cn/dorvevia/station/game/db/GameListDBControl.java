/*
 * Reads rows of the gamelist table, or of whatever SQL the caller passes, into GameListBeanAll
 * objects and returns them as a list of plain Objects. query builds a default select when no SQL
 * is given, copies each column into a bean by name, then closes both the cursor and the helper, so
 * every call opens the database again.
 */
package cn.dorvevia.station.game.db;

import android.content.Context;
import android.database.Cursor;

import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class GameListDBControl extends DBControl {
	private static final boolean DBG = true;
	private static final String TAG = "ZQ_17StationGame_GameListDBControl";

	public GameListDBControl(Context context) {
		super(context);
		super.TAG = TAG;
	}

	@Override
	public List<Object> query(String tableName, String sql) {

		List<Object> list = null;

		// A null or empty table name returns null before any database work, so callers must check
		// for null as well as for an empty list.
		if (tableName == null || tableName.length() < 1) {
			return list;
		}
		if (sql == null || sql.length() < 1) {
			// With no SQL, every row of the table is read; for "gamelist" this gives select * from
			// 'gamelist'.
			sql = "select * from '" + tableName + "'";
		}
		LOG.d(DBG, TAG, "" + sql);

		Cursor cursor = null;

		try {
			// The SQL runs with no bound arguments, so any values must already be inside the
			// string.
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				// The list is created only once a cursor comes back. An exception before this
				// point makes the method return null, and one inside the loop returns the rows
				// read so far.
				list = new ArrayList<Object>();
				while (cursor.moveToNext()) {

					GameListBeanAll entity = new GameListBeanAll();

					// Columns are looked up by name, so the query must return columns with these
					// names; select * on gamelist supplies all of them.
					int sort = cursor.getInt(cursor.getColumnIndex("sort"));
					entity.setSort(sort);

					String configurl = cursor.getString(cursor
							.getColumnIndex("configurl"));
					entity.setConfigurl(configurl);

					int operationtype = cursor.getInt(cursor
							.getColumnIndex("operationtype"));
					entity.setOperationtype(operationtype);

					String details = cursor.getString(cursor
							.getColumnIndex("details"));
					entity.setDetails(details);

					// The table column is spelled gategoryid and fills the bean's category id.
					int gategoryid = cursor.getInt(cursor
							.getColumnIndex("gategoryid"));
					entity.setCategoryId(gategoryid);

					String howtoplay = cursor.getString(cursor
							.getColumnIndex("howtoplay"));
					entity.setHowtoplay(howtoplay);

					int gameId = cursor.getInt(cursor.getColumnIndex("_id"));
					entity.setId(gameId);

					String introduction = cursor.getString(cursor
							.getColumnIndex("introduction"));
					entity.setIntroduction(introduction);

					long lastplaytime = cursor.getLong(cursor
							.getColumnIndex("lastplaytime"));
					entity.setLastplaytime(lastplaytime);

					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					entity.setName(name);

					String packagename = cursor.getString(cursor
							.getColumnIndex("packagename"));
					entity.setPackagename(packagename);
					String activityname = cursor.getString(cursor
							.getColumnIndex("activityname"));
					entity.setActivityname(activityname);
					
					String resolution1 = cursor.getString(cursor
							.getColumnIndex("resolution1"));
					entity.setResolution1(resolution1);

					String resolution2 = cursor.getString(cursor
							.getColumnIndex("resolution2"));
					entity.setResolution2(resolution2);

					String resolution3 = cursor.getString(cursor
							.getColumnIndex("resolution3"));
					entity.setResolution3(resolution3);
					String tplconurl = cursor.getString(cursor.getColumnIndex("tplconurl"));
					entity.setTplconurl(tplconurl);
					String downloadurl = cursor.getString(cursor.getColumnIndex("downloadurl"));
					entity.setDownloadurl(downloadurl);
					int price = cursor.getInt(cursor
							.getColumnIndex("price"));
					entity.setGoodsPrice(price);
					
					int versionCode = cursor.getInt(cursor.getColumnIndex("versioncode"));
					entity.setVersionCode(versionCode);
					
					list.add(entity);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(DBG, TAG, "" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			// The helper is closed after every query, even on failure, so the next call reopens
			// the database through getWritableDatabase.
			dbHelper.close();

		}

		return list;
	}

}
