/*
 * Opens an update screen when the app's own dialogReceiver action arrives with extras. The screen
 * is chosen from the auto-update setting, and the received Bundle is passed through unchanged.
 */
package cn.dorvevia.station.game.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dorvevia.station.game.activity.UpdateDialogActivity;
import cn.dorvevia.station.game.update.UpdateSoftActivity;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

public class DialogReceiver extends BroadcastReceiver {
	private static final String TAG = "DialogReceiver";
	private static final boolean DBG = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		LOG.e(DBG, TAG, "dialogReceive");
		if (null != intent) {
			String action = intent.getAction();
			LOG.e(DBG, TAG, "dialogReceive");
			// Calling equals on the constant string avoids a NullPointerException when the action
			// is null.
			if ("cn.dorvevia.station.game.dialogReceiver".equals(action)) {
				Bundle bundle = intent.getExtras();
				// An Intent with no extras is dropped here, and no screen opens.
				if (null != bundle) {
					boolean autoUpdate = SystemSettingHelper.getAutoUpdate(context);
					// With auto-update on, UpdateDialogActivity opens; with it off,
					// UpdateSoftActivity opens. Both need NEW_TASK because they are started from a
					// receiver context.
					if (autoUpdate) {
						Intent updateDialogActivityIntent = new Intent(context,
								UpdateDialogActivity.class);
						updateDialogActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						updateDialogActivityIntent.putExtras(bundle);
						context.startActivity(updateDialogActivityIntent);
					} else {
						Intent update_intent = new Intent(context, UpdateSoftActivity.class);
						update_intent.putExtras(bundle);
						update_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(update_intent);
						LOG.e(DBG, TAG, "start  UpdateSoftActivity");
					}
				}
			}
		}

	}

}
