/*
 * Gathers process-wide constants and mutable static state shared across the app: intent keys and
 * flags, private storage paths, server endpoints, locks, event handler instances and navigation
 * flags. Final fields are fixed when the class loads, while the non-final statics start as null,
 * -1, false or true and any caller can reassign them, so readers must handle the unset values. The
 * static initializer fills every slot of GAMELISTLOCKS during class initialization, before other
 * code can reach the array. getUserLoginState reports login purely from whether USERBEAN is set.
 */
package cn.dorvevia.station.game.utils;

import android.content.Intent;

import cn.dorvevia.station.game.bean.BlueToothBean;
import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.handler.DataRepairHandler;
import cn.dorvevia.station.game.handler.StatisticsHandler;
import cn.dorvevia.station.game.interfaceimpl.ButtonEventImpl;
import cn.dorvevia.station.game.interfaceimpl.DevicesConnectionImpl;
import cn.dorvevia.station.game.interfaceimpl.DevicesConnectionStateImpl;
import cn.dorvevia.station.game.interfaceimpl.MouseEventImpl;
import cn.dorvevia.station.game.interfaceimpl.MultiTouchImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Common {
	// 跳转时需要
	public static final String GAMEBEAN = "gamebean";
	/**
	 * Acts as the login marker: null means logged out, and any non-null bean counts as logged in,
	 * whatever it contains.
	 */
	public static LoginBean USERBEAN = null;
	// GSENSOR事件类型
	public static final int GSENSORFLAG = -3;
	// 当前的手机连接游戏电视UDP端口
	public static int UDPPORT = -1;
	// 包名
	public static final String PACKAGENAME = "cn.dorvevia.station.game";
	// DB名称
	public static final String DATABASE_NAME = "station.db";
	// 数据库版本号
	public static final int DATABASE_VERSION = 100;
	// 意图传递Flag
	public static final int GameType_Flag = 1;
	/**
	 * Must stay distinct from GameType_Flag (1) so a receiver can tell which kind of target the
	 * intent carries.
	 */
	public static final int GameList_Flag = 2;
	// 广告意图传递Flag
	public static final int LEFT_ADS = 1;
	/**
	 * The ad placement codes 1, 2 and 3 must stay distinct from each other.
	 */
	public static final int POPUP_ADS = 2;
	public static final int GAMEDETAILS_ADS = 3;
	/**
	 * Broadcast action string, prefixed with the package name to keep it apart from other apps'
	 * actions.
	 */
	public static final String DIALOGRECEIVER = "cn.dorvevia.station.game.dialogReceiver";
	public static final String ADD_WIFI_CONNECT_INTENT = "add_wifi_connect";
	// 控制命令/文件传输Dialog 关键字
	public static final String SEND_FILE = "send_file";
	/**
	 * Pairs with SEND_FILE as the key that selects command mode rather than file transfer in the
	 * dialog.
	 */
	public static final String SEND_CMD = "send_cmd";

	// ALERT 关键字
	public static final String ALERTKEY = "alertOperateGuid";

	// 版块索引缓存
	public static final ReentrantLock ADSLOCKS = new ReentrantLock();
	public static final ReentrantLock GAMETYPELOCKS = new ReentrantLock();
	/**
	 * Holds nine locks, one per game list section, so callers must index 0 to 8; a new array has
	 * only null slots until the block below fills it.
	 */
	public static final ReentrantLock[] GAMELISTLOCKS = new ReentrantLock[9];
	static {
		for (int i = 0; i < GAMELISTLOCKS.length; i++) {
			// Without this loop every slot stays null and the first lock() call on a slot throws
			// NullPointerException.
			GAMELISTLOCKS[i] = new ReentrantLock();
		}
	}
	public static final ReentrantLock MYOWNLOCKS = new ReentrantLock();
	
	// 当前点击是哪个分类的小类
	public static CategoryBean NOW_CLICK_CATEGORYBEAN = null;
	/**
	 * ArrayList has no internal synchronization, so callers on different threads need their own
	 * locking around it.
	 */
	public static List<Intent> service = new ArrayList<Intent>();
	// 悬浮框游戏列表GAMEDETAILS
	public static GameListBeanAll GAMESDETAILA = null;
	// HTTP返回
	public static final int UITIMEOUT = 1;
	public static final int CONNECTNUM = 1;
	public static final int CONNECTINGNUM = 2;
	// 写本地的类型(蓝牙连接)
	public static final int TCP_CMD_CONNECT = 0;
	/**
	 * The local command codes run 0 through 4 in order; a new command needs a value not already
	 * used here.
	 */
	public static final int TCP_CMD_STARTGAME = 1;
	public static final int TCP_CMD_DISCONNECT = 2;
	public static final int TCP_CMD_EXIT_GAME = 3;
	public static final int TCP_CMD_HEART_BEAT = 4;
	
	// 各个活动事件执行类
	public static MouseEventImpl mouseEventImpl = null;
	/**
	 * Each handler field starts null and has a matching monitor object further down.
	 */
	public static ButtonEventImpl buttonEventImpl = null;
	public static DevicesConnectionImpl devicesConnectionImpl = null;
	public static MultiTouchImpl multiTouchImpl = null;
	public static DevicesConnectionStateImpl devicesConnectionStateImpl = null;
	
	public static boolean APPVAR = true;
	
	// 标记JSON数据Path
	public static String JSONDATAPATH = "http://cdn.vendor.example/station/partner/brand/data.txt";
	
	// 游戏活动锁
	public static Object MouseEventImplLock = new Object();
	/**
	 * These fields are not final, so assigning a new Object while one thread holds the old monitor
	 * would let a second thread enter at the same time.
	 */
	public static Object buttonEventImplLock = new Object();
	public static Object gsensorEventImpllock = new Object();
	public static Object devicesConnectionImplLock = new Object();
	public static Object MultiTouchImplLock = new Object();
	public static Object DevicesConnectionStateImplLock = new Object();
	
	// 是否自动静默安装APK的包名
	public static final String[] installApkPackageName = {};
	
	// 是否自动静默安装拷贝的APK
	public static final String[] installApkName = {};
	
	/**
	 * Built from PACKAGENAME at class load, so it resolves to
	 * /data/data/cn.dorvevia.station.game/StationGame/; the trailing slash lets file names be
	 * appended directly.
	 */
	public static final String INSTALL_STATIONGAMW_PATH =  "/data/data/" + Common.PACKAGENAME
			+ "/StationGame" + "/";
	
	public static final String INSTALL_TEMP_PATH = "/data/data/" + Common.PACKAGENAME
			+ "/StationGame" + "/apk/";
	
	// 数据保存路径
	public static final String DOWNLOAD_SDCARD_PATH = "/sdcard/.17StationGame"
			+ "/download/";
	/**
	 * These folders share the StationGame root and differ only in the last segment, so changing
	 * the root means editing each one.
	 */
	public static final String SAVEIMAGE_ROOT_PATH = "/data/data/"
			+ Common.PACKAGENAME + "/StationGame/images/";
	public static final String SAVEXML_ROOT_PATH = "/data/data/"
			+ Common.PACKAGENAME + "/StationGame/xml/";
	public static final String DOWNLOAD_SELF_PATH = "/data/data/"
			+ Common.PACKAGENAME + "/StationGame/download/";
	public static final String SAVETHEME_ROOT_PATH = "/data/data/"
			+ Common.PACKAGENAME + "/StationGame/theme/";
	public static final String SAVEZIP_ROOT_PATH = "/data/data/"
			+ Common.PACKAGENAME + "/StationGame/typezip/";
	public static final String SAVEDOWNLOAD_ROOT_PATH = "/data/data/"
			+ Common.PACKAGENAME + "/StationGame/update/";
	
	// 各模块日志TAG
	public static final String TAG_LY = "LY_17StationGame_";
	/**
	 * Each tag is a prefix that ends in an underscore, ready for a module suffix to be appended.
	 */
	public static final String TAG_ZHOU = "ZQ_17StationGame_";
	public static final String TAG_JK = "JK_17StationGame_";
	public static final String TAG_GMM = "GMM_17StationGame_download_";
	public static final String TAG_DENGXIBIN = "DEVX_17StationGame_";

	// 各种渠道名称
	public static final String MARKET = "市场";
	public static final String OFFICIAL_WEBSITE = "vendor官网";

	public static final String tvStorePackageName = "com.uucun106370.android.cms";
	public static final String isPaid = "充值成功";
	
	// 串口通信品牌判断路径
	public static final String[] brand_distinguish_path = new String [] {"/sdcard/StationGame/station.xml", "/data/local/station.xml", "/system/etc/station.xml"};

	// 如果有人连接，放入连接列表里边，Key为MAC地址
	public static Map<String, BlueToothBean> connectDevices = new HashMap<String, BlueToothBean>();

	/**
	 * Each side of a Bluetooth link must use the same UUID, and the client and server values here
	 * differ.
	 */
	public static final String BLUETOOTH_CONNECT_UUID_CLIENT = "C42FA7C2-BF40-5581-BF33-7941CA6BC74F";
	public static final String BLUETOOTH_CONNECT_UUID_SERVER = "C42FA7C3-0E13-2289-27CE-0EFFEE9C7931";

	/**
	 * The value is the pattern text itself, not a formatted timestamp.
	 */
	public static final String SEND_YYYYMMDDhhmmssZZZ = "YYYYMMDDhhmmssZZZ";
	public static final String SEND_GAME_TYPE_ID = "GAME_TYPE_ID";
	
	// 需要拷贝的ZIP文件名
	public static final String[] copyZipName = new String[] {"1.zip", "2.zip", "3.zip"};
	
	// 回到首页（从游戏中心）
	public static boolean gameCenterToMainActivity = false;
	// 回到首页（从系统设置）
	public static boolean systemSettingToMainActivity = false;
	
	// 游戏中心子界面回到首页
	public static boolean gameCenterChildToMainActivity = false;
	// 个人中心回到首页
	public static boolean personalCenterToMainActivity = false;
	// 设备管理回到首页
	public static boolean equipmentControlToMainActivity = false;
	// 体感蓝牙返回首页
	public static boolean gameBack = false;
	
	// 是否开启游戏中心
	public static boolean isOpenGameCenter = true;
	// 是否从游戏详情回到首页
	public static boolean BACKMAINFROMGAMEDETAILS = false;
	
	// 是否从登录界面回到首页
	public static boolean BACKMAINFROMLOGACTIVITY = false;
	
	// 是否从系统设置界面回到首页
	public static boolean BACKMAINFROMSYSTEMSETACTIVITY = false;

	// serviceNamespace, serviceUrl
	public static String SERVICENAMESPACE = "http://tvapi.vendor.example/api/tvgameclient.php";
	/**
	 * Holds the same address as SERVICENAMESPACE, but reassigning one field leaves the other
	 * unchanged.
	 */
	public static String SERVICEURL = "http://tvapi.vendor.example/api/tvgameclient.php";

	// 数据统计接口地址
	public static String STATISTICSNAMESPACE = "http://tvapi.vendor.example/api/Tvtongji.php";
	/**
	 * The statistics pair works the same way as the service pair: the two fields are separate and
	 * mutable.
	 */
	public static String STATISTICSURL = "http://tvapi.vendor.example/api/Tvtongji.php";

	// 数据统计服务类
	public static StatisticsHandler statisticsHandler = null;
	// 数据修复服务类
	public static DataRepairHandler dataRepairHandler = null;
	
	/**
	 * 方法描述：获取当前客户端登录状态
	 * @return boolean
	 */
	public static boolean getUserLoginState() {
		// Reads the shared field with no lock, so a login state set on another thread may not be
		// seen right away.
		return USERBEAN != null;
	}
}
