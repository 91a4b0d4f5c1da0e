/*
 * Reads rows of the ads table into ADsAll objects, mapping _id to the category, json_content to
 * the content and savetime to the save time.
 */
package cn.dorvevia.station.game.db;

import android.content.Context;
import android.database.Cursor;

import cn.dorvevia.station.game.bean.ADsAll;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns rows of the ads table into ADsAll objects; _id is the ad category.
 */
public class ADsDBControl extends DBControl {
	private static final boolean DBG = true;
	private static final String TAG = "ZQ_17StationGame_ADsDBControl";

	public ADsDBControl(Context context) {
		super(context);
		super.TAG = TAG;
	}

	@Override
	public List<Object> query(String tableName, String sql) {
		List<Object> list = null;
		// Returns null, not an empty list, for a missing table name or when the query throws. An
		// empty table gives an empty list.
		if (tableName == null || tableName.length() < 1) {
			return list;
		}
		if (sql == null || sql.length() < 1) {
			// Without sql, the whole table is read, with the name placed between single quotes.
			sql = "select * from '" + tableName + "'";
		}
		LOG.d(DBG, TAG, "" + sql);
		Cursor cursor = null;
		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				list = new ArrayList<Object>();
				// Rows are added in cursor order, so any ordering comes from the sql.
				while (cursor.moveToNext()) {
					ADsAll entity = new ADsAll();
					entity.setGategory(cursor.getInt(cursor.getColumnIndex("_id")));
					entity.setContent(cursor.getString(cursor.getColumnIndex("json_content")));
					entity.setSaveTime(cursor.getLong(cursor.getColumnIndex("savetime")));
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
			dbHelper.close();
		}
		return list;
	}
}
