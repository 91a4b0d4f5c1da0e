/*
 * Reads rows of the buylist table into BuyListBean objects, mapping _id, gameid, name, buytime and
 * resolution1 to the matching setters.
 */
package cn.dorvevia.station.game.db;

import android.content.Context;
import android.database.Cursor;

import cn.dorvevia.station.game.bean.BuyListBean;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns rows of the buylist table into BuyListBean objects.
 */
public class BuyListDBControl extends DBControl {
	private static final boolean DBG = true;
	private static final String TAG = "ZQ_17StationGame_BuyListDBControl";

	public BuyListDBControl(Context context) {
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
					BuyListBean entity = new BuyListBean();
					entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					entity.setGameid(cursor.getInt(cursor.getColumnIndex("gameid")));
					entity.setName(cursor.getString(cursor.getColumnIndex("name")));
					entity.setBuytime(cursor.getLong(cursor.getColumnIndex("buytime")));
					entity.setResolution1(cursor.getString(cursor.getColumnIndex("resolution1")));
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
