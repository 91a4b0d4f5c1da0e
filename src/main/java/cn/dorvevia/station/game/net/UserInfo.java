package cn.dorvevia.station.game.net;

import android.content.Context;

import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.utils.MyException;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户名密码登录（SOAP）。
 */
public class UserInfo {
	private Context context;

	public UserInfo(Context context) {
		this.context = context;
	}

	public LoginBean login(String userName, String passWord) throws MyException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", userName);
		params.put("password", passWord);
		LoginBean bean = new LoginBean();
		bean.setUserName(PayInfo.call(context, "login", params).optString("username"));
		return bean;
	}
}
