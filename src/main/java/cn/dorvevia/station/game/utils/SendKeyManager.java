/*
 * Picks one ISendKeyInfo implementation at construction and forwards every key event to it. It
 * uses the JNI-backed base implementation when useKeyLibrary is true, and otherwise the shared-uid
 * game implementation built from the context.
 */
package cn.dorvevia.station.game.utils;

import android.content.Context;

import cn.dorvevia.station.game.interfaceimpl.SendKeyInfoToBaseImpl;
import cn.dorvevia.station.game.interfaceimpl.SendKeyInfoToShareUidGameImpl;
import cn.dorvevia.station.game.interfaces.ISendKeyInfo;

import com.welberel.station.jni.KeyBoardParseJni;

public class SendKeyManager {

	private static final boolean DBG = true;

	private static final String TAG = "SendKeyManager";

	private ISendKeyInfo sendKeyInfo;

	public SendKeyManager(boolean useKeyLibrary, KeyBoardParseJni keyBoardParseJni,
			Context context) {
		// DBG is true, so these messages print whenever LOG's level allows debug.
		LOG.d(DBG, TAG, "useKeyLibrary " + useKeyLibrary);
		if (useKeyLibrary) {
			sendKeyInfo = new SendKeyInfoToBaseImpl(keyBoardParseJni);
			LOG.d(DBG, TAG, "创建  SendKeyInfoToBaseImpl 对象成功!");
		} else {
			sendKeyInfo = new SendKeyInfoToShareUidGameImpl(context);
			LOG.d(DBG, TAG, "创建  SendKeyInfoToShareUidGameImpl 对象成功!");
		}
	}

	public void sendKeyInfoMethod(int keycode, int action, int type,
			int device_id, String packageName) {
		if (sendKeyInfo != null) {
			// All five arguments pass through unchanged.
			sendKeyInfo.sendKeyInfoMethod(keycode, action, type, device_id,
					packageName);

		}
	}

}
