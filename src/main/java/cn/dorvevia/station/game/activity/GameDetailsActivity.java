/*
 * Shows one game's details page from the "gamebean" intent extra and drives its start, download,
 * purchase check, exchange, help and advertisement actions. onCreate binds the views and loads the
 * side advertisement once. onResume reloads the theme, images, text and button states each time
 * the page returns, so an install or update done elsewhere shows up. A download click first checks
 * purchase state on a background thread, then either queues the game through download, which
 * consults GameDB and opens DownLoadMain, or offers MyDialog to buy it. The games bean, lAdsUrl
 * and exchange_dialog are shared across these paths.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.ADsAll;
import cn.dorvevia.station.game.bean.GameDetailsAdsBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.bean.StatisticsGameBean;
import cn.dorvevia.station.game.download.DownLoadMain;
import cn.dorvevia.station.game.download.GameDB;
import cn.dorvevia.station.game.download.GameObject;
import cn.dorvevia.station.game.download.Utils;
import cn.dorvevia.station.game.model.ADsModel;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.net.Advertisement;
import cn.dorvevia.station.game.net.GameMessage;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBUserMsgService;
import cn.dorvevia.station.game.theme.Theme;
import cn.dorvevia.station.game.utils.AppUtils;
import cn.dorvevia.station.game.utils.CalculateDownloadId;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.HelpExplainDialog;
import cn.dorvevia.station.game.utils.ImageUtils;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the single click listener for every button and the ad image, and dispatches on the view
 * id in onClick.
 */
public class GameDetailsActivity extends Activity implements View.OnClickListener {

	private PayInfo payinfo;
	/**
	 * Application context, used for toasts, strings and the model and network helpers. Dialogs use
	 * dialogContext instead, because a dialog window needs the activity itself.
	 */
	private Context mContext;
	private ImageView gameDetailTitle;
	/**
	 * Game shown on this page. init, onResume, onClick and download all dereference it, so the
	 * starting intent must carry a non-null "gamebean" or a NullPointerException follows.
	 */
	private GameListBeanAll games;
	private ImageButton back_gameCenter;
	private Bitmap gameBmp;

	private ImageButton start_game;
	private ImageButton download_game;
	private ImageButton bt_help; // 操作说明
	private ImageButton exchange_bt;

	private ImageView game_operate; // 游戏操作
	private ImageView game_img; // 游戏图片
	private ImageButton iosDev; // games not used
	private ImageButton androidDev; // games not use
	private ImageButton handShankDev;// games not use
	private TextView game_introduce; // 游戏介绍
	
	private boolean BUYGAMESTATUS = false;
	
	/**
	 * Address opened by a click on the side advertisement. initLeftAds overwrites it with the
	 * address from the parsed ad data when parsing yields a bean.
	 */
	private String lAdsUrl = "http://www.gamestation.example/";
	
	/**
	 * Progress dialog shared by BalanceTask runs. It is created on demand and set back to null
	 * when each run finishes, so the next run builds a fresh one.
	 */
	private ProgressDialog exchange_dialog;
	
	private TopUserControl mTopUserControl;
	private Context dialogContext;

	private Map<RelativeLayout, Theme> themeMap = new HashMap<RelativeLayout, Theme>();
	
	private static final boolean DBG = true;
	private static final String TAG = " GameDetailsActivity";

	/**
	 * Last download state that download derived from GameDB; it chooses the DownLoadMain_state
	 * extra passed to the download screen.
	 */
	private int downloadStatus = 0; //state of downloading , download, downloaded and downloadPause states
	private static final int downloading = 1;
	private static final int downloaded = 2;
	private static final int downloadPause = 3;
	private static final int downloadPending = 4;
	/**
	 * Result codes produced by checkGamePurchase.doInBackground and matched in its onPostExecute.
	 */
	private static final int GAME_PURCHASED = 0;
	private static final int NON_PURCHASED_GOODS = 1;
	private static final int LOAD_GAME_ERROR = 3;
	private static final int OBTAIN_SERVER_GAMEMSG_ERROR = 4;

	/**
	 * Order matters here: setContentView must come before init looks up the views, and games must
	 * be read before init, because judgeStartGameStatus reads its package name.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getApplicationContext();
		dialogContext = this;
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		setContentView(R.layout.game_details);
		payinfo = new PayInfo(this);

		games = (GameListBeanAll) this.getIntent().getSerializableExtra(
				"gamebean");
		init();
		mTopUserControl = new TopUserControl(this);
		mTopUserControl.onCreate();
		// The ad is loaded only once per creation, unlike the game details, which onResume
		// reloads.
		initLeftAds();

	}

	/**
	 * Runs after every return to the page, so the theme, images and start or download state
	 * reflect any install, update or setting change made elsewhere.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		
		mTopUserControl.onResume();
		
		updateTheme();
		setDetails();
		
		judgeStartGameStatus();
		
		Intent intent = new Intent(GameDetailsActivity.this,
				TimingUpdateDataToDBUserMsgService.class);
		// The user-info update service is started on each resume; a start request to a service
		// that is already running only delivers another start command to it.
		startService(intent);
		LOG.d(DBG, TAG, "在游戏详情  GameDetailsActivity 启动个更新用户信息的服务");
	}

	/**
	 * Looks up the views, sets their first enabled and focus states, and registers this activity
	 * as the listener for the five buttons.
	 */
	public void init() { /* 初始化控件 */
		game_img = (ImageView) this.findViewById(R.id.game_details_img);

		game_introduce = (TextView) this.findViewById(R.id.game_introduce_msg);
		game_operate = (ImageView) this.findViewById(R.id.game_operate_msg);
		start_game = (ImageButton) this.findViewById(R.id.start_game_but);
		bt_help = (ImageButton) this.findViewById(R.id.bt_help);
		download_game = (ImageButton) this
				.findViewById(R.id.game_download_but);
		back_gameCenter = (ImageButton) this
				.findViewById(R.id.back_gameCenter_but);
		gameDetailTitle = (ImageView) this
				.findViewById(R.id.img_details_title);
		exchange_bt = (ImageButton) findViewById(R.id.exchange_bt);


		judgeStartGameStatus();
		
		
		start_game.setOnClickListener(this);
		bt_help.setOnClickListener(this);
		download_game.setOnClickListener(this);
		back_gameCenter.setOnClickListener(this);
		exchange_bt.setOnClickListener(this);

	}

	/**
	 * Only the "ZIP" theme swaps the title image; any other value, or null, leaves the layout's
	 * title as it is.
	 */
	private void updateTheme() {
		final String themeName = SystemSettingHelper.getTheme(this);

		if (themeName != null && "ZIP".equals(themeName)) {
			gameDetailTitle.setImageResource(R.drawable.hall_title_bg);

		}

	}

	/**
	 * Loads the cover image from the bean's resolution3 value, falling back to a default
	 * background, and fills in the introduction and the how-to-play image.
	 */
	private void setDetails() {
		
		String url = games.getResolution3();
		gameBmp = ImageUtils.getSDToBitmap(getApplicationContext(), url);
		if(gameBmp != null){
			game_img.setImageBitmap(gameBmp);
		}else{
			game_img.setBackgroundResource(R.drawable.gamelist_default);
		}
		game_introduce.setText(games.getIntroduction());
		String gameOperate_url = games.getHowtoplay();
		// A null or empty how-to-play value, or an image that fails to load, leaves game_operate
		// showing whatever the layout gives it.
		if(gameOperate_url != null && !"".equals(gameOperate_url)){
			
			Bitmap operateBmp =  ImageUtils.getSDToBitmap(getApplicationContext(), gameOperate_url);
			if(operateBmp != null){
				game_operate.setImageBitmap(operateBmp);
			}
		}

	}

	
	/**
	 * Fills the side ad image from advertisement category 3, falling back to a bundled drawable
	 * when there is no ad, or the content does not parse.
	 */
	private void initLeftAds(){
		
		
		ImageView leftImageAds = (ImageView)findViewById(R.id.game_details_advertisement);
		leftImageAds.setScaleType(ImageView.ScaleType.FIT_CENTER);
		//广告接口
		ADsAll ads = ADsModel.getADsByCategory(3, mContext); //获取广告的内容
		if(ads != null){
			
			String  jsondata = ads.getContent();
			//解析广告数据
			if(jsondata != null){
				Advertisement advertisement = new Advertisement(mContext);
				GameDetailsAdsBean adsbean = null;
				try {
					adsbean = advertisement.parserGameDetailsAds(jsondata);
				} catch (MyException e) {
					adsbean = null;
					e.printStackTrace();
				}
				if(adsbean != null){
					
					String adsimgurl = adsbean.getAndriodinneradimg();
					// The click target is replaced even when only the image fails to load, so the
					// fallback drawable still opens the ad's address.
					lAdsUrl = adsbean.getAndriodinneradurl();
					Bitmap bmp = ImageUtils.getSDToBitmap(mContext, adsimgurl);
					if(bmp != null){
						leftImageAds.setImageBitmap(bmp);
					}else{
						leftImageAds.setImageResource(R.drawable.gamedetails_ads);
					}
				}else{
					
					leftImageAds.setImageResource(R.drawable.gamedetails_ads);
				}
			}
			
		}else{
			
			leftImageAds.setImageResource(R.drawable.gamedetails_ads);
		}
		
		leftImageAds.setOnClickListener(this);
		
		
		
	}
	
	
	
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_details_advertisement:	
			startBrowsers(lAdsUrl);
			break;
		case R.id.back_gameCenter_but: // 游戏中心
			this.finish();
			break;
		case R.id.game_download_but:
			// Downloading needs a logged-in user, because the purchase check and the statistics
			// both read Common.USERBEAN's user name.
			LoginBean bean = Common.USERBEAN;
			if(bean == null){
				Toast.makeText(this, getString(R.string.user_no_login), Toast.LENGTH_LONG).show();
				return;
			}
			new checkGamePurchase().execute();
			
			break;
		case R.id.exchange_bt: // 兑换
			new BalanceTask(this).execute();
			break;
		case R.id.start_game_but: // 开始游戏
			Intent alertIntent = new Intent(mContext, OperateGuidActivity.class);
			Bundle bundle = new Bundle();
			// Records the play time and writes the game back through GameListModel before
			// launching, so the stored last play time is updated on every launch path.
			long timer = System.currentTimeMillis();
			games.setLastplaytime(timer);

			try {
				PackageManager pm = getPackageManager();
				// The package's launcher intent is preferred. When there is none, an explicit
				// component is built from the bean's package and activity names.
				Intent gameIntent = pm.getLaunchIntentForPackage(games.getPackagename());
				if (gameIntent != null) {
					GameListModel.updateGameByID(games.getId(), games, this);
					// With the operation-guide setting on, the game intent is wrapped as the
					// "alertOperateGuid" extra, and OperateGuidActivity is shown first.
					if(!SystemSettingHelper.getAlertOperateGuid(mContext)){
						
						startActivity(gameIntent);
					}else {
						bundle.putParcelable("alertOperateGuid", gameIntent);
						alertIntent.putExtras(bundle);
						startActivity(alertIntent);
						
					}

				} else {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(games
							.getPackagename(), games.getActivityname()));
					GameListModel.updateGameByID(games.getId(), games, this);
					if(!SystemSettingHelper.getAlertOperateGuid(mContext)){

						startActivity(intent);
					}else {
						
						bundle.putParcelable("alertOperateGuid", intent);
						alertIntent.putExtras(bundle);
						startActivity(alertIntent);
					}

					
				}
			} catch (Exception e) {
				e.printStackTrace();				
				// Any failure while resolving or starting the game, such as no matching activity,
				// ends in a package-name error toast.
				Toast.makeText(this, R.string.packageNameError, 1000).show();
			}
			// The button is disabled after each attempt; judgeStartGameStatus re-enables it on the
			// next resume when the package is installed.
			start_game.setEnabled(false);
			break;
		case R.id.bt_help:
			new HelpExplainDialog(this,R.layout.help_explain_dialog,R.style.UserDialog).show();
			break;
		case R.id.bt_regist: //注册
			startBrowsers(mContext.getString(R.string.registURL));
			break;
		default:
			break;
		}

	}

	/**
	 * Asks the server whether the current user has bought this game, while showing a
	 * non-cancelable spinner, then routes the result to a download, a buy dialog or an error
	 * toast.
	 */
	public class checkGamePurchase extends AsyncTask <Void, Void, Integer> {
		
		ProgressDialog dialog = null;
		
		@Override
		protected void onPreExecute() {
			
			// The dialog uses the activity context, because a dialog shown from the application
			// context has no window to attach to.
			dialog = new ProgressDialog(dialogContext); 
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(mContext.getString(R.string.downloadGameDialogMsg));
			dialog.setCancelable(false);
			if(dialog != null && !dialog.isShowing()){
				dialog.show();
			}
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			Integer resultValue = null;
			int state;
			// Every path assigns a state, so the returned Integer is never null, and the unboxing
			// in onPostExecute cannot fail.
			if(games == null){ //判断游戏是否正常传递过来了
				state = LOAD_GAME_ERROR;
				resultValue  = state;
			}else{
				int goodsId = games.getId();
				GameMessage gameMessage = new GameMessage(Common.USERBEAN, mContext);
				try {
					// The goods id is the game's id; any MyException from the network layer
					// becomes OBTAIN_SERVER_GAMEMSG_ERROR.
					boolean isBuy = gameMessage.checkPaidGoods(goodsId, Common.USERBEAN.getUserName());
					
					if(isBuy == true ){
						state = GAME_PURCHASED;
					}else{
						state = NON_PURCHASED_GOODS;
					}
					
				} catch (MyException e) {
					state = OBTAIN_SERVER_GAMEMSG_ERROR;
					e.printStackTrace();
				}
				  resultValue  = state;

			}
			  return resultValue;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}

			// A free game is downloaded whatever the check returned. For example, a price of 0
			// with OBTAIN_SERVER_GAMEMSG_ERROR still takes this branch, and the error toast below
			// is skipped.
			if(result == GAME_PURCHASED || games.getGoodsPrice() == 0){
				GameObject game = new GameObject();
				// The download id is derived from both the game id and the version code, so a
				// newer version gets its own GameDB record instead of matching the old download.
				int id = CalculateDownloadId.getNewId(games.getId(), games.getVersionCode());
				LOG.d(true, " GameDetailsActivity", "CalculateDownloadId:  " + id + " gameid: " + games.getId() + " versionCode: " + games.getVersionCode());
				game.setId(id);
				game.setName(games.getName());
				game.setUrl(games.getDownloadurl());
				download(game);
			}else if(result == NON_PURCHASED_GOODS && games.getGoodsPrice() > 0){
				
				MyDialog dialog = new MyDialog(dialogContext, mContext.getString(R.string.non_purchased_goods));
				dialog.show();
			}else if(result == LOAD_GAME_ERROR){
				
				Toast.makeText(mContext, mContext.getString(R.string.loadGameMsgError), Toast.LENGTH_LONG).show();
			}else if(result == OBTAIN_SERVER_GAMEMSG_ERROR){
				Toast.makeText(mContext, mContext.getString(R.string.checkGamepurchaError), Toast.LENGTH_LONG).show();
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Opens the given address in whatever app handles ACTION_VIEW; a parse or launch failure is
	 * caught and shown as a connection error toast.
	 */
	private void startBrowsers(String url){
		try {
			Uri uri = Uri.parse(url);
			Intent leftAds_intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(leftAds_intent);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			Toast.makeText(mContext, R.string.connectError, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Queues a game for download, or, if GameDB already knows its id, reports the existing state;
	 * either way the user is taken to DownLoadMain.
	 */
	public void download(GameObject game) { /* 下载游戏 */

		Message msg = new Message();
		Bundle bundle = new Bundle();
		// The statistics message is only prepared here; it is sent further down, and only when a
		// new download is added.
		if (Common.USERBEAN != null && Common.statisticsHandler != null) {
			
			msg.what = 603;
			StatisticsGameBean statisticsGameBean = new StatisticsGameBean();
			statisticsGameBean.gameName = games.getName();
			statisticsGameBean.gameId = games.getId() + "";
			statisticsGameBean.brand = Build.BRAND;
			statisticsGameBean.model = Build.MODEL;
			statisticsGameBean.userName = Common.USERBEAN.getUserName();
			bundle.putParcelable("DOWNLOADGAMEINFO_FLAG", statisticsGameBean);
			msg.setData(bundle);
			
		} 
		
		// A save path of 0 needs external storage, so without an available SD card only a toast is
		// shown, and nothing is queued.
		if (SystemSettingHelper.getSavePath(mContext) == 0
				&& !Utils.checkSdcardAvailable()) {

			Toast.makeText(this, R.string.sdcard_disabled, Toast.LENGTH_LONG).show();
			
			
		} else {

			GameDB db = new GameDB(this);

			int status = db.getDownloadStatus(game.getId()); // 1: has downloaded, 3: is
														// downloading, 6 downloads
														// suspended,  9 waiting to download

			int promptStrId = -1;
			// For example, a stored status of 6 yields the paused prompt and downloadPause, which
			// below becomes DownLoadMain_state 1. Any status other than 1, 3, 6 or 9 leaves
			// promptStrId at -1 and treats the game as new.
			switch (status) {
			case 1:
				promptStrId = R.string.download_label_downloaded;
				downloadStatus = downloaded;
				break;
			case 3:
				promptStrId = R.string.download_label_downloading;
				downloadStatus = downloading;
				break;
				
			case 6:
				promptStrId = R.string.download_label_paused;
				downloadStatus = downloadPause;
				break;
			case 9:
				promptStrId = R.string.download_label_pending;
				downloadStatus = downloadPending;
				break;

			default:
				break;
			}

			if (-1 != promptStrId) {
				Toast.makeText(mContext, String.format(mContext.getString(promptStrId), game.getName()), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(mContext, DownLoadMain.class);
									
				// A finished download opens the download screen with state 0; downloading, paused
				// and pending all use state 1.
				switch (downloadStatus) {
				case downloading:{
					
					 intent.putExtra("DownLoadMain_state", 1);
					}
					break;
				case downloaded:{
					
					intent.putExtra("DownLoadMain_state", 0);
					break;
				}
				case downloadPause:{
					
					intent.putExtra("DownLoadMain_state", 1);
					break;
					}
				case downloadPending: {
					
					intent.putExtra("DownLoadMain_state", 1);
					break;
				}
					
			
				default:
					break;
				}
				
				startActivity(intent);
				
			} else {
				// A new game is inserted into GameDB before tracking starts, so a later click
				// finds it through getDownloadStatus instead of queueing it twice.
				Toast.makeText(this, String.format(mContext.getString(R.string.add_downloadList),game.getName()), Toast.LENGTH_SHORT).show();
				db.insert(game);
				Utils.downloadTrack(game.getId(), game.getUrl());
             	// The user and handler are checked again, because msg only carries statistics data
             	// when the same condition held above.
             	if (Common.USERBEAN != null && Common.statisticsHandler != null) {
					
					Common.statisticsHandler.sendMessage(msg);
					
				} 
				LOG.d(DBG, TAG, "统计游戏下载");
                Intent intent = new Intent(mContext, DownLoadMain.class);
                intent.putExtra("DownLoadMain_state", 1);
				startActivity(intent);
			}
		}
	}

	
	/**
	 * Sets the start and download buttons from the install state and version: not installed means
	 * start off and download on; installed means start on, with download on as an update only when
	 * the server version is newer.
	 */
	private void judgeStartGameStatus() {
		  if (!AppUtils.checkApkExist(mContext, games.getPackagename())) {// 判断游戏是否安装
			  start_game.setEnabled(false);
			  start_game.setBackgroundResource(R.drawable.start_game);
			  start_game.setFocusable(false);
			  start_game.requestFocus();
	            
			  download_game
			  		.setEnabled(true);
			  download_game
			  		.setBackgroundResource(R.drawable.download_game_but_style);
			  download_game.setFocusable(true);
			  download_game.requestFocus();
			  download_game.setFocusableInTouchMode(true);
			  download_game.requestFocusFromTouch();
			  
			  
		  } else {
			  start_game.setEnabled(true);
			  start_game.setBackgroundResource(R.drawable.start_game_but_style);
			  start_game.setFocusable(true);
	          start_game.requestFocus();
	          start_game.setFocusableInTouchMode(true);
	          start_game.requestFocusFromTouch();
	          
	            int local_versionCode = AppUtils.gainVersionCode(mContext,
	                    games.getPackagename());
	            int db_versionCode = games.getVersionCode();
	            LOG.d(DBG, TAG, "gameName: " +  games.getName()+ " db_versionCode: " + db_versionCode + " local_versionCode:  " + local_versionCode);
	            // For example, a bean version code of 5 with 4 installed shows the update button;
	            // 4 against 4 shows the installed state and disables the button.
	            if (db_versionCode > local_versionCode) {

	            	download_game.setEnabled(true);
	            	download_game.setBackgroundResource(R.drawable.gamedetails_update);
	            	download_game.setFocusable(true);
	            	download_game.requestFocus();
	            	download_game.setFocusableInTouchMode(true);
	            	download_game.requestFocusFromTouch();
		
	            } else {
		
	            	download_game.setEnabled(false);
	            	download_game.setBackgroundResource(R.drawable.game_installed);
	            	download_game.setFocusable(false);
	            	download_game.requestFocus();
	            }
	        }
		  
		
	}



	/**
	 * Purchase prompt with a buy button that opens BuyGameActivity for the current game and a
	 * cancel button; both close the dialog.
	 */
	public class MyDialog extends Dialog {
		private String msg;

		private String browsersURL = null;
		
		
		public MyDialog(Context context, String msg) {
			super(context,  R.style.UserDialog);
			this.msg = msg;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View view = getLayoutInflater().inflate(R.layout.buygame_dialog,
					null);

			TextView buyMsg = (TextView) view.findViewById(R.id.buyMsg);
			buyMsg.setText(msg);
			setContentView(view);

			ImageButton buyBut = (ImageButton) findViewById(R.id.buyBut);
			ImageButton buyCancel = (ImageButton) findViewById(R.id.buyCancel);

			buyBut.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {

					if (games != null) {
						Intent intent = new Intent(mContext, BuyGameActivity.class);
						intent.putExtra("game_id", games.getId());
						// The price travels as "game_irmb" next to the id, so BuyGameActivity
						// receives both without another lookup.
						intent.putExtra("game_irmb", games.getGoodsPrice());
						startActivity(intent);
					}

					MyDialog.this.dismiss();
				}
			});

			buyCancel.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {

					MyDialog.this.dismiss();
				}
			});
		}
	}

	/**
	 * Refreshes the account balance in the background, then opens ExchangeActivity with the
	 * balance and game, or shows why it could not.
	 */
	public class BalanceTask extends AsyncTask<Void, Void, String> {
		private Double balance = 0.00;
		private int irmb;
		private GameListBeanAll game;
		private Context mContext;

		public BalanceTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected String doInBackground(Void... params) {
			String message = "";
			try {
				// An empty message signals success; a MyException's message becomes the result,
				// and the balance then keeps its previous value.
				balance = PayInfo.refreshBalance(mContext);
			} catch (MyException e) {
				message = e.getMessage();
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			if(exchange_dialog != null){
				exchange_dialog.dismiss();
			}
			exchange_dialog = null;
			if("".equals(result)){
				// For example, a balance of 9.5 only shows the exchange hint, while 10.0 or more
				// opens ExchangeActivity.
				if(balance >= 10.0){
					Intent intent = new Intent(GameDetailsActivity.this,ExchangeActivity.class);
					intent.putExtra(ExchangeActivity.BALANCE, balance);
					Bundle bundle = new Bundle();
					bundle.putSerializable("gamebean", games);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(mContext, GameDetailsActivity.this.getResources().getString(R.string.exchange_msg),Toast.LENGTH_LONG).show();
				}

			}else{
				Toast.makeText(mContext, result,Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is reused when it still exists, and it is dismissed instead of shown if
			// it is already on screen.
			if(exchange_dialog == null){
				exchange_dialog = new ProgressDialog(GameDetailsActivity.this);
				exchange_dialog.setTitle(GameDetailsActivity.this.getResources().getString(R.string.recharge_title));
				exchange_dialog.setMessage(GameDetailsActivity.this.getResources().getString(R.string.buy_game_refresh_balance));
			}
			
			if(!exchange_dialog.isShowing()){
				exchange_dialog.show();
			}else{
				exchange_dialog.dismiss();
			}

			super.onPreExecute();
		}
	}
	/**
	 * Sets the shared flag on every start, before the framework's own onStart runs.
	 */
	@Override
	protected void onStart() {

		Common.BACKMAINFROMGAMEDETAILS = true;

		super.onStart();
	}

	/**
	 * Releases the top user bar that was created in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTopUserControl.onDestroy();

	}
}
