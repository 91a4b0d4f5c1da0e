/*
 * Reports whether any network known to the ConnectivityManager is connected, logging the type name
 * of each network it checks.
 */
package cn.dorvevia.station.game.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetWorkIsConnect {

	private static final String TAG = "ZQ_17StationGame_NetWorkIsConnect";
	
	public static boolean theNetIsOK(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean netIsOK = false;
		// A missing connectivity service or a missing network list gives false.
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// Stops at the first connected network. Networks that are only available, or not
				// even that, are logged and skipped, so if none is connected the result is false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netIsOK = true;
						Log.i(TAG, "netWorkInfo typeName: " + info[i].getTypeName());
						break;
					}else {
						if(info[i].isConnected()){
							netIsOK = true;
							Log.d(TAG, "isConnected typeName: " + info[i].getTypeName());
							break;
						}else{
							Log.d(TAG, "isConnected typeName: " + info[i].getTypeName() + "  false");
							if(info[i].isAvailable()){
								// 可用但未连接，不算网络正常
								Log.d(TAG, "isAvailable typeName: " + info[i].getTypeName());
								continue;
							}else{
								Log.d(TAG, "isAvailable typeName: " + info[i].getTypeName() + "  false");
								continue;
							}
						}
					}
				}
			}
		}
		return netIsOK;
	}
	
}
