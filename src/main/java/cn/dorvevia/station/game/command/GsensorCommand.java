/*
 * Turns one gravity-sensor step from the mapping file into a single native sendKeyInfo call,
 * choosing down, up or move from action.
 */
package cn.dorvevia.station.game.command;

import cn.dorvevia.station.game.service.GameMappingService;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

import com.welberel.station.jni.KeyBoardParseJni;

/**
 * GsDown / GsMove / GsUp: 模拟重力感应,经底层库送出(事件类型Common.GSENSORFLAG, gx放在扫描码位置,
 * gy放在设备号位置)。底层库不存在时没有模拟重力感应的设备,只记录日志。
 */
public class GsensorCommand extends SuperCommand {

	private static final boolean DBG = true;
	private static final String TAG = "GsensorCommand";

	public String action;
	public String gx;
	public String gy;

	@Override
	public void execute(int device_id, String packageName) {
		if (!KeyBoardParseJni.loadLibState) {
			LOG.d(DBG, TAG, "底层库不存在,忽略模拟重力感应: " + action);
			return;
		}
		// Any action other than GsDown or GsUp, including a null one, is sent as a move.
		int imitate = GameMappingService.ImitateGsensorMove;
		if ("GsDown".equals(action)) {
			imitate = GameMappingService.ImitateGsensorDown;
		} else if ("GsUp".equals(action)) {
			imitate = GameMappingService.ImitateGsensorUp;
		}
		// Both coordinates are parsed before anything is sent. If either is not an integer,
		// nothing reaches the native library and only the error is logged.
		try {
			new KeyBoardParseJni().sendKeyInfo(imitate, Integer.parseInt(gx.trim()),
					Common.GSENSORFLAG, Integer.parseInt(gy.trim()));
		} catch (NumberFormatException e) {
			LOG.e(DBG, TAG, "坐标不是数字: " + gx + "," + gy);
		}
	}
}
