package cn.dorvevia.station.game.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import cn.dorvevia.station.game.utils.LOG;

/**
 * 游戏下载的工具：绑定下载服务（MainActivity 在其生命期内绑定），交下载任务，检查 SD 卡。
 */
public class Utils {
	private static final String TAG = "download.Utils";
	private static final boolean DBG = true;

	/** 已连上的下载服务，未连上时为 null */
	private static DownloadService sService;

	public static class DownloadServiceToken {
		Context mContext;
		ServiceConnection mConnection;

		DownloadServiceToken(Context context, ServiceConnection connection) {
			mContext = context;
			mConnection = connection;
		}
	}

	public static DownloadServiceToken bindToDownloadService(Context context) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				sService = ((DownloadService.LocalBinder) service).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				sService = null;
			}
		};
		Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			return new DownloadServiceToken(context, connection);
		}
		return null;
	}

	public static void unbindFromDownloadService(DownloadServiceToken token) {
		token.mContext.unbindService(token.mConnection);
		sService = null;
	}

	public static boolean checkSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 由下载服务下载，记录须已由 GameDB.insert 写入 */
	public static void downloadTrack(int id, String url) {
		if (sService == null) {
			LOG.e(DBG, TAG, "download service not bound, track " + id);
			return;
		}
		sService.downloadTrack(id, url);
	}
}
