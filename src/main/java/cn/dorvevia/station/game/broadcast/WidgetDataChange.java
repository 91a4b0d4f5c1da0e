/*
 * Receives a broadcast and only writes a debug log line; the Intent's action and extras are not
 * read.
 */
package cn.dorvevia.station.game.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dorvevia.station.game.utils.LOG;

public class WidgetDataChange extends BroadcastReceiver {
	private static final String TAG = "WidgetUpdateData";
	private static final boolean DBG = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		LOG.d(DBG, TAG, "WidgetDataChange");
	}
}
