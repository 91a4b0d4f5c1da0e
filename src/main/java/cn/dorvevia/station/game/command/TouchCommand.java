/*
 * Injects a single touch-screen MotionEvent at an absolute position, pairing each release with the
 * time of the last press.
 */
package cn.dorvevia.station.game.command;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import cn.dorvevia.station.game.interfaceimpl.SendKeyInfoToShareUidGameImpl;
import cn.dorvevia.station.game.utils.LOG;

/**
 * TouchDown / TouchUp: 在屏幕坐标(gx, gy)注入一次触摸
 */
public class TouchCommand extends SuperCommand {

	private static final boolean DBG = true;
	private static final String TAG = "TouchCommand";

	public String action;
	public String gx;
	public String gy;

	// 抬起要带上按下时的时间
	private static long downTime = 0;

	@Override
	public void execute(int device_id, String packageName) {
		try {
			float x = Float.parseFloat(gx.trim());
			float y = Float.parseFloat(gy.trim());
			// Uptime milliseconds are the time base MotionEvent expects for both the down time and
			// the event time.
			long now = SystemClock.uptimeMillis();
			// Any action other than TouchDown is treated as a release.
			int motionAction = MotionEvent.ACTION_UP;
			if ("TouchDown".equals(action)) {
				// downTime is static, so an up sent by any TouchCommand instance pairs with the
				// last down recorded by any instance.
				downTime = now;
				motionAction = MotionEvent.ACTION_DOWN;
			}
			// The final argument is meta state 0. An up with no earlier down in the process
			// carries down time 0.
			MotionEvent event = MotionEvent.obtain(downTime, now, motionAction, x, y, 0);
			event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			SendKeyInfoToShareUidGameImpl.injectInputEvent(event);
		} catch (NumberFormatException e) {
			LOG.e(DBG, TAG, "坐标不是数字: " + gx + "," + gy);
		}
	}
}
