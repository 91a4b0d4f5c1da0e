package cn.dorvevia.station.game.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.dorvevia.station.game.db.DBControl;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * download 表：每个游戏下载一行，gameid 列存下载 id（CalculateDownloadId）。
 */
public class GameDB extends DBControl {
	private static final String TAG = GameDB.class.getSimpleName();
	private static final boolean DBG = true;
	private static final String TABLE = "download";
	
	public GameDB(Context con) {
		super(con);
		super.TAG = TAG;
	}
	
	@Override
	public List<Object> query(String table ,String sql) {
		return query(table, sql, null);
	}

	public List<Object> query(String table ,String sql, String[] args) {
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
			c = dbHelper.getWritableDatabase().rawQuery(sql, args);
			if (c != null) {
				list = new ArrayList<Object>();
				while (c.moveToNext()) {
					GameObject game = new GameObject();
					game.setId(c.getInt(c.getColumnIndex("gameid")));
					game.setName(c.getString(c.getColumnIndex("name")));
					game.setUrl(c.getString(c.getColumnIndex("url")));
					game.setDownloadpath(c.getString(c.getColumnIndex("downloadpath")));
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

	private ArrayList<GameObject> queryList(String sql, String... args) {
		ArrayList<GameObject> games = new ArrayList<GameObject>();
		List<Object> list = query(TABLE, sql, args);
		if (list != null) {
			for (Object o : list) {
				games.add((GameObject) o);
			}
		}
		return games;
	}

	/** 已下载完成（状态 1）的游戏 */
	public ArrayList<GameObject> getAllDownloaded() {
		return queryList("select * from download where downloadstatus = ? order by _id", "1");
	}

	/** 等待（9）、下载中（3）、暂停（4、6）的游戏 */
	public ArrayList<GameObject> getDownloading() {
		return queryList("select * from download where downloadstatus in (?,?,?,?) order by _id", "3", "4", "6", "9");
	}

	public GameObject queryById(int trackId) {
		ArrayList<GameObject> games = queryList("select * from download where gameid = ?", String.valueOf(trackId));
		return games.isEmpty() ? null : games.get(0);
	}

	/** 该下载的状态（1、3、6、9），没有这条记录时为 -1 */
	public int getDownloadStatus(int trackId) {
		GameObject game = queryById(trackId);
		return game == null ? -1 : game.getDownloadstatus();
	}

	/** 新的下载记录，状态为等待（9）；替换该下载此前出错留下的记录 */
	public long insert(GameObject game) {
		deleteById(game.getId());
		ContentValues cv = new ContentValues();
		cv.put("gameid", game.getId());
		cv.put("name", game.getName());
		cv.put("url", game.getUrl());
		cv.put("size", 0);
		cv.put("downloadedsize", 0);
		cv.put("downloadstatus", DownloadService.STATUS_PENDING);
		cv.put("downloadtime", (int) (System.currentTimeMillis() / 1000));
		return insert(TABLE, cv);
	}

	public int update(int trackId, ContentValues cv) {
		try {
			return dbHelper.getWritableDatabase().update(TABLE, cv, "gameid = ?", new String[] { String.valueOf(trackId) });
		} catch (Exception e) {
			LOG.e(DBG, TAG, "update: " + e);
			return 0;
		} finally {
			dbHelper.close();
		}
	}

	public int deleteById(int trackId) {
		try {
			return dbHelper.getWritableDatabase().delete(TABLE, "gameid = ?", new String[] { String.valueOf(trackId) });
		} catch (Exception e) {
			LOG.e(DBG, TAG, "delete: " + e);
			return 0;
		} finally {
			dbHelper.close();
		}
	}
}
