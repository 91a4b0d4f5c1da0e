package cn.dorvevia.station.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dorvevia.station.game.interfaceimpl.MultiTouchImpl;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

/**
 * 手机触摸服务: 让MessageProcess把手机的触摸交给MultiTouchImpl注入
 */
public class MultiTouchService extends Service {

	private static final boolean DBG = true;
	private static final String TAG = "MultiTouchService";

	public static boolean checkServiceState = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (Common.MultiTouchImplLock) {
			Common.multiTouchImpl = new MultiTouchImpl();
		}
		checkServiceState = true;
		LOG.d(DBG, TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		synchronized (Common.MultiTouchImplLock) {
			Common.multiTouchImpl = null;
		}
		checkServiceState = false;
		super.onDestroy();
	}
}
