/*
 * Reads and writes rows of the mobilecontrol table through MobileTPDBControl and maps them to
 * MobileControlTPBean, with mobiletplid as the key in every lookup. Each static method builds its
 * own MobileTPDBControl, so nothing is shared between calls. The list query returns an empty list,
 * not null, when there are no rows. The write methods turn the database result into a boolean that
 * is true only when that result is above zero.
 */
package cn.dorvevia.station.game.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import cn.dorvevia.station.game.bean.MobileControlTPBean;
import cn.dorvevia.station.game.db.MobileTPDBControl;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class MobileControlTPModel {
	private static final String TAG = MobileControlTPModel.class
			.getSimpleName();
	private static final boolean DBG = true;

	/**
	 * A null context returns null, but a table with no rows returns an empty list, so callers can
	 * tell the two cases apart. The SQL is logged through android.util.Log directly, not through
	 * the DBG-flagged LOG.
	 */
	public static List<MobileControlTPBean> getAllEntity(Context context) {
		List<MobileControlTPBean> entityList = null;
		if (context == null) {
			if (DBG)
				LOG.d(DBG, TAG, " getAllEntity context == null ");
			return entityList;
		}
		MobileTPDBControl mobileTPDB = new MobileTPDBControl(context);
		String sql = "select * from mobilecontrol";
		Log.d(TAG, "getAllEntity():" + sql);
		List<Object> list = mobileTPDB.query("mobilecontrol", sql);
		entityList = new ArrayList<MobileControlTPBean>();
		if (list != null && list.size() > 0) {
			for (Object obj : list) {
				entityList.add((MobileControlTPBean) obj);
			}
		}
		return entityList;
	}

	/**
	 * Returns the first row whose mobiletplid equals id. Returns null for a null context, an id
	 * below 1 or no match.
	 */
	public static MobileControlTPBean getEntityByID(Context context, int id) {
		MobileControlTPBean bean = null;
		if (context == null || id < 1) {
			if (DBG)
				LOG.d(DBG, TAG, " getEntityByID context == null || id < 1");
			return bean;
		}

		MobileTPDBControl mobileTPDB = new MobileTPDBControl(context);
		String sql = "select * from mobilecontrol where "
				+ "mobiletplid = " + id;
		Log.d(TAG, "getEntityByID():" + sql);
		List<Object> list = mobileTPDB.query("mobilecontrol", sql);
		if (list != null && list.size() >= 1) {
			bean = (MobileControlTPBean) list.get(0);
		}
		return bean;
	}

	/**
	 * Inserts every field as given, nulls included. Any insert result of 0 or less yields false,
	 * as do a null context, a null entity or an id below 1.
	 */
	public static boolean insertEntity(Context context,
			MobileControlTPBean entity) {
		boolean b = true;
		if (context == null || entity == null || entity.getMobiletplid() < 1) {
			return b = false;
		}
		ContentValues cv = new ContentValues();
		cv.put("mobiletplid", entity.getMobiletplid());
		cv.put("mobiletplimg", entity.getMobiletplimg());
		cv.put("mobiletplname", entity.getMobiletplname());
		cv.put("updatetime", entity.getUpdatetime());
		MobileTPDBControl mobileTPDB = new MobileTPDBControl(context);
		long result = mobileTPDB.insert("mobilecontrol", cv);
		if (result <= 0) {
			b = false;
		}
		return b;
	}

	/**
	 * Always writes mobiletplid, but writes the image and name only when they are non-empty and
	 * updatetime only when it is above zero, so blank fields keep their stored values. Returns
	 * false when update reports 0 or less.
	 */
	public static boolean updateEntityByID(Context context, int id,
			MobileControlTPBean entity) {
		boolean b = true;
		if (context == null || id < 1 || entity == null
				|| entity.getMobiletplid() < 1) {
			return b = false;
		}
		ContentValues cv = new ContentValues();
		cv.put("mobiletplid", entity.getMobiletplid());
		if (entity.getMobiletplimg() != null
				&& entity.getMobiletplimg().length() > 0)
			cv.put("mobiletplimg", entity.getMobiletplimg());
		if (entity.getMobiletplname() != null
				&& entity.getMobiletplname().length() > 0)
			cv.put("mobiletplname",
					entity.getMobiletplname());
		if (entity.getUpdatetime() > 0)
			cv.put("updatetime", entity.getUpdatetime());

		MobileTPDBControl mobileTPDB = new MobileTPDBControl(context);
		int result = mobileTPDB.update("mobilecontrol",
				"mobiletplid = " + id, cv);
		if (result <= 0) {
			b = false;
		}
		return b;
	}

	/**
	 * Deletes by mobiletplid. Returns false when the guard fails or delete reports 0 or less.
	 */
	public static boolean deleteEntityByID(Context context, int id) {
		boolean b = true;
		if (context == null || id < 1) {
			return b = false;
		}
		MobileTPDBControl mobileTPDB = new MobileTPDBControl(context);
		int result = mobileTPDB.delete("mobilecontrol",
				"mobiletplid = " + id);
		if (result <= 0) {
			b = false;
		}
		return b;
	}

	/**
	 * Deletes all rows, resets the sqlite_sequence counter for mobilecontrol, then returns true
	 * only if a follow-up query with null SQL yields null or no rows.
	 */
	public static boolean cleanTable(Context context) {
		boolean b = false;
		if (context != null) {
			MobileTPDBControl mobileTPDB = new MobileTPDBControl(context);
			mobileTPDB
					.doSql("delete from 'mobilecontrol'");
			mobileTPDB
					.doSql("update sqlite_sequence set seq = 0 where name='mobilecontrol'");
			List<Object> list = mobileTPDB
					.query("mobilecontrol", null);
			if (list == null || list.size() < 1) {
				b = true;
			}
		}
		return b;
	}

}
