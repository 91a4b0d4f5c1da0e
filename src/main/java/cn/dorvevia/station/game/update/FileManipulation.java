/*
 * Installs or uninstalls apks. install checks the file and copies it to temp.apk in a folder
 * chosen by the save-path setting. It takes the package name either as this app's own or from a
 * game id in the file name, then starts TclInstallingActivity and broadcasts an install request
 * carrying the temp path and the package. copyFile does the copy, and uninstall opens the system
 * delete screen.
 */
package cn.dorvevia.station.game.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.download.TclInstallingActivity;
import cn.dorvevia.station.game.download.Utils;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.utils.BaseFuction;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.FileUtils;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 
 * 功能说明 ：文件的安装和卸载
 */
public class FileManipulation {
	private static String UNINSTALL_PACKAGE_PREFIX = "package:";

	/**
	 * Deletes a file.
	 * 
	 * @param path
	 *            File path
	 */
	static boolean delFile(String path) {
		File file = new File(path);
		// Returns false rather than throwing when the file is missing or cannot be removed.
		return file.delete();
	}

	/**
	 * Copies the apk to a temporary file and broadcasts an install request
	 * for the game whose id is the file name.
	 * 
	 * @param path
	 *            File path
	 * @param context
	 */
	public static void install(String path, Context context, double version)
			throws Exception {

		try {

			int gameid;

			// Permissions are set on the given path before the existence check.
			BaseFuction.chmod("644", path);

			File file = new File(path);
			// A missing file ends in the exception thrown below, except when an sdcard path is
			// given and the card is unavailable; that case returns after the toast.
			if (!file.exists()) {

				if (path.startsWith("/sdcard/")) {
					if (!Utils.checkSdcardAvailable()) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.sdcard_disabled_install),
								Toast.LENGTH_LONG).show();
						return;
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.file_notexists),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.file_notexists),
							Toast.LENGTH_LONG).show();
				}

				throw new Exception("Nothing found ...");
			}
			String temppath = null;

			// Setting 0 stages the apk on external storage and returns if the card is unavailable;
			// setting 1 uses the app's private download folder.
			int select = SystemSettingHelper.getSavePath(context);

			switch (select) {
			case 0:
				temppath = "/sdcard/.17StationGame/download/";
				if (!Utils.checkSdcardAvailable()) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.sdcard_disabled_install),
							Toast.LENGTH_LONG).show();
					return;
				}
				break;
			case 1:
				temppath = "/data/data/cn.dorvevia.station.game/StationGame/download/";

				break;

			default:
				break;
			}

			new File(temppath).mkdirs();
			// The fixed name means each install overwrites the previous staged copy.
			temppath = temppath + "temp.apk";

			if (!copyFile(path, temppath)) {
				Toast.makeText(context, "文件无法正确安装", Toast.LENGTH_LONG).show();

			} else {
				GameListBeanAll info;
				if (path.startsWith(Common.SAVEDOWNLOAD_ROOT_PATH)) {
					// the app's own update (update/DownloadService) names no game: it installs this package
					info = new GameListBeanAll();
					info.setPackagename(context.getPackageName());
				} else {
					try {
						// The file name must be a number, e.g. .../download/1234 gives game id
						// 1234; any other name shows the error toast and returns.
						gameid = Integer.parseInt(path.substring(
								path.lastIndexOf("/") + 1, path.length()));

					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(context, "文件无法正确安装", Toast.LENGTH_LONG).show();
						return;
					}
					info = GameListModel.getGameById(
							gameid, context);
				}
				// A null lookup means the id matched no known game, so nothing is installed.
				if (info == null) {
					Log.e("xyh", "game.==null");
					Toast.makeText(context, "文件无法正确安装", Toast.LENGTH_LONG).show();
				} else {

					
					// The installing screen is started before the broadcast, and both use the same
					// package name.
					TclInstallingActivity.startInstall(context, info.getPackagename());

					Log.e("xyh", "game.getPackagename(=" + info.getPackagename());
					Intent intent = new Intent("android.intent.action.APPSTORE_INSTALL_APK");
					intent.putExtra("isDownload", false);
					intent.putExtra("Fileurl", temppath);
					intent.putExtra("PackageName", info.getPackagename());
					context.sendBroadcast(intent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Errors are logged and rethrown, so callers such as the download handler see every
			// failure, including the missing-file exception above.
			throw e;
		}

	}
	public static boolean copyFile(String oldPath, String newPath) 
    { 
  	  boolean result=false;
       try { 
           File oldfile = new File(oldPath); 
           File newfile=new File(newPath);
           
           // Any existing target is deleted first, so a stale staged copy is not reused if the
           // copy fails.
           if(newfile.exists()){
			newfile.delete();
            }
           if (oldfile.exists()) { //文件存在时  
               // try-with-resources closes both streams; result stays false if the source is
               // missing or any step throws.
               try (InputStream inStream = new FileInputStream(oldPath); //读入原文件  
                       FileOutputStream fs = new FileOutputStream(newPath)) {
                   FileUtils.copy(inStream, fs);
               }
               result=true;
           }  
       }  
       catch (Exception e) {  
           Log.e("xyh", "error copy error");
           e.printStackTrace();  
       }
       return result;
    }  

	/**
	 * Running uninstalling application.
	 * 
	 * @param packageName
	 *            Application package name
	 * @param context
	 *            Context
	 */
	static void uninstall(String packageName, Context context) {
		// A package: scheme URI with ACTION_DELETE asks the system to show its uninstall
		// confirmation for that package.
		Uri packageURI = Uri.parse(UNINSTALL_PACKAGE_PREFIX + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);

	}

}
