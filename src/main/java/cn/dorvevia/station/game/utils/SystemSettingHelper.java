/*
 * Stores app-wide settings in one private SharedPreferences file named by
 * ALLSYSTEMSETTING_PREFERENCES, with a getter and a setter per key. Every call reopens that file
 * by name. When a key was never written, boolean and int getters fall back to the bool or integer
 * resource named like the key, while string getters fall back to an empty string or null. Setters
 * put one key through an editor and commit it. A getter and its setter must use the same key
 * literal, or the stored value is never read back.
 */
package cn.dorvevia.station.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dorvevia.station.game.R;

public final class SystemSettingHelper {

	/**
	 * All methods open this one file, so the keys share one namespace; storing a key with a
	 * different type makes its typed getter throw ClassCastException.
	 */
	private static final String ALLSYSTEMSETTING_PREFERENCES = "systemsetting";

	/**
	 * 
	 * @param context
	 * @return true 自动运动上次使用的应用，false不自动运行
	 * 
	 */
	public static boolean getAutoRun(Context context) {
		// getSharedPreferences caches the instance per name, so reopening the file on every call
		// costs little.
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// A saved value wins; R.bool.autorun is only the fallback, so changing that resource
		// affects only installs where SetAutoRun never ran.
		boolean ar = sp.getBoolean("autorun", context.getResources()
				.getBoolean(R.bool.autorun));
		return ar;
	}

	/**
	 * 
	 * @param context
	 * @param bool
	 *            是否自动运行上次应用
	 */
	public static void SetAutoRun(Context context, boolean bool) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The literal autorun must match the one in getAutoRun, since each method repeats its key
		// instead of sharing a constant.
		editor.putBoolean("autorun", bool);
		// commit writes to disk before returning, so the value survives even if the app stops
		// right after this call.
		editor.commit();
	}

	/**
	 * 获取屏幕分辨率的设置
	 * 
	 * @param context
	 * @return 0 按照1280*720 1 按照480*854
	 */
	public static int getResolution(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// The default comes from R.integer.resolution until setResolution has stored a value.
		int resolution = sp.getInt("resolution", context.getResources()
				.getInteger(R.integer.resolution));
		return resolution;
	}

	/**
	 * 保存设置的屏幕分辨率
	 * 
	 * @param context
	 * @param resolution
	 */
	public static void setResolution(Context context, int resolution) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// There is no range check: setResolution(5) stores 5, and getResolution then returns 5.
		editor.putInt("resolution", resolution);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 * @return true 进行自动登录 false不自动登录
	 */
	public static boolean getAutoLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Falls back to R.bool.autologin until setAutoLogin has run.
		boolean al = sp.getBoolean("autologin", context.getResources()
				.getBoolean(R.bool.autologin));
		return al;
	}

	/**
	 * 
	 * @param context
	 * @param autologin
	 */
	public static void setAutoLogin(Context context, boolean autologin) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only this flag is written; any stored username and password stay as they are.
		editor.putBoolean("autologin", autologin);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 * @return true 保留密码 false 不保留密码
	 */
	public static boolean getSavePassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// This flag is separate from the stored password: reading or setting it never reads or
		// clears the password key.
		boolean rp = sp.getBoolean("savepassword", context.getResources()
				.getBoolean(R.bool.savepassword));
		return rp;
	}

	/**
	 * 
	 * @param context
	 * @param savepassword
	 */
	public static void setSavePassword(Context context, boolean savepassword) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("savepassword", savepassword);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 * @return true 提示安装，false 自动安装
	 */
	public static boolean getFirstInstallApk(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// The key is installapk, so code that reads the file directly must use that literal, not
		// the method name.
		boolean rp = sp.getBoolean("installapk", context.getResources()
				.getBoolean(R.bool.installapk));
		return rp;
	}

	/**
	 * 
	 * @param context
	 * @param installApk
	 */
	public static void setFirstInstallApk(Context context, boolean installApk) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("installapk", installApk);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 * @return 0 不提醒，1提醒
	 */
	public static int getUpdateStyle(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Falls back to R.integer.updatestyle; values are stored as given, so values other than 0
		// and 1 are kept too.
		int us = sp.getInt("updatestyle", context.getResources().getInteger(
				R.integer.updatestyle));
		return us;
	}

	/**
	 * 
	 * @param context
	 * @param updatestyle
	 */
	public static void setUpdateStyle(Context context, int updatestyle) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("updatestyle", updatestyle);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 * @param language
	 */
	public static void setLanguage(Context context, int language) {
		// The language is an int code; this file defines no mapping from codes to languages.
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("language", language);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 * @return 保存的语言设置
	 */
	public static int getLanguage(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Falls back to R.integer.language until setLanguage runs.
		int language = sp.getInt("language", context.getResources().getInteger(
				R.integer.language));
		return language;
	}

	/**
	 * mytheme is an int kept apart from the string theme name that setTheme and getTheme store
	 * under themename.
	 */
	public static int getMytheme(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		int mytheme = sp.getInt("mytheme", context.getResources().getInteger(
				R.integer.mytheme));
		return mytheme;
	}

	public static void setMytheme(Context context, int mytheme) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Changes only the stored int; nothing here applies a theme.
		editor.putInt("mytheme", mytheme);
		editor.commit();
	}

	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public static String getUsername(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no username was saved.
		String username = sp.getString("username", "");
		return username;
	}

	/**
	 * 设置用户名
	 * 
	 * @param context
	 * @param username
	 */
	public static void setUsername(Context context, String username) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", username);
		editor.commit();
	}

	/**
	 * 获取用户密码
	 * 
	 * @return
	 */
	public static String getPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Returns an empty string when none was saved; nothing here checks the savepassword flag
		// before returning it.
		String password = sp.getString("password", "");
		return password;
	}

	/**
	 * 设置用户密码
	 * 
	 * @param context
	 * @param password
	 */
	public static void setPassword(Context context, String password) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stores the exact string given; by SharedPreferences rules a null removes the key, so
		// getPassword then returns an empty string.
		editor.putString("password", password);
		editor.commit();
	}

	public static boolean getRunFirst(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Falls back to R.bool.runfirst, so the flag reads as that resource until setRunFirst
		// stores a value.
		boolean rp = sp.getBoolean("runfirst", context.getResources()
				.getBoolean(R.bool.runfirst));
		return rp;
	}

	/**
	 * 
	 * @param context
	 * @param runfirst
	 */
	public static void setRunFirst(Context context, boolean runfirst) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("runfirst", runfirst);
		editor.commit();
	}

	public static boolean getAutoUpdate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// autoupdate, remindupdate and updatestyle are three independent keys; nothing here keeps
		// them consistent.
		boolean au = sp.getBoolean("autoupdate", context.getResources()
				.getBoolean(R.bool.autoupdate));
		return au;
	}

	/**
	 * 
	 * @param context
	 * @param autoupdate
	 */
	public static void setAutoUpdate(Context context, boolean autoupdate) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("autoupdate", autoupdate);
		editor.commit();
	}

	public static boolean getRemindUpdate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Falls back to R.bool.remindupdate until setRemindUpdate runs.
		boolean rp = sp.getBoolean("remindupdate", context.getResources()
				.getBoolean(R.bool.remindupdate));
		return rp;
	}

	/**
	 * 
	 * @param context
	 * @param remindupdate
	 */
	public static void setRemindUpdate(Context context, boolean remindupdate) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("remindupdate", remindupdate);
		editor.commit();
	}

	/**
	 * 保存主题名称
	 * 
	 * @param context
	 * @param themename
	 */
	public static void setTheme(Context context, String themename) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("themename", themename);
		editor.commit();
	}

	/**
	 * 得到保存的主题名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getTheme(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Unlike username and password, the fallback here is null, so callers must handle a
		// missing theme name.
		String rp = sp.getString("themename", null);
		return rp;
	}

	/**
	 * 此变量用于标识是否弹出操作指南用
	 * 
	 * @param context
	 * @return true 弹出操作指南，false不弹出
	 */
	public static boolean getAlertOperateGuid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Falls back to R.bool.alertoperateguid until setAlertOperateGuid stores a value.
		return sp.getBoolean("alertoperateguid",
				context.getResources().getBoolean(R.bool.alertoperateguid));
	}

	/**
	 * 
	 * @param context
	 * @param alertoperateguid
	 */
	public static void setAlertOperateGuid(Context context,
			boolean alertoperateguid) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("alertoperateguid", alertoperateguid);
		// Only stores the flag; showing or hiding the guide is left to the callers.
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 * @return 0 图片={sdcard}1/1priinter/, 1=手机拍照路径
	 */
	public static int getSavePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Falls back to R.integer.savepath; any int is stored and returned without a range check.
		int path = sp.getInt("savepath", context.getResources().getInteger(
				R.integer.savepath));
		return path;
	}

	/**
	 * 
	 * @param context
	 * @param path
	 */
	public static void setSavePath(Context context, int path) {
		SharedPreferences sp = context.getSharedPreferences(
				ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Saved under savepath, the same literal that getSavePath reads.
		editor.putInt("savepath", path);
		editor.commit();
	}

}
