package cn.dorvevia.station.game.db;

import android.content.Context;

import cn.dorvevia.station.game.bean.ADsAll;
import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.bean.MobileControlTPBean;
import cn.dorvevia.station.game.model.ADsModel;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.model.GameTypeModel;
import cn.dorvevia.station.game.model.MobileControlTPModel;
import cn.dorvevia.station.game.pull.PullDBData;
import cn.dorvevia.station.game.utils.Common;

import java.util.Iterator;
import java.util.List;

/** 
 	Data Init of database.
	Checks whether the database has info and initials it from XML when there is none.
*/
public class InitDBData {

	/**
	 * if no ads info in database, will get info from XML and save to db
	 * 
	 * @param mContext
	 */
	public static void getADSFromXML(Context mContext) {
		
		// if no value from database, parse from XML
		ADsAll entity = ADsModel.getADsByCategory(Common.LEFT_ADS, mContext);
		
		// Only a null result for category 1 triggers the import. Other categories are not checked.
		if (entity == null) {
			List<ADsAll> list = PullDBData.pullADS(mContext);

			// If the XML yields nothing, the table stays empty and the next call tries again.
			if (list != null) {
				Iterator<ADsAll> it = list.iterator();

				while (it.hasNext()) {
					ADsAll ads = it.next();
					ADsModel.insertSingleADs(ads, mContext);
				}
			}
		}
	}

	/**
	 * if no gametype info in database, will get info from XML and save to db
	 * 
	 * @param mContext
	 */
	public static void getGameTypeFromXML(Context mContext) {
		List<CategoryBean> list = GameTypeModel.getAllGameType(mContext);

		// Imports when the stored list is null or empty.
		if (list == null || list.size()<1) {
			List<CategoryBean> xmlList = PullDBData.pullCategoryBean(mContext);

			if (xmlList!=null) {

				Iterator<CategoryBean> it = xmlList.iterator();

				while (it.hasNext()) {
					CategoryBean category = it.next();
					GameTypeModel.insertSingleGameType(category, mContext);

				}
			}

		}

	}

	/**
	 * if no gamelist info in database, will get info from XML and save to db
	 * 
	 * @param mContext
	 */
	public static void getGameListFromXML(Context mContext) {
		List<GameListBeanAll> list = GameListModel.getAllMyGameList(mContext);

		// Unlike the other loaders, only null triggers the import. A non-null empty list skips it.
		if (list == null) {

			List<GameListBeanAll> xmlList = PullDBData.pullGameList(mContext);

			if (xmlList != null) {
				Iterator<GameListBeanAll> it = xmlList.iterator();

				while (it.hasNext()) {
					GameListBeanAll game = it.next();
					GameListModel.insertSingleGame(game, mContext);

				}
			}

		}

	}

	/**
	 * if no gamecontroltp info in database, will get info from XML and save to db
	 * 
	 * @param context
	 */
	public static void getGameControlTypeFromXML(Context context) {
		List<MobileControlTPBean> mobilecontrolList = MobileControlTPModel.getAllEntity(context);

		// Imports only when no template is stored. An XML list that is null or empty inserts
		// nothing.
		if (mobilecontrolList == null || mobilecontrolList.size() == 0) {

			List<MobileControlTPBean> list = PullDBData.pullMobileControl(context);
			
			if (list != null && list.size() > 0) {
				Iterator<MobileControlTPBean> it = list.iterator();

				// Rows are inserted one at a time with no shared transaction, so a failure partway
				// leaves the earlier rows stored.
				while (it.hasNext()) {
					MobileControlTPBean entity = it.next();
					MobileControlTPModel.insertEntity(context,entity);

				}
			}

		}

	}

}
