package cn.dorvevia.station.game.interfaceimpl;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import cn.dorvevia.station.game.interfaces.ISendKeyInfo;
import cn.dorvevia.station.game.utils.LOG;

/**
 * 底层库不存在时的按键发送: 把Linux扫描码换成Android按键码,经InputManager注入
 * (与系统共享UID,持有INJECT_EVENTS权限)。触摸与鼠标点击也经injectInputEvent注入。
 */
public class SendKeyInfoToShareUidGameImpl implements ISendKeyInfo {

	private static final boolean DBG = true;
	private static final String TAG = "SendKeyInfoToShareUidGameImpl";

	// InputManager.INJECT_INPUT_EVENT_MODE_ASYNC
	private static final int INJECT_MODE_ASYNC = 0;

	// Linux扫描码 -> Android按键码
	private static final SparseIntArray SCANCODES = new SparseIntArray();

	static {
		int[] pairs = { 1, KeyEvent.KEYCODE_ESCAPE, 11, KeyEvent.KEYCODE_0, 14, KeyEvent.KEYCODE_DEL,
				15, KeyEvent.KEYCODE_TAB, 28, KeyEvent.KEYCODE_ENTER, 29, KeyEvent.KEYCODE_CTRL_LEFT,
				42, KeyEvent.KEYCODE_SHIFT_LEFT, 56, KeyEvent.KEYCODE_ALT_LEFT, 57, KeyEvent.KEYCODE_SPACE,
				102, KeyEvent.KEYCODE_MOVE_HOME, 103, KeyEvent.KEYCODE_DPAD_UP, 105, KeyEvent.KEYCODE_DPAD_LEFT,
				106, KeyEvent.KEYCODE_DPAD_RIGHT, 108, KeyEvent.KEYCODE_DPAD_DOWN, 113, KeyEvent.KEYCODE_VOLUME_MUTE,
				114, KeyEvent.KEYCODE_VOLUME_DOWN, 115, KeyEvent.KEYCODE_VOLUME_UP, 125, KeyEvent.KEYCODE_META_LEFT,
				139, KeyEvent.KEYCODE_MENU, 158, KeyEvent.KEYCODE_BACK, 172, KeyEvent.KEYCODE_HOME,
				353, KeyEvent.KEYCODE_DPAD_CENTER, 304, KeyEvent.KEYCODE_BUTTON_A, 305, KeyEvent.KEYCODE_BUTTON_B,
				307, KeyEvent.KEYCODE_BUTTON_X, 308, KeyEvent.KEYCODE_BUTTON_Y, 310, KeyEvent.KEYCODE_BUTTON_L1,
				311, KeyEvent.KEYCODE_BUTTON_R1, 314, KeyEvent.KEYCODE_BUTTON_SELECT, 315, KeyEvent.KEYCODE_BUTTON_START };
		for (int i = 0; i < pairs.length; i += 2) {
			SCANCODES.put(pairs[i], pairs[i + 1]);
		}
		// 数字键1-9为扫描码2-10,字母按键盘上的三排排列
		for (int i = 1; i <= 9; i++) {
			SCANCODES.put(i + 1, KeyEvent.KEYCODE_0 + i);
		}
		String[] rows = { "qwertyuiop", "asdfghjkl", "zxcvbnm" };
		int[] firstScancode = { 16, 30, 44 };
		for (int r = 0; r < rows.length; r++) {
			for (int i = 0; i < rows[r].length(); i++) {
				SCANCODES.put(firstScancode[r] + i, KeyEvent.KEYCODE_A + rows[r].charAt(i) - 'a');
			}
		}
	}

	private Context mContext;
	private long downTime = 0;

	public SendKeyInfoToShareUidGameImpl(Context context) {
		this.mContext = context;
	}

	@Override
	public void sendKeyInfoMethod(int keycode, int action, int type, int device_id, String packageName) {
		int androidKeyCode = SCANCODES.get(keycode, KeyEvent.KEYCODE_UNKNOWN);
		if (androidKeyCode == KeyEvent.KEYCODE_UNKNOWN) {
			LOG.d(DBG, TAG, "扫描码没有对应的按键码: " + keycode);
			return;
		}
		// action: 0 抬起, 1 按下, 2 重复
		long now = SystemClock.uptimeMillis();
		if (action == 1) {
			downTime = now;
		}
		KeyEvent event = new KeyEvent(downTime, now, action == 0 ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN,
				androidKeyCode, action == 2 ? 1 : 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, keycode,
				KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
		injectInputEvent(event);
	}

	/**
	 * 向当前前台的程序注入输入事件(InputManager的隐藏方法)
	 */
	public static boolean injectInputEvent(InputEvent event) {
		try {
			Object inputManager = InputManager.class.getMethod("getInstance").invoke(null);
			return (Boolean) InputManager.class.getMethod("injectInputEvent", InputEvent.class, int.class)
					.invoke(inputManager, event, INJECT_MODE_ASYNC);
		} catch (Exception e) {
			LOG.e(DBG, TAG, "注入事件失败: " + e);
			return false;
		}
	}
}
