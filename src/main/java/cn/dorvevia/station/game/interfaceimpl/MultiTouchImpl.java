package cn.dorvevia.station.game.interfaceimpl;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import cn.dorvevia.station.game.bean.MultiTouchEvent;
import cn.dorvevia.station.game.interfaces.IMultiTouchListener;

/**
 * 手机触摸: 在(x, y)注入触摸。action是协议类型: 4 按下, 5 抬起, 6 移动
 */
public class MultiTouchImpl implements IMultiTouchListener {

	private long downTime = 0;

	@Override
	public void onMultiTouch(MultiTouchEvent event) {
		long now = SystemClock.uptimeMillis();
		int action;
		switch (event.action) {
		case 4:
			downTime = now;
			action = MotionEvent.ACTION_DOWN;
			break;
		case 5:
			action = MotionEvent.ACTION_UP;
			break;
		case 6:
			action = MotionEvent.ACTION_MOVE;
			break;
		default:
			return;
		}
		MotionEvent motionEvent = MotionEvent.obtain(downTime, now, action, event.x, event.y, 0);
		motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		SendKeyInfoToShareUidGameImpl.injectInputEvent(motionEvent);
	}
}
