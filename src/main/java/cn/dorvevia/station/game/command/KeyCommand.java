/*
 * Sends one key press or release for a mapped key through SendKeyManager, passing the caller's
 * device id and game package along unchanged.
 */
package cn.dorvevia.station.game.command;

import android.content.Context;

import cn.dorvevia.station.game.service.GameMappingService;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.SendKeyManager;

/**
 * KeyDown / KeyUp: 通过SendKeyManager发送一个按键, key为Linux扫描码
 */
public class KeyCommand extends SuperCommand {

	private static final boolean DBG = true;
	private static final String TAG = "KeyCommand";

	public String action;
	public String extend;
	public String key;

	private SendKeyManager sendKeyManager;

	public KeyCommand(Context context, SendKeyManager sendKeyManager) {
		this.sendKeyManager = sendKeyManager;
	}

	@Override
	public void execute(int device_id, String packageName) {
		try {
			// 按键动作用Linux的值: 1 按下, 0 抬起
			int value = "KeyDown".equals(action) ? 1 : 0;
			// Any action other than KeyDown, including null, sends value 0, which is a release.
			// The key string may carry surrounding spaces, since it is trimmed before parsing.
			sendKeyManager.sendKeyInfoMethod(Integer.parseInt(key.trim()), value,
					GameMappingService.TYPENUM, device_id, packageName);
		} catch (NumberFormatException e) {
			LOG.e(DBG, TAG, "key 不是数字: " + key);
		}
	}
}
