package cn.dorvevia.station.game.stubs;

import android.content.Context;

import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.RequestServerUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the payment service (Alipay) that RechargeActivity pays through; the real service
 * can't be had here. It never takes money: every payment answers unpaid. Only a test's own call to
 * setPaid(true) makes it answer paid and, as a real provider does, notify the server the app is set
 * to (Common.SERVICEURL, from station.xml) at /pay/notify.
 */
public class PayService {

	private static volatile boolean sPaid = false;

	/** Test-only switch: what every following payment answers. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * Pays amount (yuan) for the user; blocks until the service answers.
	 *
	 * @return true when paid and the server took the notification, false otherwise
	 */
	public static boolean pay(Context context, String username, double amount) {
		if (username == null || amount <= 0 || !sPaid) {
			return false;
		}
		try {
			return RequestServerUtil.getHttpResponse(new URL(new URL(Common.SERVICEURL), "/pay/notify?username="
					+ URLEncoder.encode(username, "UTF-8") + "&amount=" + amount).toString()) != null;
		} catch (IOException e) {
			return false;
		}
	}
}
