/*
 * Checks a server for a newer version of this app and opens UpdateSoftActivity when one exists.
 * onCreate runs the check on a new thread only when the network is up. updateAPK compares the
 * server versioncode with the installed versionCode and passes the download details on in a
 * bundle. The service stops itself after launching the activity, or when it receives the stop
 * broadcast registered in onStart and released in onDestroy.
 */
package cn.dorvevia.station.game.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.NetWorkIsConnect;
import cn.dorvevia.station.game.utils.RequestServerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能说明 ：检测更新服务，检测是否有新版本
 */

public class UpdateService extends Service {

	private static final String TAG = "JK_17StationGame_UpdateService";
	private static final boolean DBG = true;
	private static Integer versioncode;
	private String apkurl;
	private String softname;
	private String versionname;
	private String introduce;
	private int version;
	private MyReceiver myReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// With no network the service starts but does nothing until it is stopped.
		if (NetWorkIsConnect.theNetIsOK(this)) {
			new Thread() {
				@Override
				public void run() {
					updateAPK();
				}
			}.start();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The null check keeps repeated start commands from registering the receiver more than
		// once.
		if (myReceiver == null) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.dorvevia.station.game.stopService");
			registerReceiver(myReceiver, filter);
		}
		super.onStart(intent, startId);
	}

	/*
	 * 检测更新
	 */
	private void updateAPK() {
		JSONArray result;
		String jsonContent = RequestServerUtil
				.getHttpResponse(Common.JSONDATAPATH);
		Log.e("jk", "jsonContent----" + jsonContent);

		LOG.i(DBG, TAG, "jsonContent---" + jsonContent);
		try {
			if (jsonContent != null) {

				version = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionCode;

				LOG.i(DBG, TAG, "当前版本号：" + version);
				// The response is a single JSON object; wrapping it in brackets lets it parse as
				// an array whose first element is that object.
				jsonContent = "[" + jsonContent + "]";
				result = new JSONArray(jsonContent);
				JSONObject jsonEvent = result.getJSONObject(0);
				if (jsonEvent != null) {
					// getInt and getString throw JSONException when a key is missing; the catch
					// below logs it, and no update is offered.
					this.versioncode = jsonEvent.getInt("versioncode");
					this.apkurl = jsonEvent.getString(UpdateCommon.APKURL);
					this.versionname = jsonEvent.getString("versionname");
					this.introduce = jsonEvent.getString("introduce");

					LOG.i(DBG, TAG, "versioncode：" + versioncode);
					if (apkurl != null && !"".equals(apkurl)) {
						// E.g. installed 12 and server 13 offers the update; an equal or lower
						// server value does nothing, and the service keeps running.
						if (version < versioncode) {
							// The apk file name is the url's last segment, e.g. a/b/game-13.apk
							// gives game-13.apk; DownloadService later saves the file under this
							// name.
							softname = apkurl.substring(apkurl.lastIndexOf('/') + 1);
							Bundle bundle = new Bundle();
							bundle.putString(UpdateCommon.APKURL, apkurl);
							bundle.putString(UpdateCommon.VERSIONNAME, versionname);
							bundle.putString(UpdateCommon.INTRODUCE, introduce);
							bundle.putString(UpdateCommon.SOFTNAME, softname);
							bundle.putInt(UpdateCommon.VERSION, version);
							bundle.putInt(UpdateCommon.NEWVERSION, versioncode);

							Intent intent = new Intent(this,
									UpdateSoftActivity.class);
							intent.putExtras(bundle);
							// NEW_TASK is required to start an activity from a service context.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							this.startActivity(intent);
							LOG.e(DBG, TAG, "start  UpdateSoftActivity");
							stopSelf();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 功能说明 ：收到停止广播时停止服务
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the receiver registered in onStart.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

}
