/*
 * Reads a user name and a balance (0 when absent) from the incoming Intent and only logs them;
 * nothing is stored or forwarded.
 */
package cn.dorvevia.station.game.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dorvevia.station.game.utils.LOG;

public class RefreshBalance extends BroadcastReceiver {
	private static final String TAG = "RefreshBalance";
	private static final boolean DBG = true;

	@Override
	public void onReceive(Context context, Intent intent) {

		String userName = intent.getStringExtra("gamecenter_username");
		if (userName == null || "".equals(userName)) {
		}
		double balance = intent.getDoubleExtra("balance", 0);
		LOG.d(DBG, TAG, "userName: " + userName + " balance:  " + balance);
	}
}
