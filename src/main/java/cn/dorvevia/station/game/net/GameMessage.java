package cn.dorvevia.station.game.net;

import android.content.Context;

import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.bean.CategorySumAndUpdateTime;
import cn.dorvevia.station.game.bean.GameListBean;
import cn.dorvevia.station.game.bean.GoodsDetailBean;
import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.bean.MobileControlTPBean;
import cn.dorvevia.station.game.utils.MyException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏分类、游戏列表、游戏详情、手机控制图和购买校验（SOAP）。
 */
public class GameMessage {
	// 品牌号，由 station.xml 覆盖
	public static int BRAND = 13;

	private Context context;

	public GameMessage(LoginBean user, Context context) {
		this.context = context;
	}

	public boolean checkPaidGoods(int goodsId, String userName) throws MyException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("goodsid", goodsId);
		params.put("username", userName);
		return PayInfo.call(context, "checkpaidgoods", params).optInt("paid") == 1;
	}

	public List<CategoryBean> getGameType() throws MyException {
		JSONArray list = PayInfo.call(context, "getgametype", null).optJSONArray("list");
		List<CategoryBean> types = new ArrayList<CategoryBean>();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			CategoryBean bean = new CategoryBean();
			bean.setCategoryid(o.optInt("categoryid"));
			bean.setSort(o.optInt("sort"));
			bean.setCategoryname(o.optString("categoryname"));
			bean.setCategoryimagex1(o.optString("categoryimagex1"));
			bean.setCategoryimagex2(o.optString("categoryimagex2"));
			bean.setCategoryimagex3(o.optString("categoryimagex3"));
			bean.setUpdateTime(o.optLong("updatetime"));
			types.add(bean);
		}
		return types;
	}

	public CategorySumAndUpdateTime getCategorysNum(int categoryId) throws MyException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("categoryid", categoryId);
		JSONObject o = PayInfo.call(context, "getcategorysnum", params);
		CategorySumAndUpdateTime bean = new CategorySumAndUpdateTime();
		bean.setCategorySum(o.optInt("categorysum"));
		bean.setUpdateTime(o.optLong("updatetime"));
		return bean;
	}

	public List<GameListBean> getGameList(int categoryId, int start, int count) throws MyException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("categoryid", categoryId);
		params.put("start", start);
		params.put("count", count);
		JSONArray list = PayInfo.call(context, "getgamelist", params).optJSONArray("list");
		List<GameListBean> games = new ArrayList<GameListBean>();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			GameListBean bean = new GameListBean();
			bean.setGoodsid(o.optString("goodsid"));
			bean.setSort_order(o.optInt("sort_order"));
			games.add(bean);
		}
		return games;
	}

	public GoodsDetailBean getGoodsDetail(int goodsId) throws MyException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("goodsid", goodsId);
		JSONObject o = PayInfo.call(context, "getgoodsdetail", params);
		GoodsDetailBean bean = new GoodsDetailBean();
		bean.setGoodsId(o.optString("goodsid"));
		bean.setGoodName(o.optString("goodsname"));
		bean.setGoodsImagex1(o.optString("goodsimagex1"));
		bean.setGoodsImagex2(o.optString("goodsimagex2"));
		bean.setGoodsImagex3(o.optString("goodsimagex3"));
		bean.setGoodsDetailUrl(o.optString("goodsdetailurl"));
		bean.setGoodsDetail(o.optString("goodsdetail"));
		bean.setGoodsIntroduce(o.optString("goodsintroduce"));
		bean.setAndroidConfigfile(o.optString("androidconfigfile"));
		bean.setPackageName(o.optString("packagename"));
		bean.setActivityName(o.optString("activityname"));
		bean.setTplConurlId(o.optInt("tplconurlid"));
		bean.setTplConurl(o.optString("tplconurl"));
		bean.setDownLoadUrl(o.optString("downloadurl"));
		bean.setGoodsPrice(o.optDouble("goodsprice", 0));
		bean.setVersionCode(o.optInt("versioncode"));
		return bean;
	}

	public List<MobileControlTPBean> getMobiletpllist() throws MyException {
		JSONArray list = PayInfo.call(context, "getmobiletpllist", null).optJSONArray("list");
		List<MobileControlTPBean> tpls = new ArrayList<MobileControlTPBean>();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			MobileControlTPBean bean = new MobileControlTPBean();
			bean.setMobiletplid(o.optInt("mobiletplid"));
			bean.setMobiletplname(o.optString("mobiletplname"));
			bean.setMobiletplimg(o.optString("mobiletplimg"));
			bean.setUpdatetime(o.optLong("updatetime"));
			tpls.add(bean);
		}
		return tpls;
	}
}
