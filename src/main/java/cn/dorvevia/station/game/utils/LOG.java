/*
 * Forwards to android.util.Log only when the caller's print flag is true and LEVEL reaches the
 * method's threshold, from 2 for verbose to 6 for error.
 */
package cn.dorvevia.station.game.utils;

import android.util.Log;

/**
 * @see 单位化输出LOG
 */
public class LOG {

	/**
	 * At 6 every threshold is met, so only the print flag decides.
	 */
	private static int LEVEL = 6;

	public static void v(boolean print, String TAG, String MSG) {
		if (print && LEVEL >= 2) {
			Log.v(TAG, MSG);
		}
	}

	public static void d(boolean print, String TAG, String MSG) {
		if (print && LEVEL >= 3) {
			Log.d(TAG, MSG);
		}

	}

	public static void i(boolean print, String TAG, String MSG) {
		if (print && LEVEL >= 4) {
			Log.i(TAG, MSG);
		}

	}

	public static void w(boolean print, String TAG, String MSG) {
		if (print && LEVEL >= 5) {
			Log.w(TAG, MSG);
		}

	}

	public static void e(boolean print, String TAG, String MSG) {
		if (print && LEVEL >= 6) {
			Log.e(TAG, MSG);
		}

	}
}
