package cn.dorvevia.station.game.pull;

import android.content.Context;
import android.util.Xml;

import cn.dorvevia.station.game.bean.ADsAll;
import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.bean.MobileControlTPBean;
import cn.dorvevia.station.game.utils.LOG;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the first-run data shipped in assets/initdata/: each file holds <item> elements whose
 * children are named after the table's columns. Each method returns null when its file cannot
 * be read.
 */
public class PullDBData {
	private static final boolean DBG = true;
	private static final String TAG = "ZQ_17StationGame_PullDBData";

	public static List<ADsAll> pullADS(Context context) {
		List<Map<String, String>> items = pullItems(context, "initdata/ads.xml");
		if (items == null) {
			return null;
		}
		List<ADsAll> list = new ArrayList<ADsAll>();
		for (Map<String, String> item : items) {
			ADsAll ads = new ADsAll();
			ads.setGategory((int) number(item, "_id"));
			ads.setContent(item.get("json_content"));
			ads.setSaveTime(number(item, "savetime"));
			list.add(ads);
		}
		return list;
	}

	public static List<CategoryBean> pullCategoryBean(Context context) {
		List<Map<String, String>> items = pullItems(context, "initdata/gametype.xml");
		if (items == null) {
			return null;
		}
		List<CategoryBean> list = new ArrayList<CategoryBean>();
		for (Map<String, String> item : items) {
			CategoryBean category = new CategoryBean();
			category.setCategoryid((int) number(item, "_id"));
			category.setSort((int) number(item, "sort"));
			category.setCategoryname(item.get("name"));
			category.setCategoryimagex1(item.get("resolution1"));
			category.setCategoryimagex2(item.get("resolution2"));
			category.setCategoryimagex3(item.get("resolution3"));
			category.setUpdateTime(number(item, "selflastupdate"));
			category.setChildUpdateTime(number(item, "childlastupdate"));
			list.add(category);
		}
		return list;
	}

	public static List<GameListBeanAll> pullGameList(Context context) {
		List<Map<String, String>> items = pullItems(context, "initdata/gamelist.xml");
		if (items == null) {
			return null;
		}
		List<GameListBeanAll> list = new ArrayList<GameListBeanAll>();
		for (Map<String, String> item : items) {
			GameListBeanAll game = new GameListBeanAll();
			game.setId((int) number(item, "_id"));
			game.setSort((int) number(item, "sort"));
			game.setCategoryId((int) number(item, "gategoryid"));
			game.setOperationtype((int) number(item, "operationtype"));
			game.setName(item.get("name"));
			game.setResolution1(item.get("resolution1"));
			game.setResolution2(item.get("resolution2"));
			game.setResolution3(item.get("resolution3"));
			game.setIntroduction(item.get("introduction"));
			game.setDetails(item.get("details"));
			game.setHowtoplay(item.get("howtoplay"));
			game.setConfigurl(item.get("configurl"));
			game.setPackagename(item.get("packagename"));
			game.setActivityname(item.get("activityname"));
			game.setLastplaytime(number(item, "lastplaytime"));
			game.setTplconurl(item.get("tplconurl"));
			game.setDownloadurl(item.get("downloadurl"));
			game.setGoodsPrice(number(item, "price"));
			game.setVersionCode((int) number(item, "versioncode"));
			list.add(game);
		}
		return list;
	}

	public static List<MobileControlTPBean> pullMobileControl(Context context) {
		List<Map<String, String>> items = pullItems(context, "initdata/mobilecontrol.xml");
		if (items == null) {
			return null;
		}
		List<MobileControlTPBean> list = new ArrayList<MobileControlTPBean>();
		for (Map<String, String> item : items) {
			MobileControlTPBean tpl = new MobileControlTPBean();
			tpl.setMobiletplid((int) number(item, "mobiletplid"));
			tpl.setMobiletplname(item.get("mobiletplname"));
			tpl.setMobiletplimg(item.get("mobiletplimg"));
			tpl.setUpdatetime(number(item, "updatetime"));
			list.add(tpl);
		}
		return list;
	}

	/**
	 * One map (child tag -> text) per <item> of the asset file.
	 */
	private static List<Map<String, String>> pullItems(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			Map<String, String> item = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("item".equals(parser.getName())) {
						item = new HashMap<String, String>();
					} else if (item != null) {
						item.put(parser.getName(), parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
					items.add(item);
					item = null;
				}
				event = parser.next();
			}
			return items;
		} catch (Exception e) {
			LOG.e(DBG, TAG, "pull " + fileName + ": " + e);
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private static long number(Map<String, String> item, String key) {
		String value = item.get(key);
		return value == null || value.length() < 1 ? 0 : Long.parseLong(value);
	}
}
