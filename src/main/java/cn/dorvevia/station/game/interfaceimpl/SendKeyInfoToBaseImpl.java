package cn.dorvevia.station.game.interfaceimpl;

import cn.dorvevia.station.game.interfaces.ISendKeyInfo;
import cn.dorvevia.station.game.utils.LOG;

import com.welberel.station.jni.KeyBoardParseJni;

/**
 * 经底层库libIKeyConvertjni发送按键
 */
public class SendKeyInfoToBaseImpl implements ISendKeyInfo {

	private static final boolean DBG = true;
	private static final String TAG = "SendKeyInfoToBaseImpl";

	private KeyBoardParseJni keyBoardParseJni;

	public SendKeyInfoToBaseImpl(KeyBoardParseJni keyBoardParseJni) {
		this.keyBoardParseJni = keyBoardParseJni;
	}

	@Override
	public void sendKeyInfoMethod(int keycode, int action, int type, int device_id, String packageName) {
		// 底层的参数顺序是 (action, scancode, type, device_id)
		int state = keyBoardParseJni.sendKeyInfo(action, keycode, type, device_id);
		LOG.d(DBG, TAG, "sendKeyInfo keycode: " + keycode + " action: " + action + " 返回: " + state);
	}
}
