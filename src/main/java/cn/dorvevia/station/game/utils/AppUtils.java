package cn.dorvevia.station.game.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

	/**
	 * Whether the package is installed.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		return gainVersionCode(context, packageName) >= 0;
	}

	/**
	 * versionCode of an installed package, -1 when it is not installed.
	 */
	public static int gainVersionCode(Context context, String packageName) {
		if (packageName == null || packageName.length() < 1) {
			return -1;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * This app's own versionName, or null.
	 */
	public static String gainVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
