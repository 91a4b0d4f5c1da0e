/*
 * Bundle keys shared by the update check, the update activity and the download service; SOFTNAME
 * carries the apk file name.
 */
package cn.dorvevia.station.game.update;

public class UpdateCommon {
	public final static String INTRODUCE = "introduce";
	public final static String NEWVERSION = "newVersion";
	public final static String VERSION = "version";
	public final static String VERSIONNAME = "versionname";
	public final static String APKURL = "apkurl";
	// 自定义字段
	public final static String SOFTNAME = "softname";

}
