/*
 * Reads rows of the gametype table, or of caller-supplied SQL, into CategoryBean objects and
 * returns them as a list of Objects, closing the cursor and the helper on the way out.
 */
package cn.dorvevia.station.game.db;

import android.content.Context;
import android.database.Cursor;

import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class GameTypeDBControl extends DBControl {
	private static final boolean DBG = true;
	private static final String TAG = "ZQ_17StationGame_GameTypeDBControl";

	public GameTypeDBControl(Context context) {
		super(context);
		super.TAG = TAG;
	}

	@Override
	public List<Object> query(String tableName, String sql) {

		List<Object> list = null;

		// A null or empty table name yields null, not an empty list.
		if (tableName == null || tableName.length() < 1) {
			return list;
		}
		if (sql == null || sql.length() < 1) {
			// The default query selects every row, for example select * from 'gametype'.
			sql = "select * from '" + tableName + "'";
		}
		LOG.d(DBG, TAG, "" + sql);

		Cursor cursor = null;

		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				list = new ArrayList<Object>();
				while (cursor.moveToNext()) {

					CategoryBean entity = new CategoryBean();

					// The _id key becomes the category id, and the three resolution columns fill
					// the three category image fields in the same order.
					int categoryid = cursor.getInt(cursor.getColumnIndex("_id"));
					entity.setCategoryid(categoryid);
					
					int sort = cursor.getInt(cursor.getColumnIndex("sort"));
					entity.setSort(sort);
					String categoryName = cursor.getString(cursor
							.getColumnIndex("name"));
					entity.setCategoryname(categoryName);
					String categoryImage1 = cursor.getString(cursor
							.getColumnIndex("resolution1"));
					entity.setCategoryimagex1(categoryImage1);
					String categoryImage2 = cursor.getString(cursor
							.getColumnIndex("resolution2"));
					entity.setCategoryimagex2(categoryImage2);
					String categoryImage3 = cursor.getString(cursor
							.getColumnIndex("resolution3"));
					entity.setCategoryimagex3(categoryImage3);
					// selflastupdate fills the bean's own update time and childlastupdate its
					// child update time; both are read as longs.
					long updatetime = cursor.getLong(cursor
							.getColumnIndex("selflastupdate"));
					entity.setUpdateTime(updatetime);
					
					long childUpdatetime = cursor.getLong(cursor
							.getColumnIndex("childlastupdate"));
					entity.setChildUpdateTime(childUpdatetime);
					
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

			// The helper is closed after each query, even on failure, so later calls reopen the
			// database.
			dbHelper.close();

		}

		return list;
	}

}
