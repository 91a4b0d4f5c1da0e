/*
 * Pauses the command sequence by sleeping the calling thread for a parsed number of milliseconds.
 */
package cn.dorvevia.station.game.command;

import cn.dorvevia.station.game.utils.LOG;

/**
 * Wait: 在处理线程上等待time毫秒,再执行下一条命令
 */
public class WaitCommand extends SuperCommand {

	private static final boolean DBG = true;
	private static final String TAG = "WaitCommand";

	public String time;

	@Override
	public void execute(int device_id, String packageName) {
		try {
			// The calling thread is blocked, so commands that follow run only after the delay.
			Thread.sleep(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			LOG.e(DBG, TAG, "time 不是数字: " + time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
