/*
 * Runs the main tabbed screen: a tab host of six child activities chosen by four side buttons,
 * plus a help button, a left banner ad and a delayed right popup ad. The static nowState field
 * records the current tab or button. onClick, dispatchKeyEvent and onKeyDown all route changes
 * through controlVisibleView, which swaps button images, selects the tab at the same index and
 * moves focus. onCreate must run init and initTab before controlVisibleView, because that method
 * uses the buttons and the tabs. Creation also starts shared background handlers and services and
 * binds to the download service, and onDestroy releases that binding.
 */
package cn.dorvevia.station.game.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.ADsAll;
import cn.dorvevia.station.game.bean.InnerAdvertisementBean;
import cn.dorvevia.station.game.bean.RightAdvertisementBean;
import cn.dorvevia.station.game.download.DownloadService;
import cn.dorvevia.station.game.download.Utils;
import cn.dorvevia.station.game.handler.DataRepairHandler;
import cn.dorvevia.station.game.handler.StatisticsHandler;
import cn.dorvevia.station.game.model.ADsModel;
import cn.dorvevia.station.game.net.Advertisement;
import cn.dorvevia.station.game.net.UserInfo;
import cn.dorvevia.station.game.service.MobileConnectService;
import cn.dorvevia.station.game.theme.Theme;
import cn.dorvevia.station.game.theme.ThemeUtils;
import cn.dorvevia.station.game.update.FileManipulation;
import cn.dorvevia.station.game.update.UpdateService;
import cn.dorvevia.station.game.utils.AppUtils;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.CustomDialog;
import cn.dorvevia.station.game.utils.HelpExplainDialog;
import cn.dorvevia.station.game.utils.ImageUtils;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Both listener interfaces are implemented here, so one switch on the view id handles the buttons
 * and the ad views.
 */
public class MainActivity extends TabActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private static final String TAG = "MainActivity";
	/**
	 * Passed as the first argument to every LOG call in this class.
	 */
	private static final boolean DBG = true;

	/**
	 * Set in installApk when any preset package is missing, and read there to decide whether the
	 * install prompt is shown.
	 */
	private boolean showInstallApkDialog = false;
	
	/**
	 * The first six values double as tab indices, because initTab adds the tabs in this order and
	 * controlVisibleView passes the state straight to setCurrentTab; STATE_HELP has no tab and is
	 * set when the help button gains focus.
	 */
	private static final int STATE_GAME_CENTER = 0;
	private static final int STATE_GAME_PERSONAL = 1;
	private static final int STATE_GAME_MYGAME = 2;
	private static final int STATE_GAME_DEVICES = 3;
	private static final int STATE_GAME_SYSSETTING = 4;
	public static final int STATE_GAME_CENTER_GAMELIST = 5;
	private static final int STATE_LOGIN = 6;
	private static final int STATE_REGIST = 7;
	private static final int STATE_HELP = 8;


	private AnimationTabHost mTabHost;

	private ImageButton bt_gamecenter, bt_personal, bt_devices, bt_system;

	private ImageButton bt_help;
	/**
	 * Static handles on views of the current main screen, shared with other classes; onDestroy
	 * clears them only while they still belong to the instance being destroyed.
	 */
	public static RelativeLayout layoutGamecenter;

	public static RelativeLayout mainBody;

	private UserInfo userInfo;

	private Context mContext;


	/**
	 * The activity itself, used to build dialogs, while mContext holds the application context for
	 * services, toasts and lookups.
	 */
	private Context dialogContext;

	/**
	 * Static, so the selected state outlives one instance within the process, and onResume
	 * re-applies it.
	 */
	public static int nowState = STATE_GAME_CENTER;

	private TopUserControl mTopUserControl;

	private View adspopup = null;
	private ImageView rightAdsImage;

	/**
	 * Replaced on each onCreate, so it refers to the newest main screen until onDestroy clears it.
	 */
	public static Toast mToast = null;

	/**
	 * Message code for the right popup: resumePopup posts it with a delay, and dismissPopup
	 * removes pending copies.
	 */
	private static final int MSG_SHOWPOPUP = 1;
	private String adsurl;
	/**
	 * Overwritten with the right ad's image path each time showPopupWindow parses an ad.
	 */
	private String imageUrl = "http://www.vendor.example/";

	private TextView rightAdsText;

	/**
	 * Target of the left banner, set by initLeftAds and opened on click; it stays null when no ad
	 * bean is parsed.
	 */
	private String lAdsUrl;

	/**
	 * Maps each layout to its theme image; updateTheme puts only layoutGamecenter.
	 */
	private Map<RelativeLayout, Theme> themeMap = new HashMap<RelativeLayout, Theme>();

	/**
	 * Binding handle from onCreate, passed back to unbindFromDownloadService in onDestroy.
	 */
	private Utils.DownloadServiceToken token;

	/**
	 * Maps a state to its side button; filled in init and read by setFocusFromTouch.
	 */
	private Map<Integer,View> nowFocusFromTouch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mToast = new Toast(this);
		mContext = getApplicationContext();
		// The statistics handler lives in Common for the whole process, so its looper thread is
		// started on the first creation and later creations reuse it.
		if(Common.statisticsHandler == null) {
			HandlerThread handlerThread = new HandlerThread("StatisticsHandler");
			handlerThread.start();
			Looper looper = handlerThread.getLooper();
			Common.statisticsHandler = new StatisticsHandler(looper, mContext);
		}
		dialogContext = this;
		// Order matters: init finds the buttons and the tab host, initPopup builds the window that
		// showPopupWindow fills, and initTab must add the tabs before controlVisibleView selects
		// tab 0.
		init();
		initPopup();
		// Driven from the matching lifecycle methods here: onCreate now, onResume and onDestroy
		// later.
		mTopUserControl = new TopUserControl(this);
		mTopUserControl.onCreate();
		initTab();
		controlVisibleView(STATE_GAME_CENTER);

		initLeftAds();

		final boolean auto = SystemSettingHelper.getAutoUpdate(getApplicationContext());
		// This check is independent of RemindUpdateTask below, so both paths may start
		// UpdateService, and each adds its intent to Common.service.
		if (auto) {
			final Intent service = new Intent(this, UpdateService.class);
			Common.service.add(service);
			startService(service);
		}

		new RemindUpdateTask().execute();

		// 启动手机连接服务
		startMobileConnectService();

		// Offers to install preset games that are not yet on the device.
		installApk() ;
		
		token = Utils.bindToDownloadService(getApplicationContext());
	}

	/**
	 * Starts MobileConnectService only when its static checkServiceState flag is false, so later
	 * creations skip it while the flag is set.
	 */
	private void startMobileConnectService() {

		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		wifiManager.getWifiState();
		if (!MobileConnectService.checkServiceState) {
			this.startService(new Intent(mContext, MobileConnectService.class));

			LOG.d(DBG, TAG, "在 MainActivity中 启动MobileConnectService服务");

		} else {

			LOG.d(DBG, TAG, "MobileConnectService 服务已经启动");
		}
	}

	/**
	 * Creates the process-wide data repair handler on its own looper thread the first time any
	 * main screen starts; later starts reuse it.
	 */
	protected void onStart() {
		if(Common.dataRepairHandler==null){
			HandlerThread ht = new HandlerThread("DataRepairHandler");
			ht.start();
			Looper myLooper = ht.getLooper();
			Common.dataRepairHandler = DataRepairHandler.getInstance(myLooper, mContext);
			LOG.d(DBG,TAG,"dataRepairHandler: "+Common.dataRepairHandler);
		}
		super.onStart();
	}

	/**
	 * Builds a confirm dialog and shows it only when at least one package in
	 * Common.installApkPackageName is absent. On confirm, each absent package is installed from
	 * INSTALL_TEMP_PATH plus the name at the same index in Common.installApkName plus ".apk", so
	 * the two arrays must line up by index. Example: with packages {a, b} where only b is missing,
	 * only INSTALL_TEMP_PATH + installApkName[1] + ".apk" is installed.
	 */
	private void installApk(){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				dialogContext);
		customBuilder.setMessage(R.string.install_apk_msg);
		customBuilder.setPositiveButton(R.string.Ensure,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With nothing to install, the dialog just closes.
				if(Common.installApkPackageName==null ||Common.installApkPackageName.length==0){
					LOG.d(DBG,TAG,"无预置游戏");
					if(dialog!=null){
						dialog.dismiss();
					}
					return ;
				}
				for(int i =0;i<Common.installApkPackageName.length;i++){
					// Checked again at click time, so a package installed while the dialog was
					// open is skipped.
					if(!AppUtils.checkApkExist(mContext,Common.installApkPackageName[i])){
						String cachePath =Common.INSTALL_TEMP_PATH+Common.installApkName[i]+".apk";
						File file = new File(cachePath);
						// A failure for one package shows a toast, and the loop goes on to the
						// next package.
						try {
							FileManipulation.install(cachePath,mContext,0.0);
						} catch (Exception e) {
							e.printStackTrace();
							LOG.d(DBG,TAG,"Install apk fail.  Reason: file no found");

							Toast.makeText(mContext, mContext.getString(R.string.apkError), Toast.LENGTH_LONG).show();
						}
					}
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		customBuilder.setNegativeButton(R.string.Cancel,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// Decides whether to show the dialog; the dialog is built above either way.
		for(int i =0;i<Common.installApkPackageName.length;i++){
			if(!AppUtils.checkApkExist(mContext,Common.installApkPackageName[i])){
				showInstallApkDialog = true;
			}
		}
		if(showInstallApkDialog){
			customBuilder.show(0);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the download service to pause every download before unbinding from it.
		final Intent intent = new Intent(this, DownloadService.class);
		intent.setAction(DownloadService.ACTION_PAUSE_ALL);
		startService(intent);

		if (token != null) {
			Utils.unbindFromDownloadService(token);
		}

		mTopUserControl.onDestroy();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Sends the same stop broadcast that the confirmed exit dialog sends.
		stopAppService();

		// The static layouts and toast hold this activity; they are let go unless a newer main
		// screen has already set its own.
		if (mainBody == findViewById(R.id.main_body)) {
			layoutGamecenter = null;
			mainBody = null;
			mToast = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-applies the static state, so the tab and button images match nowState after returning
		// from another screen.
		controlVisibleView(nowState);

		mTopUserControl.onResume();
		updateTheme();
		// Shows the right popup 3.5 s later; onStop removes the message if the screen leaves
		// first.
		resumePopup();

		// The root layout takes focus first. Each flag below is set by the screen being left; it
		// then moves focus to its side button and is cleared so it acts once.
		final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout_id);
		mainLayout.setFocusable(true);
		mainLayout.requestFocus();
		LOG.d(DBG,TAG, "back main from gamedetails: "+Common.BACKMAINFROMGAMEDETAILS);
		if (Common.BACKMAINFROMGAMEDETAILS) {
			bt_gamecenter.setFocusable(true);
			bt_gamecenter.requestFocus();
			Common.BACKMAINFROMGAMEDETAILS = false;

		}
		LOG.d(DBG,TAG, "back main from logActivity or RechargeActivity: "+Common.BACKMAINFROMLOGACTIVITY);
		if (Common.BACKMAINFROMLOGACTIVITY) {
			bt_personal.setFocusable(true);
			bt_personal.requestFocus();

			Common.BACKMAINFROMLOGACTIVITY = false;
		}
		LOG.d(DBG,TAG, "back main from logActivity or SystemsetActivity: "+Common.BACKMAINFROMSYSTEMSETACTIVITY);
		if(Common.BACKMAINFROMSYSTEMSETACTIVITY){
			bt_system.setFocusable(true);
			bt_system.requestFocus();
			Common.BACKMAINFROMSYSTEMSETACTIVITY = false;
		}
	}

	/**
	 * Each call posts a separate message; earlier pending ones are not replaced.
	 */
	public void resumePopup() {
		mHandler.sendEmptyMessageDelayed(MSG_SHOWPOPUP, 3500);
	}

	/**
	 * Loads the category 1 ad, parses its JSON into an inner ad bean and shows the bitmap at the
	 * bean's image path. The bundled left_ads image is used when the ad is missing, fails to parse
	 * or has no loadable bitmap. With an ad but null content, the layout's own image stays.
	 */
	private void initLeftAds() {
		final ImageView leftImageAds = (ImageView) findViewById(R.id.ads);
		final ADsAll ads =  ADsModel.getADsByCategory(1, mContext);
		if(ads != null) {
			final String jsondata = ads.getContent();
			if(jsondata != null) {
				final Advertisement advertisement = new Advertisement(mContext);
				InnerAdvertisementBean adsbean = null;
				try {
					adsbean = advertisement.parserInnerAdvertisement(jsondata);
				} catch (MyException e) {
					adsbean = null;
					e.printStackTrace();
				}
				if(adsbean != null) {
					final String adsimgurl = adsbean.getAndriodinneradimg();
					lAdsUrl = adsbean.getAndriodinneradurl();
					final Bitmap bmp = ImageUtils.getSDToBitmap(mContext, adsimgurl);
					if(bmp != null) {
						leftImageAds.setImageBitmap(bmp);
					} else {
						leftImageAds.setImageResource(R.drawable.left_ads);
					}
				} else {
					leftImageAds.setImageResource(R.drawable.left_ads);
				}
			}
		} else {
			leftImageAds.setImageResource(R.drawable.left_ads);
		}
		// The listener is set in every case, so a click with no parsed ad reaches startBrowsers
		// with a null url.
		leftImageAds.setOnClickListener(this);
	}

	/**
	 * Inflates the popup content once; every showPopupWindow call reuses the 200 by 200 window.
	 */
	private void initPopup() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		adspopup = inflater.inflate(R.layout.adspopup, null);
		rightAdsImage = (ImageView) (adspopup.findViewById(R.id.rightAdsImage));
		rightAdsText = (TextView) (adspopup.findViewById(R.id.rightAdsText));
		mPopupWindow = new PopupWindow(adspopup, 200, 200, true);

	}

	private PopupWindow mPopupWindow;

	/**
	 * Reads the category 2 ad, parses it and, when its text or image path is present, fills and
	 * shows the popup at the bottom of the game center layout with offsets 500 and 20. The window
	 * is shown only while this activity's window is active.
	 */
	private void showPopupWindow() {

		final ADsAll ads = ADsModel.getADsByCategory(2, this);
		if(ads != null) {
			final String jsondata = ads.getContent();
			final Advertisement advertisement = new Advertisement(mContext);
			if(jsondata != null) {
				RightAdvertisementBean rightAdvertisementBean;
				try {
					rightAdvertisementBean = advertisement.parserRightAdvertisement(jsondata);
					if(rightAdvertisementBean != null) {
						final String adrcontent = rightAdvertisementBean.getAdrcontent();
						adsurl = rightAdvertisementBean.getUrl();
						imageUrl = rightAdvertisementBean.getAdrimg();
						// Either value alone is enough to show the popup.
						if(adrcontent != null || imageUrl != null) {
							rightAdsText.setText(adrcontent);
							final Bitmap bm = ImageUtils.getSDToBitmap(mContext, imageUrl);
							rightAdsImage.setImageBitmap(bm);
							// The background drawable lets outside touches dismiss the window, and
							// making it non-focusable keeps key focus on the main screen.
							mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
							mPopupWindow.setFocusable(false);
							mPopupWindow.setOutsideTouchable(true);
							if (this.getWindow().isActive()) {
								mPopupWindow.showAtLocation((View) findViewById(R.id.layout_gamecenter), Gravity.BOTTOM, 500, 20);
							}
						}
					}
				} catch (MyException e) {
					// A parse failure closes any shown popup and cancels a pending one.
					e.printStackTrace();
					dismissPopup();
				}
			}
		}
		rightAdsImage.setOnClickListener(this);

	}

	private void init() {
		userInfo = new UserInfo(this);
		// The cast requires the layout's tab host to be an AnimationTabHost.
		mTabHost = (AnimationTabHost) getTabHost();
		mTabHost.setAnimationOritation(AnimationTabHost.ORITATION_VERTICAL);
		mTabHost.setOpenAnimation(true);
		mTabHost.setTabVerticalAnimation(
				AnimationUtils.loadAnimation(this, R.anim.slide_down_in),
				AnimationUtils.loadAnimation(this, R.anim.slide_down_out),
				AnimationUtils.loadAnimation(this, R.anim.slide_up_in),
				AnimationUtils.loadAnimation(this, R.anim.slide_up_out));

		bt_gamecenter = (ImageButton) findViewById(R.id.bt_gamecenter);
		bt_personal = (ImageButton) findViewById(R.id.bt_personalcenter);
		bt_devices = (ImageButton) findViewById(R.id.bt_devicesmanager);
		bt_system = (ImageButton) findViewById(R.id.bt_systemsetting);
		bt_gamecenter.setOnClickListener(this);
		bt_personal.setOnClickListener(this);
		bt_devices.setOnClickListener(this);
		bt_system.setOnClickListener(this);
		bt_gamecenter.setOnFocusChangeListener(this);
		bt_personal.setOnFocusChangeListener(this);
		bt_devices.setOnFocusChangeListener(this);
		bt_system.setOnFocusChangeListener(this);
		layoutGamecenter = (RelativeLayout) findViewById(R.id.img_details_title);
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		bt_help = (ImageButton) findViewById(R.id.bt_help);
		bt_help.setOnFocusChangeListener(this);
		bt_help.setOnClickListener(this);
		// Only the four side buttons are mapped, so setFocusFromTouch finds no view for the game
		// list or help states.
		nowFocusFromTouch = new HashMap<Integer,View>(){ private static final long serialVersionUID = 1L;

			{
			put(STATE_GAME_CENTER,bt_gamecenter);
			put(STATE_GAME_PERSONAL,bt_personal);
			put(STATE_GAME_DEVICES,bt_devices);
			put(STATE_GAME_SYSSETTING,bt_system);
		}};
	}

	/**
	 * Unless the saved theme is "ZIP", maps the title layout to the hall title background and
	 * applies it through ThemeUtils; repeated calls overwrite the same map entry.
	 */
	private void updateTheme() {
		String themeName = SystemSettingHelper.getTheme(this);
		if (themeName == null || !"ZIP".equals(themeName)) {
			themeMap.put(layoutGamecenter, new Theme("hall_title_bg.9.png",
					R.drawable.hall_title_bg));
			ThemeUtils.updateTheme(this, themeMap);
		}
	}

	/**
	 * The tab order defines the indices used as states, so adding, removing or reordering a tab
	 * changes what controlVisibleView shows for each state. Indicators are empty because the side
	 * buttons select the tabs.
	 */
	private void initTab() {
		mTabHost.setOnClickListener(this);
		mTabHost.addTab(mTabHost
				.newTabSpec("gameCenter")
				.setIndicator("")
				.setContent(
						new Intent().setClass(this,
								GamesCenterActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("personalCenter")
				.setIndicator("")
				.setContent(
						new Intent().setClass(this,
								NewPersonalCenterActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("myGames")
				.setIndicator("")
				.setContent(
						new Intent()
								.setClass(this, MyGameMainActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("devices")
				.setIndicator("")
				.setContent(
						new Intent().setClass(this,
								DevicesManagerMainActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("syssetting")
				.setIndicator("")
				.setContent(
						new Intent().setClass(this, SystemsetActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("gameslist")
				.setIndicator("")
				.setContent(
						new Intent().setClass(this, GamesChildCenterActivity.class)));
	}

	/**
	 * Created with the activity on the main thread, so it uses the main looper, and
	 * showPopupWindow runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_SHOWPOPUP:
				showPopupWindow();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Makes the button mapped to state focusable in touch mode and focuses it, then turns
	 * touch-mode focus off on every other mapped button. Example: state 4 focuses bt_system and
	 * clears the other three; state 5 finds no view, so all four are cleared.
	 */
	private void setFocusFromTouch(int state){
		if(nowFocusFromTouch == null || nowFocusFromTouch.size()==0)
			return;
		final View v = nowFocusFromTouch.get(state);
		
		if(v != null) {
			v.setFocusableInTouchMode(true);
			v.requestFocus();
		}
		final Set<Integer> set = nowFocusFromTouch.keySet();
		for (Integer key : set) {
			if(key != state) {
				final View otherView = nowFocusFromTouch.get(key);
				if(otherView != null) {
					otherView.setFocusableInTouchMode(false);
					otherView.requestFocusFromTouch();
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		LOG.d(DBG, TAG,"----------------------onClick----------nowstate: " + nowState);
		switch (v.getId()) {
		case R.id.rightAdsImage:
				// Opens the right ad target that the last showPopupWindow parse stored in adsurl.
				final Uri rightAds_uri = Uri.parse(adsurl);
				final Intent rightAds_intent = new Intent(Intent.ACTION_VIEW, rightAds_uri);
				startActivity(rightAds_intent);

			break;
		case R.id.bt_gamecenter:
			// Each side button switches only when its state is not already current.
			if (nowState != STATE_GAME_CENTER) {
				controlVisibleView(STATE_GAME_CENTER);
			}
			break;
		case R.id.bt_personalcenter:
			if (nowState != STATE_GAME_PERSONAL) {
				controlVisibleView(STATE_GAME_PERSONAL);
			}
			break;
		case R.id.bt_devicesmanager:
			if (nowState != STATE_GAME_DEVICES) {
				controlVisibleView(STATE_GAME_DEVICES);
			}
			break;
		case R.id.bt_systemsetting:
			if (nowState != STATE_GAME_SYSSETTING) {
				controlVisibleView(STATE_GAME_SYSSETTING);
			}
			break;
		case R.id.ads:
			startBrowsers(lAdsUrl);
			break;
		case R.id.bt_help:
			new HelpExplainDialog(this, R.layout.help_explain_dialog,
					R.style.UserDialog).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens url in a viewing activity; any exception, such as no activity able to handle it, ends
	 * in a connection error toast.
	 */
	private void startBrowsers(final String url) {
		try {
			final Uri leftAds_uri = Uri.parse(url);
			final Intent leftAds_intent = new Intent(Intent.ACTION_VIEW,
					leftAds_uri);
			startActivity(leftAds_intent);
		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(mContext, R.string.connectError,
					Toast.LENGTH_LONG).show();
		}
	}

	private void stopAppService() {
		// Sent on destroy and on a confirmed exit; the receivers are not in this class.
		sendBroadcast(new Intent("cn.dorvevia.station.game.stopService"));
	}

	public void setCurrentTab(int index) {
		// Ignores indexes past the last tab; with six tabs, 0 through 5 are accepted.
		if (index < mTabHost.getTabCount()) {
			mTabHost.setCurrentTab(index);
		}
	}

	/**
	 * Help loses focusability first. Each case sets nowState, gives the chosen button its "on"
	 * image and the others "off", and selects the tab at the same index. Personal, devices and
	 * setting also reset GamesCenterActivity.nowPosition to 0. The game list state lights game
	 * center but moves no focus. Other values, including STATE_GAME_MYGAME and STATE_HELP, change
	 * nothing else.
	 */
	public void controlVisibleView(int state) {
		LOG.d(DBG, TAG,"controlVisibleView state: " + state);
		bt_help.setFocusable(false);
		switch (state) {
		case STATE_GAME_CENTER:
			nowState = STATE_GAME_CENTER;
			bt_gamecenter.setBackgroundResource(R.drawable.gamecenter_on);
			bt_personal
					.setBackgroundResource(R.drawable.personalcenter_off);
			bt_devices.setBackgroundResource(R.drawable.devicesmanager_off);
			bt_system.setBackgroundResource(R.drawable.systemsetting_off);

			setCurrentTab(STATE_GAME_CENTER);
			setFocusFromTouch(STATE_GAME_CENTER);

			bt_gamecenter.setFocusable(true);
			bt_gamecenter.requestFocus();
			break;
		case STATE_GAME_PERSONAL:
			nowState = STATE_GAME_PERSONAL;
			bt_gamecenter
					.setBackgroundResource(R.drawable.gamecenter_off);
			bt_personal
					.setBackgroundResource(R.drawable.newpersonalcenter_on);
			bt_devices.setBackgroundResource(R.drawable.devicesmanager_off);
			bt_system.setBackgroundResource(R.drawable.systemsetting_off);
			setCurrentTab(STATE_GAME_PERSONAL);
			setFocusFromTouch(STATE_GAME_PERSONAL);
			GamesCenterActivity.nowPosition = 0;
			
			bt_personal.setFocusable(true);
			bt_personal.requestFocus();
			break;
		case STATE_GAME_DEVICES:
			nowState = STATE_GAME_DEVICES;
			bt_gamecenter.setBackgroundResource(R.drawable.gamecenter_off);
			bt_personal
					.setBackgroundResource(R.drawable.personalcenter_off);
			bt_devices.setBackgroundResource(R.drawable.devicesmanager_on);
			bt_system.setBackgroundResource(R.drawable.systemsetting_off);
			setCurrentTab(STATE_GAME_DEVICES);
			setFocusFromTouch(STATE_GAME_DEVICES);

			GamesCenterActivity.nowPosition = 0;
			
			bt_devices.setFocusable(true);
			bt_devices.requestFocus();

			break;
		case STATE_GAME_SYSSETTING:
			nowState = STATE_GAME_SYSSETTING;
			bt_gamecenter
					.setBackgroundResource(R.drawable.gamecenter_off);
			bt_personal
					.setBackgroundResource(R.drawable.personalcenter_off);
			bt_devices
					.setBackgroundResource(R.drawable.devicesmanager_off);
			bt_system
					.setBackgroundResource(R.drawable.systemsetting_on);
			setCurrentTab(STATE_GAME_SYSSETTING);
			setFocusFromTouch(STATE_GAME_SYSSETTING);
			GamesCenterActivity.nowPosition = 0;
			bt_system.setFocusable(true);
			bt_system.requestFocus();

			break;
		case STATE_GAME_CENTER_GAMELIST:
			nowState = STATE_GAME_CENTER_GAMELIST;
			bt_gamecenter
					.setBackgroundResource(R.drawable.gamecenter_on);
			bt_personal
					.setBackgroundResource(R.drawable.personalcenter_off);
			bt_devices
					.setBackgroundResource(R.drawable.devicesmanager_off);
			bt_system
					.setBackgroundResource(R.drawable.systemsetting_off);
			setCurrentTab(STATE_GAME_CENTER_GAMELIST);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Handled back presses report the event as consumed.
		boolean result = true;

		LOG.e(DBG,TAG,"dispatchEvent:  "+event.toString());
		// A first Back press from the game list, personal, devices or setting returns to game
		// center and is consumed. In any other state, such as game center or help, it opens the
		// exit dialog and returns false. Repeats and other keys go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if (nowState == STATE_GAME_CENTER_GAMELIST) {
					Common.gameBack = true;
					controlVisibleView(STATE_GAME_CENTER);
					return result;
				} else if (nowState == STATE_GAME_SYSSETTING || nowState == STATE_GAME_DEVICES ||
						nowState == STATE_GAME_PERSONAL) {
					controlVisibleView(STATE_GAME_CENTER);
					return result;
				} else {
					final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							dialogContext);
					customBuilder
							.setMessage(R.string.exitMessage)
							.setPositiveButton(R.string.Ensure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												final DialogInterface dialog,
												final int which) {
											// Set before the stop broadcast and finish, when the
											// user confirms exit.
											Common.isOpenGameCenter = true;
											stopAppService();
											if (dialog != null) {
												dialog.dismiss();
											}
											MainActivity.this.finish();
										}
									})
							.setNegativeButton(R.string.Cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												final DialogInterface dialog,
												final int which) {
											if (dialog != null) {
												dialog.dismiss();
											}
										}
									});
					customBuilder.show(0);
					return false;
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				// On back release, Common.gameBack is set to true.
				Common.gameBack = true;
			}
		}
		result = super.dispatchKeyEvent(event);
		return result;
	}

	/**
	 * Drops the pending popup message and closes the popup before the screen stops.
	 */
	@Override
	protected void onStop() {
		dismissPopup();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = true;
		LOG.e(DBG,TAG,"event: "+event.toString() +" nowState: "+nowState);
		// 丢弃间隔过短的上下键
		if((event.getKeyCode()== KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) ||
				(event.getKeyCode()== KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a Down at 1200 ms after one accepted at 1000 ms is 200 ms apart, under the
			// 500 ms clickInterval, so it is swallowed; one at 1600 ms passes. lastClick takes the
			// current uptime, which uses the same time base as event times.
			final long now = event.getEventTime();
			if(now - lastClick < clickInterval) {
				LOG.e(DBG,TAG,"too much keyCode , throw it");
				return result;
			}
			lastClick = SystemClock.uptimeMillis();
		}
		LOG.i(DBG,TAG,"start onKeyDown event: "+event.toString() +" nowState: "+nowState);
		// Down toggles between game center and setting, moves from the game list to personal, and
		// moves from help to game center. Personal and devices fall through to super.
		if(event.getKeyCode()== KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(nowState == STATE_GAME_CENTER) {
				controlVisibleView(STATE_GAME_SYSSETTING);
				LOG.e(DBG,TAG,"切换完成个人中心nowState: "+nowState);
				return result;
			} else if(nowState == STATE_GAME_SYSSETTING) {
				controlVisibleView(STATE_GAME_CENTER);
				LOG.e(DBG,TAG,"切换到系统设置nowState: "+nowState);
				return result;
			} else if(nowState == STATE_GAME_CENTER_GAMELIST){
				controlVisibleView(STATE_GAME_PERSONAL);
				return result;
			} else if(nowState == STATE_HELP){
				LOG.e(DBG,TAG,"焦点从登陆注册帮助等按钮切换到游戏大厅");
				bt_gamecenter.setFocusable(true);
				bt_gamecenter.requestFocus();
				controlVisibleView(STATE_GAME_CENTER);
				return result;
			}
		}
		// Up on game center is consumed with no change; from setting or the game list it returns
		// to game center.
		if(event.getKeyCode()== KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(nowState == STATE_GAME_CENTER) {
				return result;
			} else if(nowState == STATE_GAME_SYSSETTING) {
				controlVisibleView(STATE_GAME_CENTER);
				LOG.e(DBG,TAG,"nowState: "+nowState);
				return result;
			} else if(nowState == STATE_GAME_CENTER_GAMELIST){
				controlVisibleView(STATE_GAME_CENTER);
				LOG.e(DBG,TAG,"nowState: "+nowState);
				return result;
			}
		} else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN ) {
			if(Common.gameCenterToMainActivity) {
				bt_gamecenter.setFocusable(true);
				bt_gamecenter.requestFocus();
				Common.gameCenterToMainActivity = false;
				return result;
			} else if(Common.systemSettingToMainActivity) {
				bt_system.setFocusable(true);
				bt_system.requestFocus();
				Common.systemSettingToMainActivity = false;
				return result;
			} else if(Common.personalCenterToMainActivity) {
				bt_personal.setFocusable(true);
				bt_personal.requestFocus();
				Common.personalCenterToMainActivity = false;
				return result;
			} else if(Common.equipmentControlToMainActivity) {
				bt_devices.setFocusable(true);
				bt_devices.requestFocus();
				Common.equipmentControlToMainActivity = false;
				return result;
			}
		} else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Right in this case only logs and then falls through to super.
			if(Common.gameCenterChildToMainActivity) {
				LOG.e(DBG,TAG,"从游戏列表中返回在按右");
			}
		}
		LOG.i(DBG,TAG,"end onKeyDown event: "+event.toString() +" nowState: "+nowState);
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Minimum gap in ms between accepted Up or Down presses, checked in onKeyDown.
	 */
	private long clickInterval = 500l;
	private long toastInterval = 15 * 1000l;// 吐丝的间隔时间
	private int longClickTimes = 3;

	/**
	 * Uptime of the last accepted Up or Down press; it starts at 0.
	 */
	private long lastClick;
	
	/**
	 * Reads the remind-update setting on a background thread. On the UI thread it then starts
	 * UpdateService when the setting is on and records the intent in Common.service.
	 */
	private class RemindUpdateTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			return SystemSettingHelper.getRemindUpdate(MainActivity.this);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			if (result) {
				final Intent service = new Intent(MainActivity.this, UpdateService.class);
				Common.service.add(service);
				startService(service);
			}
		}
	}

	private long lastToast;

	/**
	 * Removes any queued popup message before closing the window, so a pending message cannot
	 * reopen it afterwards.
	 */
	private void dismissPopup() {
		mHandler.removeMessages(MSG_SHOWPOPUP);
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Focus on help switches nowState to STATE_HELP, so Down and Back treat help as its own state.
	 * Losing focus leaves nowState unchanged, and other views change nothing here.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.bt_help:
			if(hasFocus){
				nowState = STATE_HELP;
			}
			break;
		}
	}
}
