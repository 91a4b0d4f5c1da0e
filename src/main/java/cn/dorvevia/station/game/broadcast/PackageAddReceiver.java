/*
 * Cleans up after an app install by deleting the downloaded installer file that matches the new
 * package. onReceive stores the package name in a field. An AsyncTask then looks the game up by
 * that name, derives its download id and finds the download record. It removes both the file and
 * the record, showing a toast only when both succeed.
 */
package cn.dorvevia.station.game.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.download.GameDB;
import cn.dorvevia.station.game.download.GameObject;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.utils.CalculateDownloadId;
import cn.dorvevia.station.game.utils.LOG;

import java.io.File;
import java.util.List;

public class PackageAddReceiver extends BroadcastReceiver {
	private static final String TAG = "PackageAddReceiver";
	private static final boolean DBG = true;

	private static final int DELETEERROR = 1;
	private static final int DELETESUCCESS = 2;

	private String packageName;
	private Toast mToast;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 一个新应用包已经安装在设备上，数据包括包名（安装的应用程序的包名）
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			// The data string has the form package:<name>, so skipping the 8 characters of
			// "package:" leaves the name; for example, package:com.example.game gives
			// com.example.game.
			packageName = intent.getDataString().substring(8);
			LOG.d(DBG, TAG, "A new application install , packageName: " + packageName);
			// 根据包名查询对应的游戏
			// 1、看是否从数据库查到了id，如果没有查到就不管它了。
			// 2、查到了就根据id再查询数据库看是下载的哪个id
			// 3、根据id删除已下载的安装文件
			new DeleteApk().execute(context);
		}
	}

	// Display an Toast
	private void showToast(int strId, Context context) {
		// One Toast is created lazily and then reused, with only its text changing between calls.
		if (mToast == null) {
			mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		}
		mToast.setText(strId);
		mToast.show();
	}

	private class DeleteApk extends AsyncTask<Context, Void, Integer> {
		private Context mContext;
		private GameListBeanAll gamelistBeanAll;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Context... params) {
			mContext = params[0];
			List<GameListBeanAll> games = GameListModel.getGameListByPackageName(mContext,
					packageName);
			if (games != null && games.size() > 0) {
				// Only the first match is used when several games share the package name.
				gamelistBeanAll = games.get(0);
			} else {
				return DELETEERROR;
			}
			if (gamelistBeanAll == null) {
				return DELETEERROR;
			}
			// The download record is keyed by an id computed from the game's id and version code,
			// not by package name.
			int downLoadId = CalculateDownloadId.getNewId(gamelistBeanAll.getId(),
					gamelistBeanAll.getVersionCode());
			LOG.d(DBG, TAG, "dbId: " + downLoadId);
			GameDB gameDB = new GameDB(mContext);
			GameObject gameObject = gameDB.queryById(downLoadId);
			return removeApk(gameDB, gameObject);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Errors are silent; only DELETESUCCESS shows a toast.
			switch (result) {
			case DELETESUCCESS:
				showToast(R.string.delete_success, mContext);
				break;
			}
			super.onPostExecute(result);
		}

	}

	private int removeApk(GameDB gameDB, GameObject obj) {
		if (gameDB == null || obj == null) {
			return DELETEERROR;
		}
		try {
			String path = obj.getDownloadpath();
			if (path == null || "".equals(path)) {
				return DELETEERROR;
			}
			File file = new File(path);
			boolean success = false;
			// A missing file counts as failure, so the database row is kept.
			if(file.exists()){
				success = file.delete();
			}
			if (success) {
				int result = gameDB.deleteById(obj.getId());
				if (result > 0 && success) {
					return DELETESUCCESS;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DELETEERROR;
	}
}
