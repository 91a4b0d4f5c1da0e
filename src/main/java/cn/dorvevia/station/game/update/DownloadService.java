/*
 * Downloads an update apk and installs it, showing progress in a notification. onStart reads the
 * url, file name and version from the intent and starts a FileDownloader, which calls back into
 * this service through IDownloadNotify. onPreDownload builds the notification, onProgressUpdate
 * redraws it, and onPostDownload hands the result code to the handler and stops the service. On
 * success the handler opens up file permissions and passes the apk to FileManipulation.install.
 */
package cn.dorvevia.station.game.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.BaseFuction;
import cn.dorvevia.station.game.utils.LOG;

/**
 * 
 * 功能说明 ：下载更新安装包
 */
public class DownloadService extends Service implements IDownloadNotify {
	private static final String TAG = "JK_17StationGame_DownloadService";
	private static final boolean DBG = true;
	private String apkurl;
	private String softname;
	private String appName;
	private int version;
	private Notification notification;
	private NotificationManager manager;
	private Context context = this;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Every start command creates a new FileDownloader, so a second start runs a second
		// download.
		Bundle bundle = intent.getExtras();
		apkurl = bundle.getString(UpdateCommon.APKURL);
		softname = bundle.getString(UpdateCommon.SOFTNAME);
		version = bundle.getInt(UpdateCommon.VERSION);
		LOG.i(DBG, TAG, "version---" + version);
		new FileDownloader(this, this, version, apkurl, softname);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onPreDownload(String name) {

		appName = name;

		// This must run before any progress callback, because onProgressUpdate uses the
		// notification and manager set here.
		notification = new Notification(R.drawable.down_btn_10, this
				.getString(R.string.app_process_remind), System
				.currentTimeMillis());

		notification.icon = R.drawable.down_btn_10;
		notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.down_progress);
		notification.contentView.setTextViewText(R.id.title_text, appName);
		notification.contentView.setProgressBar(R.id.pro, 100, 0, false);
		notification.contentView.setTextViewText(R.id.pro_text, "0%");
		// 点击通知打开更新页面
		notification.contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, UpdateSoftActivity.class), 0);

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onPostDownload(Integer result) {
		// The FileDownloader result code (1 success, 2 to 4 failures) becomes msg.what; stopSelf
		// runs right after posting, before the handler has processed the message.
		Message msg = new Message();
		msg.what = result;
		handler.sendMessage(msg);
		this.stopSelf();
	}

	@Override
	public void onProgressUpdate(Integer progress) {

		// Values below 99 redraw the bar from a fresh RemoteViews, e.g. 42 shows 42%; 99 or more
		// cancels notification id 0, which removes the bar.
		if (progress.intValue() < 99) {
			notification.contentView = new RemoteViews(getApplication()
					.getPackageName(), R.layout.down_progress);
			notification.contentView.setTextViewText(R.id.title_text, appName);
			notification.contentView.setProgressBar(R.id.pro, 100, progress,
					false);
			notification.contentView.setTextViewText(R.id.pro_text, progress
					+ "%");
			manager.notify(0, notification);
		} else {
			manager.cancel(0);
		}
	}

	/**
	 * The handler is created when the service is constructed on the main thread, so messages are
	 * handled there, where the toasts and the install call run.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { // 获取消息
			case 1:
				try {
					// Mode 755 on the folders and 644 on the apk let other users traverse the
					// private folders and read the file, so an installer running as another user
					// can open it.
					BaseFuction.chmod("755",
							"/data/data/cn.dorvevia.station.game/StationGame/");
					BaseFuction
							.chmod("755",
									"/data/data/cn.dorvevia.station.game/StationGame/update/");
					BaseFuction
							.chmod("644",
									"/data/data/cn.dorvevia.station.game/StationGame/update/"
											+ softname);
					FileManipulation
							.install(
									"/data/data/cn.dorvevia.station.game/StationGame/update/"
											+ softname, DownloadService.this,
									version);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(context, R.string.downloadfail,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, R.string.filenofound,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, R.string.filereadfail,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, R.string.downloadcancel,
						Toast.LENGTH_SHORT).show();

				Thread.currentThread().interrupt();
				break;

			default:
				break;
			}

		}
	};

}
