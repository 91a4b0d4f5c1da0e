package cn.dorvevia.station.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.MobileJoysticksBean;
import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.interfaceimpl.DevicesConnectionStateImpl;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

/**
 * 手机连接服务: 程序运行期间持有手机的连接, 定时发送心跳, 提示手机的连接状态
 */
public class MobileConnectService extends Service {
	private static final boolean DBG = true;
	private static final String TAG = "MobileConnectService";

	private static final long HEART_BEAT_TIME = 5000;

	public static boolean checkServiceState = false;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MobileJoysticksBean bean = (MobileJoysticksBean) msg.obj;
			int text;
			switch (msg.what) {
			case 2:
				text = R.string.deviceConnect_success;
				break;
			case 3:
				text = R.string.deviceConnect_failed;
				break;
			case 0:
				text = R.string.deviceConnect_disconnect;
				break;
			default:
				return;
			}
			String model = bean.getMobileModel() == null ? "" : bean.getMobileModel();
			Toast.makeText(getApplicationContext(), model + getString(text), Toast.LENGTH_SHORT).show();
		}
	};

	private final Runnable heartBeat = new Runnable() {
		@Override
		public void run() {
			new Thread("HeartBeat") {
				@Override
				public void run() {
					ConnectManager.heartBeat();
				}
			}.start();
			handler.postDelayed(this, HEART_BEAT_TIME);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LOG.d(DBG, TAG, "onCreate");
		checkServiceState = true;
		synchronized (Common.DevicesConnectionStateImplLock) {
			Common.devicesConnectionStateImpl = new DevicesConnectionStateImpl(handler);
		}
		handler.postDelayed(heartBeat, HEART_BEAT_TIME);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		LOG.d(DBG, TAG, "onDestroy");
		handler.removeCallbacks(heartBeat);
		synchronized (Common.DevicesConnectionStateImplLock) {
			Common.devicesConnectionStateImpl = null;
		}
		ConnectManager.diconnectDevices();
		checkServiceState = false;
		super.onDestroy();
	}
}
