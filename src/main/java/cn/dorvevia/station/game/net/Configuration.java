/*
 * Obtains a configuration value through two chained SOAP calls. getKey sends SECRETKEY1 to
 * getconfig1 and reads "key" from the first element of the JSON reply. getKey1 then sends that key
 * joined with SECRETKEY2 to getconfig2 and returns the "key1" field. Because the second request
 * needs the first result, getKey1 is the only public entry point, and it throws MyException when
 * either step yields nothing.
 */
package cn.dorvevia.station.game.net;

import android.content.Context;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.Android_SoapUtils;
import cn.dorvevia.station.game.utils.ExceptionMessage;
import cn.dorvevia.station.game.utils.MyException;
import cn.dorvevia.station.game.utils.OrganizationJsonData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
	private static final String SECRETKEY1 = "SECRET_KEY_1_PLACEHOLDER";
	private static final String SECRETKEY2 = "SECRET_KEY_2_PLACEHOLDER";

	/**
	 * Uses the sendSoapReceiveData overload without namespace and URL arguments. A JSON parse
	 * failure is only printed here and leaves key null, which getKey1 then reports as the
	 * getConfig1empty error.
	 */
	private static String getKey(Context context) throws MyException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", SECRETKEY1);
		String data = Android_SoapUtils.sendSoapReceiveData("getconfig1",
				params, context);
		if (data == null || "".equals(data)) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context,
					R.string.getConfig1empty));
		}
		String jsonData = OrganizationJsonData.getJsonData(data);
		String key = null;
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonData);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			key = jsonObject.getString("key");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return key;
	}

	public static String getKey1(Context context) throws MyException {
		String key = getKey(context);
		if (key == null || "".equals(key)) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context,
					R.string.getConfig1empty));
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The first key and SECRETKEY2 are joined with no separator; for example, key "k" becomes
		// "k" followed directly by SECRETKEY2.
		params.put("key", key + SECRETKEY2);
		String data = Android_SoapUtils.sendSoapReceiveData("getconfig2",
				params, context);
		if (data == null || "".equals(data)) {
			throw new MyException(ExceptionMessage.getExceptionMsg(context,
					R.string.soapDataEmpty));
		}
		String jsonData = OrganizationJsonData.getJsonData(data);
		String key1 = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonData);
			JSONObject jsonKeyObject = jsonArray.getJSONObject(0);
			key1 = jsonKeyObject.getString("key1");
		} catch (JSONException e) {
			// Unlike getKey, a parse failure at this step is raised to the caller as MyException
			// rather than returning null.
			throw new MyException(ExceptionMessage.getExceptionMsg(context,
					R.string.parserJsonError));
		}
		return key1;
	}
}
