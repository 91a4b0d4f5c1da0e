/*
 * Keeps the local game catalogue, advertisement table and controller-template data in step with
 * the server, and copies bundled APK and ZIP assets into the app's private storage. onCreate arms
 * a Timer that runs FormNetUpdataToDb 20 seconds after start and then once a day, and each
 * onStartCommand runs it once more on a new thread. A run seeds the database on first launch, then
 * refreshes categories, the priority category, every other category, ads and controller templates,
 * tries an automatic login, and stops the service. Two AtomicBoolean flags keep runs from
 * overlapping. The updateCategoryId map is filled by updateGameType and read by updateGameList to
 * prune stale games.
 */
package cn.dorvevia.station.game.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.dorvevia.station.game.bean.ADsAll;
import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.bean.CategorySumAndUpdateTime;
import cn.dorvevia.station.game.bean.GameDetailsAdsBean;
import cn.dorvevia.station.game.bean.GameListBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.bean.GoodsDetailBean;
import cn.dorvevia.station.game.bean.InnerAdvertisementBean;
import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.bean.MobileControlTPBean;
import cn.dorvevia.station.game.bean.RightAdvertisementBean;
import cn.dorvevia.station.game.bean.StationBean;
import cn.dorvevia.station.game.db.InitDBData;
import cn.dorvevia.station.game.model.ADsModel;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.model.GameTypeModel;
import cn.dorvevia.station.game.model.MobileControlTPModel;
import cn.dorvevia.station.game.net.Advertisement;
import cn.dorvevia.station.game.net.GameMessage;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.net.UserInfo;
import cn.dorvevia.station.game.utils.AppUtils;
import cn.dorvevia.station.game.utils.BaseFuction;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.FileUtils;
import cn.dorvevia.station.game.utils.ImageUtils;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;
import cn.dorvevia.station.game.utils.NetWorkIsConnect;
import cn.dorvevia.station.game.utils.PullParseStationMsg;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimingUpdateDataToDBService extends Service {

	private static final String TAG = "TimingUpdateDataToDBService";
	private static final boolean DBG = true;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms: one day between scheduled refreshes.
	 */
	public static final long UPDATESERVICETIME = 24 * 60 * 60 * 1000;
	/**
	 * Delay of 20,000 ms before the first timed refresh when the network is already up at
	 * onCreate.
	 */
	private static final long FIRST_DELAY = 20 * 1000;
	/**
	 * How often, in ms, the fallback timer polls for connectivity when the network was down at
	 * onCreate.
	 */
	private static final long NET_CHECK_INTERVAL = 10 * 1000;
	/**
	 * Category codes written into each ADsAll row so the three kinds of ad can share one table.
	 */
	private static final int LEFT_ADS = 1;
	private static final int POPUP_ADS = 2;
	private static final int GAMEDETAILS_ADS = 3;

	private GameMessage game;
	private Advertisement adv;
	private Context mContext;

	/**
	 * Each flag is true when free; tryLock flips it to false atomically and unlock sets it back,
	 * so only one thread at a time holds each stage.
	 */
	private AtomicBoolean lock_game_type = new AtomicBoolean(true);
	private AtomicBoolean lock_game_list = new AtomicBoolean(true);
	private TimerTask task;
	
	/**
	 * Shared by periodExecute and the connectivity poller, which schedules the same task on it
	 * once the network appears.
	 */
	private final Timer timer = new Timer();
	private MyReceiver myReceiver;
	/**
	 * Action strings broadcast to listeners when a refresh starts and when the priority category
	 * has been rewritten.
	 */
	private static final String DATA_LOADING_BROADCAST = "cn.dorvevia.station.game.widget.data.loading";
	private static final String DATA_CHANGE_BROADCAST = "cn.dorvevia.station.game.widget.data.change";

	/**
	 * One refresh pass, started from onStartCommand and from the timer. The first stage holds
	 * lock_game_type and the network stage holds lock_game_list. A thread that finds either flag
	 * taken returns without doing that stage's work.
	 */
	private class FormNetUpdataToDb implements Runnable {

		@Override
		public void run() {
			// A concurrent run already holds the flag, so this thread returns without sending any
			// broadcast or touching the database.
			if (!tryLock(lock_game_type)) {
				if (DBG)
					LOG.d(DBG, TAG,
							"---------------------------------tryLock 返回值 为 false---------------------------------");
				return;
			} else {
				//通知widget 开始加载数据
				sendBroadcast(new Intent(DATA_LOADING_BROADCAST));
				// Both helpers are rebuilt on every run, so GameMessage picks up whatever
				// Common.USERBEAN holds at this moment.
				adv = new Advertisement(TimingUpdateDataToDBService.this);
				game = new GameMessage(Common.USERBEAN,
						TimingUpdateDataToDBService.this);
				// Runs on every pass, before the first-run check, so bundled games that are not
				// installed are copied out again each time.
				copyApkFileToDataDir();
				//第一次安装运行数据库没有数据时候 
				if (SystemSettingHelper
						.getRunFirst(getApplicationContext())) {
					//将xml里的广告信息插入数据库
					InitDBData.getADSFromXML(getApplicationContext());
					//将xml里的游戏类型信息插入数据库
					InitDBData.getGameTypeFromXML(getApplicationContext());
					//将xml里的游戏列表信息插入数据库
					InitDBData.getGameListFromXML(getApplicationContext());
					//将xml里的游戏手柄控制图类型信息插入数据库
					InitDBData.getGameControlTypeFromXML(getApplicationContext());
					// Only reached on first run, and once the first-run flag is cleared this copy
					// is not repeated.
					copyZipFileToDataDir();
					//设置第一次运行标志为保存为false
					SystemSettingHelper.setRunFirst(
							getApplicationContext(), false);
					if (DBG)
						LOG.d(DBG, TAG, "默认数据插入完毕");
				}
				//发送首次运行进度广播
				Intent intent = new Intent();
				// The extra "process" is fixed at 2 and is sent on every run, not only the first.
				intent.setAction("com.welberel.17veegame.runFirst");
				Bundle bundle = new Bundle();
				bundle.putInt("process", 2);
				intent.putExtras(bundle);
				sendBroadcast(intent);

				// The first stage's flag is released before the network stage's flag is taken. A
				// second run can therefore redo the first stage while this one is still
				// downloading, then fail tryLock(lock_game_list) and return.
				unlock(lock_game_type);
				// If another thread is still in the network stage, this run skips the network
				// stage and does not call stopSelf.
				if (!tryLock(lock_game_list)) {
					if (DBG)
						LOG.d(DBG, TAG, "游戏列表已经正在更新中");

				} else {
					// Must precede the full updateGameList call, because that call relies on
					// updateCategoryId, which updateGameType rebuilds here.
					updateGameType();
					// The priority category is fetched first with needBefore false, so its data
					// reaches the database and DATA_CHANGE_BROADCAST goes out before the slower
					// full pass.
					updateGameList(Arrays.asList(GameTypeModel.getGameTypeByName(mContext, "迪士尼专区")), false);
					// needBefore true skips the priority category already handled and afterwards
					// deletes games whose category no longer came from the server.
					updateGameList(GameTypeModel.getAllGameType(mContext), true);
					updateAdvertisementData();
					updateMobiletpllist();
					// Runs after the catalogue updates, so any user bean it sets does not affect
					// the GameMessage used above.
					autoLogin();
					unlock(lock_game_list);
					// Stops the service once a full network pass ends. onDestroy then unregisters
					// the stop receiver.
					TimingUpdateDataToDBService.this.stopSelf();
				}
			}

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

		// Schedules the timed refreshes at creation. Each onStartCommand still starts its own
		// immediate pass on top of these.
		periodExecute();
		if (DBG)
			LOG.d(DBG, TAG, "TimingUpdateDataToDBService  onCreate");
	}

	/**
	 * compareAndSet(true, false) returns true only for the caller that changes the flag from free
	 * to held. A second caller sees false and gets false.
	 */
	public boolean tryLock(AtomicBoolean lock) {
		return lock.compareAndSet(true, false);
	}

	/**
	 * Marks the flag free again. It does not check who holds it, so only the thread that won
	 * tryLock should call it.
	 */
	public void unlock(AtomicBoolean lock) {
		lock.set(true);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 品牌区分
		brand_distinguish();
		// brand_distinguish runs on the calling thread before this worker starts, so the Common
		// and PayInfo values it writes are already set when the worker begins.
		new Thread(new FormNetUpdataToDb()).start();

		if (DBG)
			LOG.d(DBG, TAG, "TimingUpdateDataToDBService  onStartCommand");
		
		// The null check keeps repeated start commands from registering the stop receiver more
		// than once.
		if (myReceiver == null) {
			myReceiver = new MyReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cn.dorvevia.station.game.stopService");
			registerReceiver(myReceiver, intentFilter);
		}
		// Returns the default restart mode of Service.
		return super.onStartCommand(intent, flags, startId);
	}

	private void periodExecute() {

		// Each timer firing starts a new thread, so the Timer thread is never blocked by the long
		// network pass.
		task = new TimerTask() {

			@Override
			public void run() {
				if (DBG)
					LOG.d(DBG, TAG, "..........task......... 里面的 线程执行了..............");
				new Thread(new FormNetUpdataToDb()).start();
			}

		};

		// The connectivity check is made only once, at onCreate, and decides which of the two
		// scheduling paths below is used.
		if (NetWorkIsConnect.theNetIsOK(getApplicationContext())) {// 判断网络是否连接

			// First run after 20 s, then every 86,400,000 ms for as long as the Timer lives.
			timer.schedule(task, FIRST_DELAY, UPDATESERVICETIME);
			if (DBG)
				LOG.e(DBG, TAG, "start updateData from timerTask");
		} else {
			// Poller used only when the network is down at start. It checks connectivity every 10
			// s until the network comes up.
			final Timer timer2 = new Timer();

			TimerTask task2 = new TimerTask() {

				@Override
				public void run() {
					if (NetWorkIsConnect
							.theNetIsOK(getApplicationContext())) {// 每隔10秒检测网络
						// Once online, the main task is scheduled to start after 100 ms with the
						// daily period. Cancelling timer2 right after stops further polls, so the
						// task is scheduled only once.
						timer.schedule(task, 100, UPDATESERVICETIME);
						timer2.cancel();
					}

				}

			};

			timer2.schedule(task2, 0, NET_CHECK_INTERVAL);

		}

	}

	/**
	 * 自动登陆
	 */
	public void autoLogin() {
		boolean autoLoginState = SystemSettingHelper
				.getAutoLogin(mContext);

		// 先判断是否有网络连接

		if (NetWorkIsConnect.theNetIsOK(mContext)) {
			// Login is attempted only when automatic login is enabled, both stored credentials are
			// non-empty and the save-password flag is set. Otherwise Common.USERBEAN is left as it
			// was.
			if (autoLoginState) {
				String userName = SystemSettingHelper.getUsername(mContext);
				String passWord = SystemSettingHelper.getPassword(mContext);
				if (!TextUtils.isEmpty(userName)
						&& !TextUtils.isEmpty(passWord)) {
					boolean pwSaveState = SystemSettingHelper
							.getSavePassword(mContext);
					if (pwSaveState) {
						LoginBean lb;
						try {
							UserInfo userInfo = new UserInfo(mContext);
							// A MyException from login is printed and swallowed, leaving
							// Common.USERBEAN unchanged.
							lb = userInfo.login(userName, passWord);
							if (lb != null) {
								// The new bean becomes the shared session used by code that reads
								// Common.USERBEAN.
								Common.USERBEAN = lb;
								Intent updataUserMsg = new Intent(mContext, TimingUpdateDataToDBUserMsgService.class);
								// The intent is added to Common.service as well as started.
								Common.service.add(updataUserMsg);
								startService(updataUserMsg);
							}
						} catch (MyException e) {
							e.printStackTrace();
						}

					}
				}

			}

		} else {

			// With no network, any previous session is dropped, so later readers of
			// Common.USERBEAN see no logged-in user.
			Common.USERBEAN = null;

		}
	}

	/**
	 * 将assets/zip文件夹里面预置的zip文件拷贝到/data/data/包名/StationGame/typezip文件夹下面
	 */
	private void copyZipFileToDataDir() {
		// Each name in Common.copyZipName is read from the assets "zip/" folder. An IOException on
		// one name is printed and the loop moves on to the next name.
		for (int i = 0; i < Common.copyZipName.length; i++) {
			try {
				InputStream is = mContext.getAssets().open("zip/" + Common.copyZipName[i]);
				File dir = new File("/data/data/cn.dorvevia.station.game/StationGame/typezip/");
				// Directory modes are set only when the directory is first created: 755 gives the
				// owner full access and others read and execute.
				if (!dir.exists()) {
					dir.mkdirs();
					BaseFuction.chmod("755", "/data/data/cn.dorvevia.station.game/StationGame/");
					BaseFuction.chmod("755", "/data/data/cn.dorvevia.station.game/StationGame/typezip/");
				} else {
					if (DBG)
						LOG.d(DBG, TAG, "/data/data/cn.dorvevia.station.game/StationGame/typezip/ has created");
				}

				File zipFile = new File("/data/data/cn.dorvevia.station.game/StationGame/typezip/" + Common.copyZipName[i]);
				// A ZIP that already exists is left alone, so a file replaced later by
				// updateMobiletpllist is not overwritten by the bundled copy.
				if (!zipFile.exists()) {
					zipFile.createNewFile();
					BaseFuction.chmod("644", "/data/data/cn.dorvevia.station.game/StationGame/typezip/" + Common.copyZipName[i]);
					FileOutputStream fos = new FileOutputStream(zipFile);
					byte[] temp = new byte[1024];
					int j = 0;
					// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
					while ((j = is.read(temp)) > 0) {
						fos.write(temp, 0, j);
					}
					if (DBG)
						LOG.d(DBG, TAG, ">>>>>>>>>>  Create " + Common.copyZipName[i]
								+ " to /data/data/cn.dorvevia.station.game success  <<<<<<<<<");
					fos.close();
					is.close();
				} else {
					is.close();
					if (DBG)
						LOG.d(DBG, TAG, Common.copyZipName[i] + " has created");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 将apk拷贝到/data/data/包名/StationGame/apk文件夹下面
	 */
	private void copyApkFileToDataDir() {

		// A null or empty package list means there are no bundled games, and nothing is copied.
		if (Common.installApkPackageName == null
				|| Common.installApkPackageName.length == 0) {
			if (DBG)
				LOG.d(DBG, TAG, "无预置游戏");
		} else {
			// installApkPackageName and installApkName are read at the same index, so the two
			// arrays must stay aligned in order and length.
			for (int i = 0; i < Common.installApkPackageName.length; i++) {
				boolean checkApkExist = AppUtils.checkApkExist(mContext,
						Common.installApkPackageName[i]);
				try {

					if (!checkApkExist) {
						// Only runs for packages AppUtils reports as absent. The asset is stored
						// under "apk/" with a ".wav" suffix and is written out with an ".apk"
						// suffix.
						InputStream is = mContext.getAssets().open("apk/" + Common.installApkName[i] + ".wav");
						File dir = new File("/data/data/cn.dorvevia.station.game/StationGame/apk/");
						if (!dir.exists()) {
							dir.mkdirs();
							BaseFuction.chmod("755", "/data/data/cn.dorvevia.station.game/StationGame/");
							BaseFuction.chmod("755", "/data/data/cn.dorvevia.station.game/StationGame/apk/");
						} else {
							if (DBG)
								LOG.d(DBG, TAG, "/data/data/cn.dorvevia.station.game/StationGame/apk/ has created");
						}

						File apkFile = new File("/data/data/cn.dorvevia.station.game/StationGame/apk/" + Common.installApkName[i] + ".apk");
						// Unlike the ZIP copy, an existing APK file is deleted and written fresh
						// on every run while the package is still not installed.
						if (apkFile.exists()) {
							apkFile.delete();
						}
						// The file is created and set to mode 644 (owner read-write, others
						// read-only) before any bytes are written.
						apkFile.createNewFile();
						BaseFuction.chmod("644", "/data/data/cn.dorvevia.station.game/StationGame/apk/" + Common.installApkName[i] + ".apk");
						FileOutputStream fos = new FileOutputStream(apkFile);
						byte[] temp = new byte[1024];
						int j = 0;
						while ((j = is.read(temp)) > 0) {
							fos.write(temp, 0, j);
						}
						if (DBG)
							LOG.d(DBG, TAG, ">>>>>>>>>>  Create " + Common.installApkName[i]
									+ " to /data/data/cn.dorvevia.station.game success  <<<<<<<<<");
						fos.close();
						is.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 更新手机控制图信息
	 */
	private void updateMobiletpllist() {
		try {
			long updateTime = 0;
			// Each template from the server is compared by id with the stored row. A missing row
			// counts as update time 0, so any positive server time causes an insert.
			List<MobileControlTPBean> mobiletpllistBeans = game
					.getMobiletpllist();
			for (MobileControlTPBean bean : mobiletpllistBeans) {
				updateTime = 0;
				MobileControlTPBean selectMobileById = MobileControlTPModel
						.getEntityByID(getApplicationContext(),
								bean.getMobiletplid());
				if (selectMobileById != null) {
					updateTime = selectMobileById.getUpdatetime();
				}

				// Example: stored 1000 and server 1500 gives 500 > 0, so the row is replaced;
				// equal times are skipped.
				if ((bean.getUpdatetime() - updateTime) > 0) {// 更新

					if (DBG)
						LOG.d(DBG, TAG, ">>>>>>>>id为: " + bean.getMobiletplid() + " 的手机控制图信息更新了<<<<<<<<");
					// 如果id存在，则除之，重新插入
					MobileControlTPModel.deleteEntityByID(
							getApplicationContext(), bean.getMobiletplid());

					// 将 手机控制图最新信息保存到数据库
					MobileControlTPModel.insertEntity(getApplicationContext(),
							bean);

					// 将zip文件保存到本地

					String configFileUrl = bean.getMobiletplimg();
					if (configFileUrl != null && !"".equals(configFileUrl)) {
						// The ZIP is named after the numeric id, so id 12 is saved as "12.zip" in
						// the same typezip folder used by copyZipFileToDataDir.
						String fileName = bean.getMobiletplid()
								+ "";
						if (fileName != null && !"".equals(fileName)) {
							FileUtils.saveFileToSD(configFileUrl, "/data/data/cn.dorvevia.station.game/StationGame/"
									+ "typezip/", fileName + ".zip");
						} else {
							String fileName1 = "-1";
							FileUtils.saveFileToSD(configFileUrl, "/data/data/cn.dorvevia.station.game/StationGame/"
									+ "typezip/", fileName1 + ".zip");
						}
						if (DBG)
							LOG.d(DBG, TAG, "保存一个zip文件成功");
					}
				} else {
					if (DBG)
						LOG.d(DBG, TAG, "id为: " + bean.getMobiletplid() + " 的手机控制图信息不需要更新");
				}
			}
		} catch (MyException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Holds the category ids the server returned in the latest updateGameType call. Only the keys
	 * matter. With needBefore true, updateGameList deletes stored games whose category id is not a
	 * key.
	 */
	private Map<Integer, Object> updateCategoryId;

	/**
	 * 获取游戏列表 
	 * @param gameTypeList
	 * @param needBefore
	 */
	private void updateGameList(List<CategoryBean> gameTypeList,
			boolean needBefore) {
		if (DBG)
			LOG.d(DBG, TAG, "获取游戏列表执行了 ....  ");
		List<GameListBeanAll> gameListAll;
		// An empty or null list returns before any network call, so neither the pruning step nor
		// the completion log runs.
		if (gameTypeList == null || gameTypeList.size() == 0) {
			return;
		} else {
			gameListAll = new ArrayList<GameListBeanAll>();
		}
		try {
			for (CategoryBean categoryBean : gameTypeList) {
				if (categoryBean == null) {
					continue;
				}
				int gameType_id = categoryBean.getCategoryid();
				// 全部更新时跳过已提前更新的专区
				if (needBefore) {
					// With needBefore true, the priority category is skipped by name because the
					// earlier call already refreshed it.
					if ("迪士尼专区".equals(categoryBean.getCategoryname())) {
						if (DBG)
							LOG.d(DBG, TAG, categoryBean.getCategoryname() + "已经提前更新");
						continue;
					} 
				}else {
					if (DBG)
						LOG.d(DBG, TAG, "优先更新的数据");
				}
				
				// A null count result means the server gave nothing for this category, so it is
				// skipped and its stored games are kept.
				CategorySumAndUpdateTime categoryMsg = game
						.getCategorysNum(gameType_id);
				if (categoryMsg == null) {

					continue;
				}

				long netUpdateTime = categoryMsg.getUpdateTime();
				CategoryBean selectGameTypeByID = GameTypeModel
						.getGameTypeByID(getApplicationContext(), gameType_id);
				// The stored childUpdateTime records the last game-list refresh for the category.
				// It defaults to 0 when the category row is missing.
				long dbUpdatetime = 0;
				if (selectGameTypeByID != null) {
					dbUpdatetime = selectGameTypeByID.getChildUpdateTime();
				}
				if (DBG)
					LOG.d(DBG, TAG, "gameList dbUpdatetime: " + dbUpdatetime
							+ "  netUpdateTime: " + netUpdateTime);
				// The list is refetched only when the server's child update time is strictly
				// newer, for example db 2000 and net 2500.
				if ((netUpdateTime - dbUpdatetime) > 0) {

					if (DBG)
						LOG.d(DBG, TAG, "------正在执行游戏列表的数据操作-----");
					int num = categoryMsg.getCategorySum();
					if (DBG)
						LOG.d(DBG, TAG, "id : " + gameType_id + "名称"
								+ categoryBean.getCategoryname() + " 类型下有 "
								+ num + " 个游戏");
					// The count from getCategorysNum is used as the page size from offset 0, so
					// the whole category is fetched in one request.
					List<GameListBean> gameList = game.getGameList(
							gameType_id, 0, num);
					// An empty server list removes every stored game of this category, without
					// touching the category row's times.
					if (gameList == null || gameList.size() <= 0) {
						GameListModel.deleteGameByCategory(
								categoryBean.getCategoryid(),
								TimingUpdateDataToDBService.this);
					} else {
						for (int i = 0; i < gameList.size(); i++) {
							GameListBean g = gameList.get(i);
							if (DBG)
								LOG.d(DBG, TAG, "id : " + gameType_id + "名称:"
										+ g.toString() + "--" + gameList.size());

							GameListBeanAll beanAll = new GameListBeanAll();
							// Each list entry needs a separate detail request, and the stored
							// record is built from those details. Only sort order comes from the
							// list entry itself.
							GoodsDetailBean bean = game.getGoodsDetail(Integer
									.parseInt(g.getGoodsid()));
							beanAll.setId(Integer.parseInt(bean.getGoodsId()));
							beanAll.setCategoryId(categoryBean.getCategoryid());
							beanAll.setName(bean.getGoodName());
							beanAll.setResolution1(bean.getGoodsImagex1());
							beanAll.setResolution2(bean.getGoodsImagex2());
							beanAll.setResolution3(bean.getGoodsImagex3());
							beanAll.setDetails(bean.getGoodsDetailUrl());

							beanAll.setIntroduction(bean.getGoodsDetail());
							beanAll.setHowtoplay(bean.getGoodsIntroduce());
							beanAll.setConfigurl(bean.getAndroidConfigfile());
							beanAll.setPackagename(bean.getPackageName());
							beanAll.setActivityname(bean.getActivityName());
							beanAll.setOperationtype(bean.getTplConurlId());
							beanAll.setTplconurl(bean.getTplConurl());
							beanAll.setDownloadurl(bean.getDownLoadUrl());
							beanAll.setGoodsPrice(bean.getGoodsPrice());
							beanAll.setSort(g.getSort_order());
							beanAll.setVersionCode(bean.getVersionCode());
							if (DBG)
								LOG.e(DBG, TAG, categoryBean.getCategoryname()
										+ "game_name: " + bean.getGoodName()
										+ " id_ : " + bean.getGoodsId());

							// 保存游戏列表里面轮播图片
							if (bean.getGoodsImagex3() != null
									&& !"".equals(bean.getGoodsImagex3())) {
								// Measures only the first image call, to log how long one download
								// took.
								long startTime = System.currentTimeMillis();
								ImageUtils.URLToBitmap(bean.getGoodsImagex3());
								long endTime = System.currentTimeMillis();
								if (DBG)
									LOG.d(DBG, TAG, "下载一张图片的时间是 "
											+ (endTime - startTime) + " 毫秒");
							}
							if (bean.getGoodsImagex2() != null
									&& !"".equals(bean.getGoodsImagex2())) {
								ImageUtils.URLToBitmap(bean.getGoodsImagex2());
							}

							if (bean.getGoodsIntroduce() != null
									&& !"".equals(bean.getGoodsIntroduce())) {
								ImageUtils
										.URLToBitmap(bean.getGoodsIntroduce());
							}

							// 将适配文件保存到本地
							String configFileUrl = bean.getAndroidConfigfile();
							if (configFileUrl != null
									&& !"".equals(configFileUrl)) {
								String fileName = bean.getPackageName();
								// The config file is saved as <package>.xml, or <goodsId>.xml when
								// there is no package name. It is written only if isInsideFolder
								// confirms the name resolves inside this folder.
								String xmlDir = "/data/data/cn.dorvevia.station.game/StationGame/" + "xml/";
								if (fileName != null && !"".equals(fileName)) {
									if (isInsideFolder(xmlDir, fileName + ".xml")) {
										FileUtils.saveFileToSD(configFileUrl,
												xmlDir, fileName
														+ ".xml");
									}
								} else {
									if (isInsideFolder(xmlDir, bean.getGoodsId() + ".xml")) {
										FileUtils.saveFileToSD(configFileUrl,
												xmlDir, bean
														.getGoodsId() + ".xml");
									}
								}
								if (DBG)
									LOG.d(DBG, TAG, "保存一个适配文件成功");
							}

							gameListAll.add(beanAll);

						}

						// 按分类加锁，更新分类时间后重新插入该分类的游戏列表
						int lockIndex = categoryBean.getCategoryid()
								% Common.GAMELISTLOCKS.length;
						// The lock is picked by category id modulo the number of locks. With four
						// locks, category 7 maps to lock 3, so writers for the same category
						// always share one lock.
						try {
							Common.GAMELISTLOCKS[lockIndex].lockInterruptibly();
							// Non-positive values are stored as -1. The name and image fields are
							// set to null before being passed to updateGameTypeByID.
							CategoryBean gameTypeBean = new CategoryBean();
							gameTypeBean
									.setCategoryid(gameType_id > 0 ? gameType_id
											: -1);
							gameTypeBean
									.setSort(categoryBean.getSort() > 0 ? categoryBean
											.getSort() : -1);
							gameTypeBean
									.setUpdateTime(categoryBean.getUpdateTime() > 0 ? categoryBean
											.getUpdateTime() : -1);
							gameTypeBean
									.setChildUpdateTime(netUpdateTime > 0 ? netUpdateTime
											: -1);
							gameTypeBean.setCategoryimagex1(null);
							gameTypeBean.setCategoryimagex2(null);
							gameTypeBean.setCategoryname(null);
							GameTypeModel.updateGameTypeByID(gameType_id,
									gameTypeBean, mContext);

							// Old games are deleted and the new batch inserted while the lock is
							// held, so others holding the same lock never see the category half
							// rewritten.
							GameListModel
									.deleteGameByCategory(
											gameType_id,
											TimingUpdateDataToDBService.this);
							GameListModel.insertMultiGames(gameListAll,
									TimingUpdateDataToDBService.this);
							if (DBG)
								LOG.d(DBG,
										TAG,
										"游戏列表插入完成 size="
												+ gameListAll.size());
							Common.GAMELISTLOCKS[lockIndex].unlock();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Cleared after each category so the next category's insert does not carry
						// over these games.
						gameListAll.clear();
					}

					// Only the priority pass notifies listeners, and only when that category
					// actually changed.
					if (!needBefore
							&& "迪士尼专区".equals(categoryBean.getCategoryname())) {
						mContext.sendBroadcast(new Intent(DATA_CHANGE_BROADCAST));
						if (DBG)
							LOG.d(DBG, TAG, "通知widget 更新数据");
					}

				} else {

					if (DBG)
						LOG.d(DBG, TAG, ">>>>>>>>类型为: " + categoryBean.getCategoryid()
								+ " ,名称为: " + categoryBean.getCategoryname()
								+ " ,下的游戏不需要更新<<<<<<<<");

				}
			}
			// Games whose category id is not in updateCategoryId are deleted. This runs only on
			// the full pass and only when updateGameType filled the map.
			if (needBefore && updateCategoryId != null && updateCategoryId.size() > 0) {
				List<GameListBeanAll> gameAllListDB = GameListModel.getAllMyGameList(mContext);
				if (gameAllListDB != null && gameAllListDB.size() > 0) {
					for (GameListBeanAll gameListBeanAll : gameAllListDB) {
						int gameType_id = gameListBeanAll.getCategoryId();
						Object object = updateCategoryId.get(gameType_id);
						if(object == null) {
							GameListModel.deleteGameByCategory(gameType_id, mContext);
							if (DBG)
								LOG.d(DBG, TAG, "delete gameAllList by gameType_id : "
										+ gameType_id);
						}
					}
				}
			}

			if (needBefore) {
				if (DBG)
					LOG.d(DBG, TAG, "----所有游戏全部更新完毕----");
			} else {
				if (DBG)
					LOG.d(DBG, TAG, "----优先更新的游戏更新完毕----");
			}
		} catch (MyException e) {
			LOG.e(DBG, TAG, e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * 更新游戏类型
	 */
	private void updateGameType() {
		// The map is replaced on every call. If the server list is empty it stays empty, which
		// turns off pruning in both this method and updateGameList.
		updateCategoryId = new HashMap<Integer, Object>();
		long updatetime = 0;
		if (DBG)
			LOG.d(DBG, TAG, "获取游戏类型执行了......");
		try {
			List<CategoryBean> gameTypeList = game.getGameType();
			// An empty server response leaves every stored category as it is.
			if (gameTypeList == null || gameTypeList.size() == 0) {
				return;
			}

			for (CategoryBean categoryBean : gameTypeList) {
				updatetime = 0;
				int gameTypeId = categoryBean.getCategoryid();

				CategoryBean selectGameTypeByID = GameTypeModel
						.getGameTypeByID(getApplicationContext(), gameTypeId);
				// Every id the server returned is recorded, whether or not it changed, so
				// unchanged categories are not pruned later.
				updateCategoryId.put(gameTypeId, new Object());

				if (selectGameTypeByID != null) {
					updatetime = selectGameTypeByID.getUpdateTime();
				} 
				
				if (DBG)
					LOG.d(DBG, TAG, "GameType dbUpatetime: " + updatetime
							+ "  netUpdateTime: " + categoryBean.getUpdateTime()
							+ "childUpdateTime: "
							+ categoryBean.getChildUpdateTime());
				// A stored category is replaced only when the server's update time is strictly
				// greater. A missing row counts as 0.
				if (((categoryBean.getUpdateTime() - updatetime)) > 0) {

					// 删除这个游戏信息
					GameTypeModel.deleteGameTypeByID(gameTypeId,
							getApplicationContext());

					// The category image URL is passed to ImageUtils before the new row is
					// inserted.
					if (categoryBean.getCategoryimagex3() != null
							&& !"".equals(categoryBean.getCategoryimagex3())) {
						ImageUtils.URLToBitmap(categoryBean
								.getCategoryimagex3());
						if (DBG)
							LOG.d(DBG, TAG, "save gameType image");
					}
					GameTypeModel.insertSingleGameType(categoryBean,
							getApplicationContext());
				} else {
					// 游戏类型不需要更新
					if (DBG)
						LOG.d(DBG, TAG, categoryBean.getCategoryname() + " 不需要更新");
				}
			}
			// Pruning is skipped when no ids were recorded, so stored categories are not deleted
			// because of an empty map.
			if(updateCategoryId == null || updateCategoryId.size() <= 0) {
				return;
			}
			List<CategoryBean> gameTypeListDB = GameTypeModel.getAllGameType(mContext);
			if(gameTypeListDB == null || gameTypeListDB.size() <= 0){
				return;
			}
			// Deletes stored categories the server no longer lists. Their games are pruned later
			// by the full updateGameList pass.
			for (CategoryBean categoryBean : gameTypeListDB) {
				int gameType_id = categoryBean.getCategoryid();
				Object object = updateCategoryId.get(gameType_id);
				if(object == null) {
					GameTypeModel.deleteGameTypeByID(gameType_id, mContext);
					if (DBG)
						LOG.d(DBG, TAG, "delete gameType by id : "
								+ gameType_id);
				}
			}
			
			
		} catch (MyException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新广告信息
	 */
	private void updateAdvertisementData() {

		if (DBG)
			LOG.d(DBG, TAG, ">>>>>>>>获取广告执行了<<<<<<<<");
		try {
			// Builds one row each for carousel, game-details and popup ads. The whole list then
			// replaces the ad table in one locked step.
			List<ADsAll> adsList = new ArrayList<ADsAll>();
			ADsAll lads = new ADsAll();
			// The newer endpoint is tried first. Its content is used only if it parses to a
			// non-null bean.
			String newLeftData = adv.getInnerAdvertisementMessage2();//获取新的轮播广告数据

			InnerAdvertisementBean advertisementBean = adv
					.parserInnerAdvertisement(newLeftData);//解析新的轮播广告数据
			if (advertisementBean != null) {
				if (DBG)
					LOG.e(DBG, TAG, "New left adv data don't for empty");
				lads.setGategory(LEFT_ADS);									//设置广告数据是轮播类型
				lads.setContent(newLeftData);								//设置广告数据json内容
				lads.setSaveTime(System.currentTimeMillis());				//设置广告保存时间
				//解析广告的图片url，并保存图片
				String url = advertisementBean.getAndriodinneradimg();		//设置获取广告图片URL
				if (url != null && !"".equals(url)) {
					ImageUtils.URLToBitmap(url);
				}
				adsList.add(lads);
			} else {
				// Fallback to the older endpoint. Its content is stored even when it fails to
				// parse, so a carousel row is always added.
				if (DBG)
					LOG.e(DBG, TAG, "New left adv data is empty");
				String leftData = adv.getInnerAdvertisementMessage();		//获取轮播广告数据
				lads.setGategory(LEFT_ADS);									//设置广告数据是轮播类型
				lads.setContent(leftData);									//设置广告数据json内容
				lads.setSaveTime(System.currentTimeMillis());				//设置广告保存时间
				InnerAdvertisementBean adbBean = adv
						.parserInnerAdvertisement(leftData);				//解析
				if(adbBean != null) {
					//解析广告的图片url，并保存图片
					String url = adbBean.getAndriodinneradimg();			//设置获取广告图片URL
					if (url != null && !"".equals(url)) {
						ImageUtils.URLToBitmap(url);
					}
				}
				
				adsList.add(lads);
			}
			//游戏详情广告开始
			ADsAll gameDetailsAds = new ADsAll();
			// Same newer-then-older choice as the carousel, here for the game-details ad.
			String newGameDetailsAdv = adv.getGameDetailsAds2();//获取新的游戏详情广告数据
			GameDetailsAdsBean newgameAdsBean = adv
					.parserGameDetailsAds(newGameDetailsAdv);//解析新的游戏详情广告数据
			if(newgameAdsBean != null) {
				if (DBG)
					LOG.e(DBG, TAG, "New gameDetails adv data don't for empty");
				gameDetailsAds.setGategory(GAMEDETAILS_ADS);
				gameDetailsAds.setContent(newGameDetailsAdv);
				gameDetailsAds.setSaveTime(System.currentTimeMillis());
				//解析广告的图片url，并保存图片
				String url = newgameAdsBean.getAndriodinneradimg();
				if (url != null && !"".equals(url)) {
					ImageUtils.URLToBitmap(url);
				}
				adsList.add(gameDetailsAds);
			}else {
				if (DBG)
					LOG.e(DBG, TAG, "New gameDetails adv data is empty");
				String gameDetailsAdsData = adv.getGameDetailsAds();//获取游戏详情的广告数据
				gameDetailsAds.setGategory(GAMEDETAILS_ADS);
				gameDetailsAds.setContent(gameDetailsAdsData);
				gameDetailsAds.setSaveTime(System.currentTimeMillis());
				GameDetailsAdsBean gameAdsBean = adv
						.parserGameDetailsAds(gameDetailsAdsData);
				if (gameAdsBean != null) {
					//解析广告的图片url，并保存图片
					String url = gameAdsBean.getAndriodinneradimg();
					if (url != null && !"".equals(url)) {
						ImageUtils.URLToBitmap(url);
					}
				}
				
				
				adsList.add(gameDetailsAds);
			}
			
			//游戏详情广告结束
			
			String popupData = adv.getRightAdvertisementMesage();			//获取弹窗广告数据
			// The popup ad has one source only. Its row is added whether or not the content
			// parses.
			ADsAll pads = new ADsAll();
			pads.setGategory(POPUP_ADS);									//设置广告数据是弹窗
			pads.setContent(popupData);										//设置广告内容
			pads.setSaveTime(System.currentTimeMillis());					//设置广告保存时间
			RightAdvertisementBean rBean = adv
					.parserRightAdvertisement(popupData);					//解析弹窗广告JSON
			if (rBean != null) {
				//解析广告的图片url，并保存图片
				String rUrl = rBean.getAdrimg();							//设置获取弹窗广告图片URL
				if (rUrl!=null && !"".equals(rUrl)) {
					ImageUtils.URLToBitmap(rUrl);
				}
			}
			adsList.add(pads);
			try {
				// The table is cleared and refilled while Common.ADSLOCKS is held, so others
				// holding that lock see either the old set or the new one.
				Common.ADSLOCKS.lockInterruptibly();
				// New rows are inserted only if the clear succeeds. On failure the previous ads
				// stay as they were.
				if (ADsModel.cleanTable(this)) {
					if (DBG)
						LOG.d(DBG, TAG, "广告表清空");
					ADsModel.insertMultiADs(adsList, this);
				} else {
					if (DBG)
						LOG.d(DBG, TAG, "广告表清空失败");
				}
				Common.ADSLOCKS.unlock();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} catch (MyException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Resolves both paths to canonical form and checks that the target lies strictly under the
	 * folder. For example, folder /x/xml with name "../a.xml" resolves to /x/a.xml, which is not
	 * under "/x/xml/", so the result is false. An IOException also gives false.
	 */
	private static boolean isInsideFolder(String folder, String fileName) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the brand configuration and overrides server addresses, brand id and TV identity
	 * fields. Each string is applied only when non-empty, so empty entries keep the defaults
	 * already in Common and PayInfo.
	 */
	private void brand_distinguish() {
		File file = null;
		FileInputStream is;
		try {
			if (Common.brand_distinguish_path != null
					&& Common.brand_distinguish_path.length > 0) {
				for (int i = 0; i < Common.brand_distinguish_path.length; i++) {

					// Once a path has been found, file is no longer null and later entries are
					// ignored. The first existing path in the array wins.
					if (file == null) {
						file = new File(Common.brand_distinguish_path[i]);
						if (!file.exists()) {
							file = null;
						}
					}

				}
			}

			if (file != null) {
				if (DBG)
					LOG.d(DBG, TAG, file.toString());
				is = new FileInputStream(file);
				// If doParse throws an IOException, the exception is printed and no settings are
				// applied.
				StationBean bean = PullParseStationMsg.doParse(is);
				is.close();

				if (bean != null) {
					String serviceNameSpace = bean.serviceNameSpace;
					if (serviceNameSpace != null
							&& !"".equals(serviceNameSpace)) {
						Common.SERVICENAMESPACE = serviceNameSpace;

					}

					String serviceUrl = bean.serviceUrl;
					if (serviceUrl != null && !"".equals(serviceUrl)) {

						Common.SERVICEURL = serviceUrl;
					}

					String statisticsUrl = bean.statisticsUrl;
					if (statisticsUrl != null && !"".equals(statisticsUrl)) {
						// The statistics namespace and statistics URL are both set to the same
						// value.
						Common.STATISTICSNAMESPACE = Common.STATISTICSURL = statisticsUrl;
					}

					String updateUrl = bean.updateUrl;
					if (updateUrl != null && !"".equals(updateUrl)) {

						Common.JSONDATAPATH = updateUrl;
					}

					// Unlike the string fields, the brand id is copied without any check, even
					// when it is empty.
					GameMessage.BRAND = bean.brandId;

					String brandStr = bean.brandStr;
					if (brandStr != null && !"".equals(brandStr)) {

						PayInfo.tvmanufactory = brandStr;
					}

					String modelStr = bean.modelStr;
					if (modelStr != null && !"".equals(modelStr)) {

						PayInfo.tvmodel = modelStr;
					}

					String product = bean.product;
					if (product != null && !"".equals(product)) {

						PayInfo.tvproduct = product;
					}
				}

				if (DBG)
					LOG.d(DBG, TAG, "品牌区分解析完成");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Undoes the registration made in onStartCommand.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	/**
	 * Receives the stop action registered in onStartCommand and stops the service. It does not
	 * interrupt a refresh thread already running.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			TimingUpdateDataToDBService.this.stopSelf();
			if (DBG)
				LOG.d(DBG, TAG, "TimintUpdateDataToDBService stopSelf");
		}
		
	}
	
	
}
