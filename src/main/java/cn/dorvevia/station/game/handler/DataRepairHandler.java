package cn.dorvevia.station.game.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 数据修复服务类：每个进程一个，运行在调用者给的线程上。
 */
public class DataRepairHandler extends Handler {
	private static DataRepairHandler instance;

	private DataRepairHandler(Looper looper) {
		super(looper);
	}

	public static synchronized DataRepairHandler getInstance(Looper looper, Context context) {
		if (instance == null) {
			instance = new DataRepairHandler(looper);
		}
		return instance;
	}
}
