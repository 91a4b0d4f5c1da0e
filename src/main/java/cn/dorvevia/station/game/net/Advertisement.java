/*
 * Fetches advertisement data from the SOAP service and turns the JSON payload into beans for three
 * ad slots. Each getter calls a named remote operation and throws MyException with a localized
 * message when the reply is null or empty; otherwise it returns the reply passed through
 * OrganizationJsonData.getJsonData. The matching parser then reads only the first element of that
 * JSON array and builds a bean when errorcode is 100. The getters whose names end in 2 also send
 * brand_id and log the extracted JSON.
 */
package cn.dorvevia.station.game.net;

import android.content.Context;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.GameDetailsAdsBean;
import cn.dorvevia.station.game.bean.InnerAdvertisementBean;
import cn.dorvevia.station.game.bean.RightAdvertisementBean;
import cn.dorvevia.station.game.utils.Android_SoapUtils;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.ExceptionMessage;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;
import cn.dorvevia.station.game.utils.OrganizationJsonData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement {
	private static final String TAG = "Advertisement";
	private static final boolean DBG = true;

	/**
	 * Passed to every SOAP call and to ExceptionMessage when error text is built.
	 */
	private Context context;

	public Advertisement(Context context) {
		this.context = context;
	}

	/**
	 * Calls getandriodinnerad with no parameters; its output is meant for
	 * parserInnerAdvertisement.
	 */
	public String getInnerAdvertisementMessage() throws MyException {
	    String data = Android_SoapUtils.sendSoapReceiveData("getandriodinnerad",
                null, Common.SERVICENAMESPACE, Common.SERVICEURL, context);
		if (data == null || "".equals(data)) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context,
					R.string.soapDataEmpty));
		}
		return OrganizationJsonData.getJsonData(data);
	}
	
	/**
	 * Same flow as getInnerAdvertisementMessage, but calls getandriodadone with brand_id set to
	 * GameMessage.BRAND and logs the JSON before returning it.
	 */
	public String getInnerAdvertisementMessage2() throws MyException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("brand_id", GameMessage.BRAND);
        String data = Android_SoapUtils.sendSoapReceiveData("getandriodadone", params,
                Common.SERVICENAMESPACE, Common.SERVICEURL, context);
        if (data == null || "".equals(data)) {
            throw new MyException(ExceptionMessage.getExceptionMsg(context,
                    R.string.soapDataEmpty));
        }
        String jsonData = OrganizationJsonData.getJsonData(data);
        LOG.d(DBG, TAG, "letAdv jsonData: " + jsonData);
        return jsonData;
    }

	/**
	 * Expects input shaped like
	 * [{"errorcode":100,"andriodinneradimg":...,"andriodinneradurl":...}]. Null or empty input, or
	 * any errorcode other than 100, returns null. Malformed JSON, an empty array or a missing key
	 * raises a JSONException, which is rethrown as MyException with the parse-error message.
	 */
	public InnerAdvertisementBean parserInnerAdvertisement(String jsonData)
			throws MyException {
		InnerAdvertisementBean bean = null;
		try {
			if (jsonData != null && !"".equals(jsonData)) {
				JSONArray jsonArray = new JSONArray(jsonData);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				int code = jsonObject.getInt("errorcode");
				if (code == 100) {
					bean = new InnerAdvertisementBean(
							jsonObject
									.getString("andriodinneradimg"),
							jsonObject
									.getString("andriodinneradurl"));
				}
			}
		} catch (JSONException e) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context,
					R.string.parserJsonError));
		}
		return bean;
	}

	/**
	 * Calls getandroidadmsg for the right-side ad, with the same empty-reply rule as the other
	 * getters.
	 */
	public String getRightAdvertisementMesage() throws MyException {
		String data = Android_SoapUtils.sendSoapReceiveData("getandroidadmsg",
				null, Common.SERVICENAMESPACE, Common.SERVICEURL, context);
		if (data == null || "".equals(data)) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context,
					R.string.soapDataEmpty));
		}
		return OrganizationJsonData.getJsonData(data);
	}

	/**
	 * Same rules as parserInnerAdvertisement, but passes adrcontent, url and adrimg to the bean
	 * constructor in that order.
	 */
	public RightAdvertisementBean parserRightAdvertisement(String jsonData)
			throws MyException {
		RightAdvertisementBean bean = null;
		try {
			if (jsonData != null && !"".equals(jsonData)) {
				JSONArray jsonArray = new JSONArray(jsonData);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				int code = jsonObject.getInt("errorcode");
				if (code == 100) {
					bean = new RightAdvertisementBean(
							jsonObject.getString("adrcontent"),
							jsonObject.getString("url"),
							jsonObject.getString("adrimg"));
				}
			}
		} catch (JSONException e) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context,
					R.string.parserJsonError));
		}
		return bean;
	}
	
	/**
	 * Calls getandriodinneradtwo with no parameters for the game details ad.
	 */
	public String getGameDetailsAds() throws MyException {
	    String data = Android_SoapUtils.sendSoapReceiveData("getandriodinneradtwo", null,
                Common.SERVICENAMESPACE, Common.SERVICEURL, context);
        if (data == null || "".equals(data)) {
            throw new MyException(ExceptionMessage.getExceptionMsg(context,
                    R.string.soapDataEmpty));
        }
        return OrganizationJsonData.getJsonData(data);
    }
	
	/**
	 * Brand-specific version of getGameDetailsAds that calls getandriodadtwo with brand_id and
	 * logs the result.
	 */
	public String getGameDetailsAds2() throws MyException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("brand_id", GameMessage.BRAND);
        String data = Android_SoapUtils.sendSoapReceiveData("getandriodadtwo", params,
                Common.SERVICENAMESPACE, Common.SERVICEURL, context);
        if (data == null || "".equals(data)) {
            throw new MyException(ExceptionMessage.getExceptionMsg(context,
                    R.string.soapDataEmpty));
        }
        String jsonData = OrganizationJsonData.getJsonData(data);
        LOG.d(DBG, TAG, "gameDetails jsonData: " + jsonData);
        return jsonData;
    }

	/**
	 * Reads the same andriodinneradimg and andriodinneradurl keys as parserInnerAdvertisement, so
	 * both replies share one field layout. Returns null unless errorcode is 100.
	 */
	public GameDetailsAdsBean parserGameDetailsAds(String jsonData)
			throws MyException {
		GameDetailsAdsBean bean = null;
		try {
			if (jsonData != null && !"".equals(jsonData)) {
				JSONArray jsonArray = new JSONArray(jsonData);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				int code = jsonObject.getInt("errorcode");
				if (code == 100) {
					bean = new GameDetailsAdsBean(jsonObject
							.getString("andriodinneradimg"), jsonObject
							.getString("andriodinneradurl"));
				}
			}
		} catch (JSONException e) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context,
					R.string.parserJsonError));
		}
		return bean;
	}
}
