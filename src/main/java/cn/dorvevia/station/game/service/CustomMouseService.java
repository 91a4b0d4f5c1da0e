package cn.dorvevia.station.game.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.MouseEvent;
import cn.dorvevia.station.game.interfaceimpl.MouseEventImpl;
import cn.dorvevia.station.game.interfaceimpl.SendKeyInfoToShareUidGameImpl;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

/**
 * 手机鼠标服务: 屏幕上的悬浮光标随手机的移动事件移动(类型2、3,x y为移动量),
 * 点击(类型1 按下, 0 抬起)在光标处注入触摸
 */
public class CustomMouseService extends Service {

	private static final boolean DBG = true;
	private static final String TAG = "CustomMouseService";

	public static boolean checkServiceState = false;

	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private ImageView mouseView;
	private int screenWidth;
	private int screenHeight;
	private long downTime = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MouseEvent event = (MouseEvent) msg.obj;
			if (event.type == 2 || event.type == 3) {
				params.x = Math.max(0, Math.min(screenWidth - 1, params.x + event.x));
				params.y = Math.max(0, Math.min(screenHeight - 1, params.y + event.y));
				mouseView.setVisibility(View.VISIBLE);
				windowManager.updateViewLayout(mouseView, params);
			} else {
				int action = event.type == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
				if (action == MotionEvent.ACTION_DOWN) {
					downTime = SystemClock.uptimeMillis();
				}
				MotionEvent motionEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
						params.x, params.y, 0);
				motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
				SendKeyInfoToShareUidGameImpl.injectInputEvent(motionEvent);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		mouseView = new ImageView(this);
		mouseView.setImageResource(R.drawable.mouse);
		mouseView.setVisibility(View.GONE);
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = screenWidth / 2;
		params.y = screenHeight / 2;
		windowManager.addView(mouseView, params);

		synchronized (Common.MouseEventImplLock) {
			Common.mouseEventImpl = new MouseEventImpl(handler);
		}
		checkServiceState = true;
		LOG.d(DBG, TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		synchronized (Common.MouseEventImplLock) {
			Common.mouseEventImpl = null;
		}
		windowManager.removeView(mouseView);
		checkServiceState = false;
		super.onDestroy();
	}
}
