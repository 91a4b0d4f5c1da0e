package cn.dorvevia.station.game.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.dorvevia.station.game.bean.StatisticsBean;
import cn.dorvevia.station.game.bean.StatisticsGameBean;
import cn.dorvevia.station.game.bean.StatisticsGameCenterBean;
import cn.dorvevia.station.game.utils.Android_SoapUtils;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据统计：601 游戏大厅打开/关闭，602 游戏启动/退出，603 游戏下载，发往 Common.STATISTICSURL。
 */
public class StatisticsHandler extends Handler {
	private static final String TAG = "StatisticsHandler";
	private static final boolean DBG = true;
	private Context mContext;

	public StatisticsHandler(Looper looper, Context context) {
		super(looper);
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		data.setClassLoader(StatisticsBean.class.getClassLoader());
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String method;
		StatisticsBean bean;
		if (msg.what == 601) {
			StatisticsGameCenterBean center = data.getParcelable("GAMECENTERINFO_FLAG");
			method = "gamecenterinfo";
			bean = center;
			if (center != null) {
				params.put("versionname", center.versionName);
				params.put("type", center.type);
			}
		} else if (msg.what == 602 || msg.what == 603) {
			StatisticsGameBean game = data.getParcelable(msg.what == 602 ? "GAMEINFO_FLAG" : "DOWNLOADGAMEINFO_FLAG");
			method = msg.what == 602 ? "gameinfo" : "downloadgameinfo";
			bean = game;
			if (game != null) {
				params.put("gamename", game.gameName);
				params.put("gameid", game.gameId);
				if (msg.what == 602) {
					params.put("type", game.type);
				}
			}
		} else {
			return;
		}
		if (bean == null) {
			return;
		}
		params.put("username", bean.userName);
		params.put("brand", bean.brand);
		params.put("model", bean.model);
		try {
			Android_SoapUtils.sendSoapReceiveData(method, params, Common.STATISTICSNAMESPACE,
					Common.STATISTICSURL, mContext);
			LOG.d(DBG, TAG, method + " 统计已发送");
		} catch (MyException e) {
			LOG.e(DBG, TAG, method + " " + e.getMessage());
		}
	}
}
