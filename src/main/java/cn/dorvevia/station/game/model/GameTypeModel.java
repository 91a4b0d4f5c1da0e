/*
 * Reads and writes rows of the gametype table through GameTypeDBControl and maps them to and from
 * CategoryBean objects. Every method is static, takes a Context and builds a fresh
 * GameTypeDBControl for that call, so no state is kept between calls. Queries return rows ordered
 * by sort, highest first. They return null rather than an empty list when the context is null or
 * nothing matches. Writes copy bean fields into ContentValues keyed by column name; the update
 * path skips unset fields, while both insert paths write every column.
 */
package cn.dorvevia.station.game.model;

import android.content.ContentValues;
import android.content.Context;

import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.db.GameTypeDBControl;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class GameTypeModel {
	private static final String TAG = "ZQ_17StationGame_" + GameTypeModel.class.getSimpleName();
	/**
	 * Passed as the first argument to every LOG call in this class, together with TAG.
	 */
	private static final boolean DBG = true;

	/**
	 * Returns every gametype row, highest sort first, or null (never an empty list) when the
	 * context is null or the table has no rows, so callers must check for null. Each element is
	 * cast to CategoryBean, so the query for gametype has to yield CategoryBean objects or a
	 * ClassCastException is thrown.
	 */
	public static List<CategoryBean> getAllGameType(Context context) {
		List<CategoryBean> cateList = null;
		if (context != null) {
			List<Object> list = new GameTypeDBControl(context).query("gametype",
					"select * from gametype order by sort desc ");
			if (list != null && list.size() >= 1) {
				cateList = new ArrayList<CategoryBean>();
				for (Object obj : list) {
					cateList.add((CategoryBean) obj);
				}
			}
		}
		return cateList;
	}

	/**
	 * Looks up a row by _id; the int is concatenated into the SQL as a number. Returns the first
	 * row of the result, or null when the context is null or no row matches.
	 */
	public static CategoryBean getGameTypeByID(Context context, int id) {
		CategoryBean bean = null;
		if (context != null) {
			GameTypeDBControl gtdbc = new GameTypeDBControl(context);
			String sql = "select * from gametype"
					+ " where _id = " + id
					+ " order by sort desc ";
			List<Object> list = gtdbc.query("gametype", sql);
			LOG.d(DBG, TAG, "getGameTypeByID():" + sql);
			if (list != null && list.size() >= 1) {
				bean = null;
				if (list != null && list.size() > 0)
					bean = (CategoryBean) list.get(0);
			}
		}
		return bean;
	}

	/**
	 * Finds the first category whose name equals TypeName exactly. A null or empty name returns
	 * null without touching the database. If several rows share the name, the one with the highest
	 * sort wins because of the order clause.
	 */
	public static CategoryBean getGameTypeByName(Context context,
			String TypeName) {
		CategoryBean bean = null;
		if (context != null && TypeName != null && TypeName.length() >= 1) {
			GameTypeDBControl gtdbc = new GameTypeDBControl(context);
			// quotes in the name are doubled so it stays one SQL literal
			String sql = "select * from gametype"
					+ " where name = '" + TypeName.replace("'", "''")
					+ "' order by sort desc ";
			List<Object> list = gtdbc.query("gametype", sql);
			LOG.d(DBG, TAG, "getGameTypeByName():" + sql);
			if (list != null && list.size() >= 1) {
				bean = null;
				if (list != null && list.size() > 0)
					bean = (CategoryBean) list.get(0);
			}
		}
		return bean;
	}

	/**
	 * Returns all categories except the one named TypeName, highest sort first. For example, with
	 * rows A (sort 3), B (sort 5) and C (sort 1) and TypeName "B", the result is [A, C]. A null or
	 * empty name returns null rather than the full list, and so does a result with no rows.
	 */
	public static List<CategoryBean> getGameTypeNotIncludeName(Context context,
			String TypeName) {
		List<CategoryBean> cateList = null;
		if (context != null && TypeName != null && TypeName.length() >= 1) {
			GameTypeDBControl gtdbc = new GameTypeDBControl(context);
			// quotes in the name are doubled so it stays one SQL literal
			String sql = "select * from gametype"
					+ " where name NOT IN ( '"
					+ TypeName.replace("'", "''") + "') order by sort desc ";
			List<Object> list = gtdbc.query("gametype", sql);
			LOG.d(DBG, TAG, "getGameTypeNotIncludeName():" + sql);
			if (list != null && list.size() >= 1) {
				cateList = new ArrayList<CategoryBean>();
				for (Object obj : list) {
					cateList.add((CategoryBean) obj);
				}
			}
		}
		return cateList;
	}

	/**
	 * Updates the row whose _id equals id, writing only the fields the bean has set: numbers only
	 * when above zero and strings only when non-null. As a result, a zero sort or timestamp cannot
	 * be stored through this method. The bean's own categoryid is written to _id as well, so a
	 * bean whose id differs from the argument gives the row a new key. Returns what gtdbc.update
	 * reports, or 0 when a precondition fails.
	 */
	public static int updateGameTypeByID(int id, CategoryBean category,
			Context context) {
		int i = 0;
		if (context != null && id >= 1 && category != null
				&& category.getCategoryid() >= 1) {
			ContentValues cv = new ContentValues();
			if (category.getCategoryid() > 0)
				cv.put("_id", category.getCategoryid());
			if (category.getSort() > 0)
				cv.put("sort", category.getSort());
			if (category.getCategoryname() != null)
				cv.put("name", category.getCategoryname());
			if (category.getCategoryimagex1() != null)
				cv.put("resolution1",
						category.getCategoryimagex1());
			if (category.getCategoryimagex2() != null)
				cv.put("resolution2",
						category.getCategoryimagex2());
			if (category.getCategoryimagex3() != null)
				cv.put("resolution3",
						category.getCategoryimagex3());

			if (category.getUpdateTime() > 0)
				cv.put("selflastupdate",
						category.getUpdateTime());
			if (category.getChildUpdateTime() > 0)
				cv.put("childlastupdate",
						category.getChildUpdateTime());

			GameTypeDBControl gtdbc = new GameTypeDBControl(context);
			i = gtdbc.update("gametype",
					"_id = " + id, cv);
		}
		return i;
	}

	/**
	 * Inserts one row with every column set, including null strings and zero numbers, where the
	 * update path would skip them. Returns the insert result, or 0 when the context or bean is
	 * null or the bean's id is below 1.
	 */
	public static long insertSingleGameType(CategoryBean category,
			Context context) {
		long result = 0;
		if (context != null && (category != null)
				&& category.getCategoryid() >= 1) {
			ContentValues cv = new ContentValues();
			cv.put("sort", category.getSort());
			cv.put("_id", category.getCategoryid());
			cv.put("name", category.getCategoryname());
			cv.put("resolution1",
					category.getCategoryimagex1());
			cv.put("resolution2",
					category.getCategoryimagex2());
			cv.put("resolution3",
					category.getCategoryimagex3());
			cv.put("selflastupdate",
					category.getUpdateTime());
			cv.put("childlastupdate",
					category.getChildUpdateTime());
			result = new GameTypeDBControl(context).insert(
					"gametype", cv);
		}
		return result;
	}

	/**
	 * Builds one ContentValues per bean and hands the whole list to multiInsert in a single call.
	 * A null element throws inside the loop, and the catch then returns false before anything
	 * reaches the database.
	 */
	public static boolean insertMultiGameType(List<CategoryBean> categoryList,
			Context context) {
		boolean b = false;
		if (categoryList != null && categoryList.size() >= 1 && context != null) {
			GameTypeDBControl gtdbc = new GameTypeDBControl(context);
			List<ContentValues> list = new ArrayList<ContentValues>();
			int i = 0;
			try {
				for (i = 0; i < categoryList.size(); ++i) {
					ContentValues cv = new ContentValues();
					CategoryBean category = categoryList.get(i);
					cv.put("_id", category.getCategoryid());
					cv.put("sort", category.getSort());
					cv.put("name",
							category.getCategoryname());
					cv.put("resolution1",
							category.getCategoryimagex1());
					cv.put("resolution2",
							category.getCategoryimagex2());
					cv.put("resolution3",
							category.getCategoryimagex3());
					cv.put("selflastupdate",
							category.getUpdateTime());
					cv.put("childlastupdate",
							category.getChildUpdateTime());
					list.add(cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LOG.e(DBG, TAG, "" + e);
				return b;
			}
			// Reached only after every bean has been converted; the result is whatever multiInsert
			// reports.
			b = gtdbc.multiInsert("gametype", list);
		}
		return b;
	}

	/**
	 * Deletes the row with the given _id. An id below 1 or a null context skips the database and
	 * returns 0.
	 */
	public static int deleteGameTypeByID(int id, Context context) {
		int result = 0;

		if (id >= 1 && context != null) {
			GameTypeDBControl gtdbc = new GameTypeDBControl(context);
			result = gtdbc.delete("gametype",
					"_id = " + id);
		}

		return result;
	}

	/**
	 * Deletes every row, then sets this table's counter in SQLite's sqlite_sequence to 0, so that
	 * an AUTOINCREMENT key would start again from 1. Success is judged by querying again with null
	 * as the SQL. Both a null result and an empty list count as empty.
	 */
	public static boolean cleanTable(Context context) {
		boolean b = false;
		if (context != null) {
			GameTypeDBControl gtdbc = new GameTypeDBControl(context);
			gtdbc.doSql("delete from 'gametype'");
			gtdbc.doSql("update sqlite_sequence set seq = 0 where name='gametype'");
			List<Object> list = gtdbc.query("gametype", null);
			if (list == null || list.size() < 1)
				b = true;
		}
		return b;
	}
}
