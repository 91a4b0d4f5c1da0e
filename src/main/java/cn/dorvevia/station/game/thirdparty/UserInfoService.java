/*
 * Bound service that exposes login data through an IUserInfoService binder; each getUserInfo call
 * fetches JSON through PayInfo and returns it in an Intent.
 */
package cn.dorvevia.station.game.thirdparty;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.utils.MyException;

import org.json.JSONObject;

public class UserInfoService extends Service {

	private IUserInfoService.Stub mBinder = new IUserInfoService.Stub() {
		

		public Intent getUserInfo() throws RemoteException {
			Intent it = new Intent();
			try {
				JSONObject result = PayInfo.TVLoginGetJson(UserInfoService.this);
				// Callers check the boolean result extra first: true means data holds JSON text,
				// and false means it holds the MyException message.
				it.putExtra("result", true);
				it.putExtra("data", result.toString());
			} catch (MyException e) {
				it.putExtra("result", false);
				it.putExtra("data", e.getMessage());
			}
			return it;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
