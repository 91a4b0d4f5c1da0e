package cn.dorvevia.station.game.download;

import android.content.Context;
import android.database.Cursor;

import cn.dorvevia.station.game.db.DBControl;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDBControl_bak extends DBControl {
	private static final String TAG = DownLoadDBControl_bak.class.getSimpleName();
	private static final boolean DBG = true;
	
	public DownLoadDBControl_bak(Context con) {
		super(con);
		super.TAG = TAG;
	}
	
	@Override
	public List<Object> query(String table ,String sql) {
		List<Object> list = null;
		if (table == null || table.length() < 1) {
			return list;
		}
		
		if ( sql == null || sql.length() < 1 ) {
			// An empty sql selects the whole table with its name quoted, e.g. select * from
			// 'games'.
			sql = "select * from " + "'" + table + "'";
		}
		LOG.d(DBG,TAG,sql+"");
		
		Cursor c = null;
		try {
			c = dbHelper.getWritableDatabase().rawQuery(sql, null);
			if (c != null) {
				list = new ArrayList<Object>();
				while (c.moveToNext()) {
					GameObject game = new GameObject();
					game.setId(c.getInt(c.getColumnIndex("gameid")));
					game.setName(c.getString(c.getColumnIndex("name")));
					game.setUrl(c.getString(c.getColumnIndex("url")));
					game.setSize(c.getInt(c.getColumnIndex("size")));
					game.setDownloadstatus(c.getInt(c.getColumnIndex("downloadstatus")));
					game.setDownloadedsize(c.getInt(c.getColumnIndex("downloadedsize")));
					game.setDownloadtime(c.getInt(c.getColumnIndex("downloadtime")));
					list.add(game);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			LOG.e(DBG,TAG,e+"");
		} finally {
			if (c != null) {
				c.close();
			}
			
			// The helper is closed after every query, whether it succeeded or not.
			dbHelper.close();
		}
		
		return list;
	}
	
}
