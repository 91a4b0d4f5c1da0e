/*
 * Raises or lowers the calling thread's Java priority and Linux nice value, printing any failure
 * instead of throwing.
 */
package cn.dorvevia.station.game.utils;

public class ThreadControl {

	public static void setThreadPriority() {
		try {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			// A nice value of -19 sits one step from the most urgent end of the range, -20.
			android.os.Process.setThreadPriority(-19);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setLowestThreadPriority(){
		try {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
