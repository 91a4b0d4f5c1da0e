package cn.dorvevia.station.game.stubs;

import android.content.Context;

/**
 * Stand-in for the payment service (Alipay) that RechargeActivity pays through; the real service
 * can't be had here. It never takes money: every payment answers unpaid. Only a test's own call to
 * setPaid(true) makes it answer paid.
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
	 * @return true when paid, false when the payment was not completed
	 */
	public static boolean pay(Context context, String username, double amount) {
		if (username == null || amount <= 0) {
			return false;
		}
		return sPaid;
	}
}
