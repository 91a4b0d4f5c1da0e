/*
 * After boot, optionally opens the launch activity and starts the app's background services. The
 * activity only opens when the auto-run setting is on. The data-update service is always started.
 * Each of the other four services is started only when its static checkServiceState flag is false,
 * so a service already marked running is not started again. Any other action is ignored.
 */
package cn.dorvevia.station.game.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dorvevia.station.game.LogoStartActivity;
import cn.dorvevia.station.game.service.CustomMouseService;
import cn.dorvevia.station.game.service.GameMappingService;
import cn.dorvevia.station.game.service.MobileConnectService;
import cn.dorvevia.station.game.service.MultiTouchService;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBService;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

public class BootReceiver extends BroadcastReceiver {
	private static final String TAG = "LY_17StationGame_";
	private static final boolean DBG = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (SystemSettingHelper.getAutoRun(context)) {
				Intent i = new Intent(context, LogoStartActivity.class);
				// NEW_TASK is required because a receiver's context is not an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			// 启动更新数据的服务
			Intent updateDataService = new Intent(context,
					TimingUpdateDataToDBService.class);
			context.startService(updateDataService);
			LOG.d(DBG, TAG, "在 BootReceiver 启动更新数据的服务");
			// 启动键盘转换的服务
			if (!GameMappingService.checkServiceState) {
				Intent startGameMappingService = new Intent(context,
						GameMappingService.class);
				context.startService(startGameMappingService);
				LOG.d(DBG, TAG, "在 BootReceiver 启动键盘转换服务");
			}

			if (!CustomMouseService.checkServiceState) {
				Intent customMouseService = new Intent(context, CustomMouseService.class);
				context.startService(customMouseService);
				LOG.d(DBG, TAG, "在 BootReceiver 启动虚拟鼠标服务");
			}
			
			if (!MultiTouchService.checkServiceState) {
				Intent multiTouchService = new Intent(context, MultiTouchService.class);
				context.startService(multiTouchService);
				LOG.d(DBG, TAG, "在 BootReceiver 启动MultiTouchService服务");
			}

			// 启动连接服务
			LOG.d(DBG, TAG, ">>>>>在 BootReceiver 启动 MobileConnectService 服务 checkServiceState 为: "
					+ MobileConnectService.checkServiceState + "<<<<<<");
			// The flag's value is logged before the check, so boot logs show why a start was
			// skipped.
			if (!MobileConnectService.checkServiceState) {
				// 启动连接服务
				context.startService(new Intent(context, MobileConnectService.class));
				LOG.d(DBG, TAG, ">>>>>>>在 BootReceiver 启动MobileConnectService服务成功<<<<<<<");
			}
		}
	}

}
