package cn.dorvevia.station.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dorvevia.station.game.utils.LOG;

/**
 * Owns the schema of six tables: gametype, gamelist, ads, buylist, mobilecontrol and download.
 */
public class DBHelper extends SQLiteOpenHelper {
	private boolean DBG = true;
	private static final String TAG = "DBHelper";

	/**
	 * initial DB
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/* creat table */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every CREATE uses IF NOT EXISTS, so running onCreate again keeps existing tables and
		// rows. An exception skips the remaining CREATE statements and is only logged, not
		// rethrown.
		try {

			// creat table gametype
			String sqlGameType = " CREATE TABLE IF NOT EXISTS gametype (_id INTEGER PRIMARY KEY,sort INTEGER, name VARCHAR(200),resolution1 VARCHAR,resolution2 VARCHAR,resolution3 VARCHAR,selflastupdate LONG, childlastupdate LONG)";
			db.execSQL(sqlGameType);

			// creat table gamelist
			String gameListSQL = " CREATE TABLE IF NOT EXISTS gamelist (_id INTEGER PRIMARY KEY,sort INTEGER, gategoryid INTEGER, operationtype INTEGER,name VARCHAR(200),resolution1 VARCHAR,resolution2 VARCHAR,resolution3 VARCHAR,introduction VARCHAR, details VARCHAR, howtoplay VARCHAR, configurl VARCHAR, packagename VARCHAR, activityname VARCHAR, lastplaytime LONG ,tplconurl VARCHAR ,downloadurl VARHCAR ,price INTEGER ,versioncode INTEGER )";
			db.execSQL(gameListSQL);

			// creat table ads
			String adsSQL = " CREATE TABLE IF NOT EXISTS ads (_id INTEGER PRIMARY KEY, json_content VARCHAR, savetime LONG) ";
			db.execSQL(adsSQL);

			// creat table buylist
			String buylistSQL = " CREATE TABLE IF NOT EXISTS buylist (_id INTEGER PRIMARY KEY AUTOINCREMENT, gameid INTEGER, name VARCHAR, buytime LONG, resolution1 VARCHAR) ";
			db.execSQL(buylistSQL);

			// creat table mobilecontrol
			String mobilecontrolSQL = " CREATE TABLE IF NOT EXISTS mobilecontrol ( mobiletplid INTEGER PRIMARY KEY, mobiletplname VARCHAR, updatetime LONG ,mobiletplimg VARCHAR )";
			db.execSQL(mobilecontrolSQL);

			// creat download table
			String downloadSQL = " CREATE TABLE IF NOT EXISTS download ( _id INTEGER PRIMARY KEY AUTOINCREMENT ,gameid INTEGER , name VARCHAR , url VARCHAR ,downloadpath VARCHAR ,size INTEGER ,downloadstatus INTEGER ,downloadedsize INTEGER ,downloadtime INTEGER )";
			db.execSQL(downloadSQL);

		} catch (Exception e) {
			e.printStackTrace();
			LOG.d(DBG, TAG, "creat table Exception:" + e);
		}
		LOG.d(DBG, TAG, "SQLiteDatabase onCreate");
	}

	/**
	 * If need, version is upgraded, will re-creat table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every table and rebuilds it, so all stored rows are lost whatever
		// oldVersion and newVersion are. IF EXISTS keeps a missing table from stopping the
		// sequence.
		try {
			// DROP table gametype
			db.execSQL("DROP TABLE IF EXISTS gametype");

			// DROP table gamelist
			db.execSQL("DROP TABLE IF EXISTS gamelist");

			// DROP table ads
			db.execSQL("DROP TABLE IF EXISTS ads");

			// DROP table buylist
			db.execSQL("DROP TABLE IF EXISTS buylist");

			// DROP table mobilecontrol
			db.execSQL("DROP TABLE IF EXISTS mobilecontrol");

			// DROP table download
			db.execSQL("DROP TABLE IF EXISTS download");

			// Must follow the drops, or IF NOT EXISTS would keep the old table definitions.
			this.onCreate(db);

		} catch (Exception e) {
			e.printStackTrace();
		}
		LOG.d(DBG, TAG, "SQLiteDatabase onUpgrade");
	}

	/**
	 * delete the database file
	 * 
	 * @param database_name
	 * @return
	 */
	public boolean deleteDatabase(Context context, String database_name) {
		// Deletes the whole named database file through Context, not just these tables. Returns
		// false when nothing was deleted.
		return context.deleteDatabase(database_name);
	}
}
