/*
 * Static helpers that turn ADsAll objects into rows of the "ads" table through ADsDBControl and
 * read them back. The category is stored in the _id column, and every lookup, update and delete
 * filters on that column. Each call builds a fresh ADsDBControl from the Context it is given, so
 * no state is kept between calls. Input that fails a guard returns 0, false or null before any
 * database work.
 */
package cn.dorvevia.station.game.model;

import android.content.ContentValues;
import android.content.Context;

import cn.dorvevia.station.game.bean.ADsAll;
import cn.dorvevia.station.game.db.ADsDBControl;

import java.util.ArrayList;
import java.util.List;

public class ADsModel {

	public static long insertSingleADs(ADsAll ad, Context context){
		
		if (ad == null) {
			return 0;
		}
		ADsDBControl adsdbc = new ADsDBControl(context);
		ContentValues cv = new ContentValues();
		// The category becomes the row key, so only one category value addresses each row here.
		cv.put("_id", ad.getGategory());  
		cv.put("json_content", ad.getContent()); 
		cv.put("savetime", ad.getSaveTime());
		return adsdbc.insert("ads", cv);
	}
	
	public static boolean insertMultiADs(List<ADsAll> adsList,Context context){
	
		if (adsList == null || adsList.size() < 1) {
			return false;
		}
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		for (int i = 0; i < adsList.size(); i++) {
			ADsAll ads = adsList.get(i);
			// Every entry is checked before anything is written. If the third of five ads has
			// category 0, the method returns false and no row is inserted.
			if (ads.getGategory()<1) {
				return false;
			}
			ContentValues cv = new ContentValues();
			cv.put("_id", ads.getGategory());  
			cv.put("json_content", ads.getContent()); 
			cv.put("savetime", ads.getSaveTime());
			cvList.add(cv);
		}
		ADsDBControl adsdbc = new ADsDBControl(context);
		return adsdbc.multiInsert("ads", cvList);
	}
	
	public static ADsAll getADsByCategory(int category,Context context){
		ADsDBControl adsdbc = new ADsDBControl(context);
		List<Object> objList = adsdbc.query("ads", "select * from ads where _id = "+category);
		if (objList != null && objList.size() >= 1) {
			// Only the first matching row is returned. When the query yields null or nothing, the
			// result is null.
			return (ADsAll)objList.get(0);
		}else {
			return null;
		}
	}
	
	public static int updateADsByCategory(int category,ADsAll ad,Context context){
		int rows = 0;
		if (category < 1 || ad == null || ad.getGategory()<1) {
			return rows;
		}
			ContentValues cv = new ContentValues();
			// _id is taken from the ad's own category, so updateADsByCategory(2, ad with category
			// 3) rewrites row 2's key to 3.
			cv.put("_id", ad.getGategory());  
			cv.put("json_content", ad.getContent()); 
			cv.put("savetime", ad.getSaveTime());
		ADsDBControl adsdbc = new ADsDBControl(context);
		rows= adsdbc.update("ads", "_id = "+category, cv);
		return rows;
	}
	
	public static int deleteADsByCategory(int category,Context context){
		int rows = 0;
		if (category < 1) {
			return rows;
		}
		ADsDBControl adsdbc = new ADsDBControl(context);
		rows = adsdbc.delete("ads", "_id = "+category);
		return rows;
	}
	
	public static boolean cleanTable(Context context){
		ADsDBControl adsdbc = new ADsDBControl(context);
		adsdbc.doSql("delete from 'ads'");
		/**
		 * 重置ads表id的起始值
		 */
		adsdbc.doSql("update sqlite_sequence set seq = 0 where name='ads'");
		// The result comes from reading the table back after both statements: true when that read
		// gives null or no rows, false if any row remains.
		List<Object> list = adsdbc.query("ads", null);
		if (list != null && list.size() >= 1) {
			return false;
		}else {
			return true;
		}
	}
	
	
}
