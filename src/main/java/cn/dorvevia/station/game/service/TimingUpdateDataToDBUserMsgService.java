package cn.dorvevia.station.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dorvevia.station.game.bean.BuyListBean;
import cn.dorvevia.station.game.model.BuyListModel;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;

import java.util.ArrayList;

/**
 * 更新登录用户的已购游戏到 buylist 表。
 */
public class TimingUpdateDataToDBUserMsgService extends Service {
	private static final String TAG = "TimingUpdateDataToDBUserMsgService";
	private static final boolean DBG = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Common.USERBEAN != null) {
					ArrayList<BuyListBean> games = null;
					try {
						games = PayInfo.getBuyList(TimingUpdateDataToDBUserMsgService.this);
					} catch (MyException e) {
						LOG.e(DBG, TAG, "已购游戏: " + e.getMessage());
						// 303: 没有已购游戏
						if (e.getMessage() == null || !e.getMessage().startsWith("303:")) {
							stopSelf(startId);
							return;
						}
					}
					BuyListModel.cleanTable(TimingUpdateDataToDBUserMsgService.this);
					BuyListModel.insertMultBuyGames(games, TimingUpdateDataToDBUserMsgService.this);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
