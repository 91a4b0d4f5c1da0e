/*
 * Reads the mobilecontrol table, or the results of caller-supplied SQL, into MobileControlTPBean
 * objects, with the same null checks, default select and closing in finally as the other table
 * readers.
 */
package cn.dorvevia.station.game.db;

import android.content.Context;
import android.database.Cursor;

import cn.dorvevia.station.game.bean.MobileControlTPBean;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class MobileTPDBControl extends DBControl {
	private static final boolean DBG = true;
	/**
	 * The tag is the full class name, unlike the fixed strings in the other readers.
	 */
	private static final String TAG = MobileTPDBControl.class.getName();

	public MobileTPDBControl(Context context) {
		super(context);
		super.TAG = TAG;
	}

	@Override
	public List<Object> query(String tableName, String sql) {

		List<Object> list = null;

		if (tableName == null || tableName.length() < 1) {
			return list;
		}
		if (sql == null || sql.length() < 1) {
			sql = "select * from '" + tableName + "'";
		}
		LOG.d(DBG, TAG, "" + sql);

		Cursor cursor = null;

		try {
			// rawQuery gets no bind arguments, so the SQL string must be complete.
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				list = new ArrayList<Object>();
				while (cursor.moveToNext()) {

					MobileControlTPBean entity = new MobileControlTPBean();

					// This table keys its rows on mobiletplid, not _id, so that column supplies
					// the template id.
					int Mobiletplid = cursor.getInt(cursor.getColumnIndex("mobiletplid"));
					entity.setMobiletplid(Mobiletplid);

					String mobiletplimg = cursor.getString(cursor.getColumnIndex("mobiletplimg"));
					entity.setMobiletplimg(mobiletplimg);

					String mobiletplname = cursor.getString(cursor.getColumnIndex("mobiletplname"));
					entity.setMobiletplname(mobiletplname);

					long updatetime = cursor.getLong(cursor.getColumnIndex("updatetime"));
					entity.setUpdatetime(updatetime);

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
			// The helper is closed after every call, on success or failure.
			dbHelper.close();
		}
		return list;
	}
}
