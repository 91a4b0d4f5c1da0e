package cn.dorvevia.station.game.net;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.BuyListBean;
import cn.dorvevia.station.game.bean.ExchangeList;
import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.bean.RechargeBean;
import cn.dorvevia.station.game.utils.Android_SoapUtils;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.ExceptionMessage;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;
import cn.dorvevia.station.game.utils.OrganizationJsonData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电视登录、余额、购买、兑换和记录（SOAP）。服务端错误以 "错误码:说明" 抛出 MyException。
 */
public class PayInfo {
	private static final String TAG = "PayInfo";
	private static final boolean DBG = true;
	public static final String BALANCE_CHANGE = "cn.dorvevia.station.game.net.balance.change";

	// 由 station.xml 覆盖（TimingUpdateDataToDBService.brand_distinguish）
	public static String tvmanufactory = Build.MANUFACTURER;
	public static String tvmodel = Build.MODEL;
	public static String tvproduct = Build.PRODUCT;

	public PayInfo(Context context) {
	}

	public static boolean checkLogin() {
		return Common.USERBEAN != null;
	}

	public static LoginBean TVLogin(Context context) throws MyException {
		TVLoginGetJson(context);
		return Common.USERBEAN;
	}

	public static JSONObject TVLoginGetJson(Context context) throws MyException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("tvmanufactory", tvmanufactory);
		params.put("tvmodel", tvmodel);
		params.put("tvproduct", tvproduct);
		params.put("serial", Build.SERIAL);
		JSONObject json = call(context, "tvlogin", params);
		LoginBean bean = new LoginBean();
		bean.setUserName(json.optString("username"));
		Common.USERBEAN = bean;
		return json;
	}

	public static double refreshBalance(Context context) throws MyException {
		String user = user(context);
		double balance = call(context, "getbalance", params(user)).optDouble("balance", 0);
		Intent intent = new Intent(BALANCE_CHANGE);
		intent.putExtra("balance", balance);
		intent.putExtra("gamecenter_username", user);
		context.sendBroadcast(intent);
		return balance;
	}

	public static boolean buyGame(Context context, String gameId, double rmb, int type) throws MyException {
		Map<String, Object> params = params(user(context));
		params.put("goodsid", gameId);
		params.put("rmb", rmb);
		params.put("type", type);
		call(context, "buygame", params);
		return true;
	}

	/** 返回 100 兑换成功、200 余额不足、300 兑换失败 */
	public static int gameChange(Context context, int gameId, double rmb) throws MyException {
		Map<String, Object> params = params(user(context));
		params.put("goodsid", gameId);
		params.put("rmb", rmb);
		JSONObject json = parse(context, Android_SoapUtils.sendSoapReceiveData("gamechange", params, context));
		int code = json.optInt("errorcode");
		if (code != 100 && code != 200 && code != 300) {
			throw new MyException(code + ":" + json.optString("msg"));
		}
		return code;
	}

	public static ArrayList<RechargeBean> getRecharge_Log(Context context) throws MyException {
		JSONArray list = call(context, "getrechargelog", params(user(context))).optJSONArray("list");
		ArrayList<RechargeBean> records = new ArrayList<RechargeBean>();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			RechargeBean bean = new RechargeBean();
			bean.order_id = o.optString("order_id");
			bean.user_money = o.optDouble("user_money", 0);
			bean.change_time = o.optString("change_time");
			bean.change_desc = o.optInt("change_desc");
			records.add(bean);
		}
		return records;
	}

	public static ArrayList<ExchangeList> getExchangeList(Context context) throws MyException {
		JSONArray list = call(context, "getexchangelog", params(user(context))).optJSONArray("list");
		ArrayList<ExchangeList> records = new ArrayList<ExchangeList>();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			ExchangeList bean = new ExchangeList();
			bean.order_id = o.optString("order_id");
			bean.user_money = o.optDouble("user_money", 0);
			bean.change_time = o.optString("change_time");
			bean.change_desc = o.optString("change_desc");
			bean.game_paid = o.optInt("game_paid");
			records.add(bean);
		}
		return records;
	}

	/** 用户已购买的游戏 */
	public static ArrayList<BuyListBean> getBuyList(Context context) throws MyException {
		JSONArray list = call(context, "getbuylist", params(user(context))).optJSONArray("list");
		ArrayList<BuyListBean> games = new ArrayList<BuyListBean>();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			BuyListBean bean = new BuyListBean();
			bean.setGameid(o.optInt("goodsid"));
			bean.setName(o.optString("goodsname"));
			bean.setBuytime(o.optLong("buytime"));
			bean.setResolution1(o.optString("goodsimagex1"));
			games.add(bean);
		}
		return games;
	}

	private static String user(Context context) throws MyException {
		if (Common.USERBEAN == null) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context, R.string.user_offline));
		}
		return Common.USERBEAN.getUserName();
	}

	private static Map<String, Object> params(String user) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("username", user);
		return params;
	}

	/** 调用服务端方法；errorcode 不是 100 时抛出 "错误码:说明" */
	static JSONObject call(Context context, String method, Map<String, Object> params) throws MyException {
		JSONObject json = parse(context, Android_SoapUtils.sendSoapReceiveData(method, params, context));
		int code = json.optInt("errorcode");
		if (code != 100) {
			LOG.e(DBG, TAG, method + " errorcode " + code);
			throw new MyException(code + ":" + json.optString("msg", ExceptionMessage.getExceptionMsg(context,
					R.string.serverMsgEmpty)));
		}
		return json;
	}

	private static JSONObject parse(Context context, String data) throws MyException {
		String jsonData = OrganizationJsonData.getJsonData(data);
		if (jsonData == null) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context, R.string.soapDataEmpty));
		}
		try {
			return new JSONArray(jsonData).getJSONObject(0);
		} catch (JSONException e) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context, R.string.parserJsonError));
		}
	}
}
