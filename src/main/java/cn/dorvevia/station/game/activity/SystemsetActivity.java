/*
 * Shows the app's settings screen, where rows toggle or choose stored settings through
 * SystemSettingHelper and keep their checkboxes in step with what is stored. Every click goes
 * through onClick, which flips a boolean setting, opens a choice dialog through showMyDialog or
 * showDownloadPath, starts another activity, or starts the background version check in
 * checkIfNeed. That check reports back through update_handler, which runs on the UI thread because
 * it is created with the activity. The theme dialog needs skinList to be refilled by getSkinFile
 * just before it opens, and getSkinInforArr then turns those strings into rows. The shared field
 * selectItem records the row last used or focused, and dispatchKeyEvent and onKeyDown read it to
 * move D-pad focus among the download manager, resolution and about rows.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.download.DownLoadMain;
import cn.dorvevia.station.game.download.Utils;
import cn.dorvevia.station.game.theme.Theme;
import cn.dorvevia.station.game.theme.ThemeUtils;
import cn.dorvevia.station.game.update.UpdateSoftActivity;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.RequestServerUtil;
import cn.dorvevia.station.game.utils.SystemSettingHelper;
import cn.dorvevia.station.game.utils.ZipFileUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemsetActivity extends Activity implements View.OnClickListener ,View.OnFocusChangeListener{

	/**
	 * Keys for getLocation that choose which stored index to read.
	 */
	private static final int UPDATESTYLES_LOCATION_ID = 8;
	private static final int MYTHEME_LOCATION_ID = 7;
	private static final int RESOLUTION_LOCATION_ID = 6;
	private static final int LANGUAGE_LOCATION_ID = 5;
	/**
	 * The *_SELECT_ID and MY_THEME_ID values choose the branch in showMyDialog, which also accepts
	 * RESUME, so these must stay distinct from 9.
	 */
	private static final int UPDATE_STYLE_ID = 3;
	private static final int MY_THEME_ID = 4;
	private static final int RESOLUTION_SELECT_ID = 2;
	private static final int LANGUAGE_SELECT_ID = 1;
	
	/**
	 * Values held in selectItem. RESOLUTION_SELECT and RESUME are both 9; RESUME is only used as
	 * a dialog id.
	 */
	private static final int ABOUT = 11;
	/**
	 * dispatchKeyEvent and onKeyDown compare selectItem against these values to decide whether a
	 * D-pad key moves focus themselves or is passed on.
	 */
	private static final int FEEDBACK = 12;
	private static final int DOWNLOADPATH = 13;
	private static final int DOWNLOADMG = 5;
	private static final int AUTOLOGIN = 2;
	private static final int SAVEPWD = 3;
	private static final int MYTHEM = 4;
	private static final int RUN = 1;
	private static final int AUTOUPDATE = 6;
	private static final int MSGUPDATE = 7;
	private static final int HANDUPDATE = 8;
	private static final int RESUME = 9;
	private static final int RECOVER = 10;
	private static final int RESOLUTION_SELECT = 9;

	/**
	 * A new spinner is built for each manual check in onClick, and update_handler dismisses it
	 * when the result arrives.
	 */
	private ProgressDialog hand_update_dialog;
	private Context mContext;
	private CheckBox cb_autorun;
	private CheckBox cb_autologin;
	private	CheckBox cb_savepassword;
	private CheckBox autoUpdate;
	private CheckBox remindUpdate;
	private RelativeLayout layout_resolution_select;
	private RelativeLayout layout_language_select;
	private RelativeLayout layout_autorun;
	private RelativeLayout layout_autologin;
	private RelativeLayout layout_savepassword;
	private	RelativeLayout layout_mytheme;
	private	RelativeLayout layout_myDownLoadGame;
	private	RelativeLayout layout_downloadPath;
	private  RelativeLayout layout_autoUpdate;
	private  RelativeLayout layout_remindUpdate;
	private RelativeLayout layout_resume;
	private	RelativeLayout layout_about;
	private	RelativeLayout layout_feedback;
	private RelativeLayout handUpdate;
	private AlertDialog dialog;
	/**
	 * Holds one '&'-separated info string per skin file found under themePath. It is cleared and
	 * refilled each time the theme row is clicked.
	 */
	private ArrayList<String> skinList = new ArrayList<String>();
	/**
	 * The root folder that getSkinFile scans, and also the prefix joined to a skin's file name
	 * when that skin is unzipped.
	 */
	private  String themePath;
	private  String systemSkinPath;
	/**
	 * This map is reused for every theme pick, and it is keyed by the main title layout, so each
	 * put replaces the earlier entry before it goes to ThemeUtils.updateTheme.
	 */
	private Map<RelativeLayout, Theme> map = new HashMap<RelativeLayout, Theme>();
	private static final String UPDATEKEY = "hand_update_key";
	private static final String TAG = SystemsetActivity.class.getSimpleName();
	/**
	 * Passed as the first argument to each LOG call in this class.
	 */
	private static final boolean DBG = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemset);
		// The application context is used for toasts, string lookups and intents, including from
		// the update thread, so none of them hold this activity.
		mContext = getApplicationContext();
		// This must run after setContentView, because every findViewById inside it reads the
		// layout set there.
		setupLayouts();
		themePath = Common.SAVETHEME_ROOT_PATH;
		// The folder in the app's own data a chosen skin is unzipped into; it needs no external storage.
		systemSkinPath = Environment.getDataDirectory()+"/data/"+getPackageName()+"/skin/";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The checkboxes are reread on every resume, so a setting changed on another screen shows
		// up correctly when the user returns.
		setupViews();
		// After a resume, only DOWNLOADMG is kept, for example when returning from DownLoadMain.
		// Any other value is reset to RUN.
		if(selectItem==DOWNLOADMG){
			selectItem = DOWNLOADMG;
		}else {
			selectItem = RUN;
		}
	}

	/**
	 * Looks up every row and checkbox and routes all their clicks to onClick. Only a subset of the
	 * rows also report focus to onFocusChange.
	 */
	private void setupLayouts() {
		layout_autorun = (RelativeLayout) findViewById(R.id.layout_autorun);
		layout_autologin = (RelativeLayout) findViewById(R.id.layout_autologin);
		layout_savepassword = (RelativeLayout) findViewById(R.id.layout_savepassword);
		layout_mytheme = (RelativeLayout) findViewById(R.id.layout_mytheme);
		layout_myDownLoadGame = (RelativeLayout)findViewById(R.id.layout_myDownLoadGame);
		layout_downloadPath = (RelativeLayout) findViewById(R.id.layout_downloadPath);
		layout_language_select = (RelativeLayout) findViewById(R.id.layout_language_select);
		layout_resolution_select = (RelativeLayout) findViewById(R.id.layout_resolution_select);
		layout_autoUpdate = (RelativeLayout)findViewById(R.id.layout_autoUpdate);
		handUpdate = (RelativeLayout)findViewById(R.id.hand_update);
		layout_remindUpdate = (RelativeLayout)findViewById(R.id.layout_remindUpdate);
		layout_resume = (RelativeLayout)findViewById(R.id.layout_resume);
		layout_about = (RelativeLayout)findViewById(R.id.layout_about);
		layout_feedback = (RelativeLayout)findViewById(R.id.layout_feedback);
		
		autoUpdate = (CheckBox)findViewById(R.id.auto_update);
		remindUpdate = (CheckBox)findViewById(R.id.remind_update);
		
		cb_autorun = (CheckBox) findViewById(R.id.cb_autorun);
		cb_autologin = (CheckBox) findViewById(R.id.cb_auto_login);
		cb_savepassword =(CheckBox) findViewById(R.id.cb_savepassword);
		
		layout_feedback.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		cb_autorun.setOnClickListener(this);
		cb_autologin.setOnClickListener(this);
		cb_savepassword.setOnClickListener(this);
		layout_autoUpdate.setOnClickListener(this);
		layout_remindUpdate.setOnClickListener(this);
		layout_autorun.setOnClickListener(this);
		layout_autologin.setOnClickListener(this);
		layout_savepassword.setOnClickListener(this);
		layout_mytheme.setOnClickListener(this);
		layout_myDownLoadGame.setOnClickListener(this);
		layout_downloadPath.setOnClickListener(this);
		layout_language_select.setOnClickListener(this);
		layout_resolution_select.setOnClickListener(this);
		layout_resume.setOnClickListener(this);
		handUpdate.setOnClickListener(this);
		autoUpdate.setOnClickListener(this);
		remindUpdate.setOnClickListener(this);
		
		// Rows that are not registered here, such as the auto-login and save-password rows, leave
		// selectItem unchanged when they gain focus.
		layout_autorun.setOnFocusChangeListener(this);
		layout_myDownLoadGame.setOnFocusChangeListener(this);
		layout_downloadPath.setOnFocusChangeListener(this);
		layout_resolution_select.setOnFocusChangeListener(this);
		layout_autoUpdate.setOnFocusChangeListener(this);
		handUpdate.setOnFocusChangeListener(this);
		layout_resume.setOnFocusChangeListener(this);
		layout_about.setOnFocusChangeListener(this);
		layout_feedback.setOnFocusChangeListener(this);
	}

	/**
	 * Copies the five stored boolean settings onto their checkboxes, and does not write any of
	 * them back.
	 */
	private void setupViews() {
		cb_autorun.setChecked(SystemSettingHelper.getAutoRun(getApplicationContext()));
		cb_autologin.setChecked(SystemSettingHelper.getAutoLogin(getApplicationContext()));
		cb_savepassword.setChecked(SystemSettingHelper.getSavePassword(getApplicationContext()));
		autoUpdate.setChecked(SystemSettingHelper.getAutoUpdate(getApplicationContext()));
		remindUpdate.setChecked(SystemSettingHelper.getRemindUpdate(getApplicationContext()));

	}

	/**
	 * The row and its checkbox share each branch. The new value comes from the stored setting, not
	 * from the checkbox, because a direct tap on the checkbox has already toggled it on screen.
	 * Calling setChecked afterwards brings the view back in line with storage.
	 */
	public void onClick(View v) {
		boolean b;
		switch(v.getId()) {
		case R.id.layout_autorun:
			// b is the stored value before the toggle. For example, if it is stored as false, true
			// is written and the box is checked.
			b = SystemSettingHelper.getAutoRun(getApplicationContext());
			SystemSettingHelper.SetAutoRun(getApplicationContext(), !b);
			cb_autorun.setChecked(!b?true:false);
			selectItem = RUN;
			break;
		case R.id.cb_autorun:
			b = SystemSettingHelper.getAutoRun(getApplicationContext());
			SystemSettingHelper.SetAutoRun(getApplicationContext(), !b);
			cb_autorun.setChecked(!b?true:false);
			selectItem = RUN;
			break;
		case R.id.layout_autologin:
			// Together with the save-password branches, this keeps the rule that auto-login is on
			// only while save-password is on.
			b = SystemSettingHelper.getAutoLogin(getApplicationContext());
			SystemSettingHelper.setAutoLogin(getApplicationContext(), !b);
			cb_autologin.setChecked(!b?true:false);

			if (!b) {//选中自动登录的同时，选中保存密码
				SystemSettingHelper.setSavePassword(getApplicationContext(), true);
				cb_savepassword.setChecked(true);
			} 
			selectItem = AUTOLOGIN;
			break;
		case R.id.cb_auto_login:
			b = SystemSettingHelper.getAutoLogin(getApplicationContext());
			SystemSettingHelper.setAutoLogin(getApplicationContext(), !b);
			cb_autologin.setChecked(!b?true:false);
			if (!b) {//选中自动登录的同时，选中保存密码
				SystemSettingHelper.setSavePassword(getApplicationContext(), true);
				cb_savepassword.setChecked(true);
			} 
			selectItem = AUTOLOGIN;
			break;
		case R.id.layout_savepassword:
			b = SystemSettingHelper.getSavePassword(getApplicationContext());
			SystemSettingHelper.setSavePassword(getApplicationContext(), !b);
			cb_savepassword.setChecked(!b?true:false);
			
			// b is the value before the toggle, so b being true means save-password was just
			// turned off. Only then is auto-login cleared.
			boolean autoLogin = SystemSettingHelper.getAutoLogin(getApplicationContext());
			if(autoLogin&&b){//取消保存密码的同时取消自动登录
				SystemSettingHelper.setAutoLogin(getApplicationContext(), false);
				cb_autologin.setChecked(false);
			}
			selectItem = SAVEPWD;
			break;
			
		case R.id.cb_savepassword:
			b = SystemSettingHelper.getSavePassword(getApplicationContext());
			SystemSettingHelper.setSavePassword(getApplicationContext(), !b);
			cb_savepassword.setChecked(!b?true:false);
			
			boolean al = SystemSettingHelper.getAutoLogin(getApplicationContext());
			if(al&&b){//取消保存密码的同时取消自动登录
				SystemSettingHelper.setAutoLogin(getApplicationContext(), false);
				cb_autologin.setChecked(false);
			}
			selectItem = SAVEPWD;
			break;
			
		case R.id.layout_mytheme:
			// skinList is cleared so that getSkinFile does not add the same skins again each time
			// the dialog opens.
			if(skinList!=null){
				skinList.clear();
			}
			// The scan must finish before showMyDialog, because the dialog builds its rows from
			// skinList at the moment it opens.
			getSkinFile(themePath);
			showMyDialog(MY_THEME_ID);
			selectItem = MYTHEM;
			break;
		case R.id.layout_myDownLoadGame:
			Intent intent = new Intent(mContext, DownLoadMain.class);
			intent.putExtra("DownLoadMain_state", 0);
			startActivity(intent);
			selectItem = DOWNLOADMG;
			break;
		case R.id.layout_downloadPath:
			showDownloadPath();
			break;
		case R.id.layout_language_select:
			showMyDialog(LANGUAGE_SELECT_ID);
			break;
			
		case R.id.layout_resolution_select:
			showMyDialog(RESOLUTION_SELECT_ID);
			break;
			
		case R.id.layout_resume:
			showMyDialog(RESUME);
			break;
			
		case R.id.layout_autoUpdate:
			// Auto-update and update reminders exclude each other. Flipping either one always
			// clears the other, so both can end up off but these handlers never leave both on.
			boolean auto = SystemSettingHelper.getAutoUpdate(SystemsetActivity.this);
			SystemSettingHelper.setAutoUpdate(SystemsetActivity.this, !auto);
			autoUpdate.setChecked(auto?false:true);
			
			SystemSettingHelper.setRemindUpdate(SystemsetActivity.this, false);
			// The checkbox is reread from storage instead of simply being set to false, so it
			// shows whatever the helper actually kept.
			remindUpdate.setChecked(SystemSettingHelper.getRemindUpdate(SystemsetActivity.this));
			selectItem = AUTOUPDATE;
			break;
			
		case R.id.auto_update:
			boolean al_auto = SystemSettingHelper.getAutoUpdate(SystemsetActivity.this);
			SystemSettingHelper.setAutoUpdate(SystemsetActivity.this, !al_auto);
			autoUpdate.setChecked(al_auto?false:true);
			
			SystemSettingHelper.setRemindUpdate(SystemsetActivity.this, false);
			remindUpdate.setChecked(SystemSettingHelper.getRemindUpdate(SystemsetActivity.this));
			selectItem = AUTOUPDATE;
			break;
			
		case R.id.layout_remindUpdate:
			boolean remind = SystemSettingHelper.getRemindUpdate(SystemsetActivity.this);
			SystemSettingHelper.setRemindUpdate(SystemsetActivity.this, !remind);
			remindUpdate.setChecked(remind?false:true);
			
			SystemSettingHelper.setAutoUpdate(SystemsetActivity.this, false);
			autoUpdate.setChecked(SystemSettingHelper.getAutoUpdate(SystemsetActivity.this));
			selectItem = MSGUPDATE;
			break;
			
		case R.id.remind_update:
			boolean al_remind = SystemSettingHelper.getRemindUpdate(SystemsetActivity.this);
			SystemSettingHelper.setRemindUpdate(SystemsetActivity.this, !al_remind);
			remindUpdate.setChecked(al_remind?false:true);
			
			SystemSettingHelper.setAutoUpdate(SystemsetActivity.this, false);
			autoUpdate.setChecked(SystemSettingHelper.getAutoUpdate(SystemsetActivity.this));
			selectItem = MSGUPDATE;
			break;
			
		case R.id.hand_update:
			// The spinner cannot be cancelled, so it stays on screen until update_handler receives
			// a non-empty message and dismisses it.
			hand_update_dialog = new ProgressDialog(this);
			hand_update_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			hand_update_dialog.setMessage(mContext.getString(R.string.check_apkVersion));
			hand_update_dialog.setCancelable(false);
			if (hand_update_dialog != null && !hand_update_dialog.isShowing()) {
				hand_update_dialog.show();	
				checkIfNeed(); // 检测是否有更新（手动更新）
				LOG.d(DBG, TAG, "check update");
			}
			selectItem = HANDUPDATE;
			break;
			
		// Opening About does not change selectItem. Only focus on this row sets ABOUT.
		case R.id.layout_about:
			Intent i = new Intent(mContext, AboutActivity.class);
			startActivity(i);
			break;
		}
	}
	/**
	 * Shows a two-option dialog for the download location. The stored value 0 means the SD card
	 * and 1 means internal storage, and picking an option stores it and closes the dialog.
	 */
	private void showDownloadPath(){
		 View layout = getLayoutInflater().inflate(R.layout.dialog_download_path_select, null);
		 final Dialog downloadDialog = new AlertDialog.Builder(this)
         .setTitle(R.string.downloadPath)
         .setIcon(R.drawable.down_btn_10)
         .setView(layout)
         .create();
		 RadioButton sdcard = (RadioButton) layout.findViewById(R.id.radio_sdcard);
		 RadioButton rom = (RadioButton) layout.findViewById(R.id.radio_rom);
		 sdcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 // Only the newly checked button acts. The one being unchecked gets isChecked
				 // false and does nothing.
				 if(isChecked){
					 boolean sdcardEnable = Utils.checkSdcardAvailable();
					 // When no card is available, the choice is refused and the stored path stays
					 // unchanged, but the radio button remains checked on screen.
					 if (!sdcardEnable) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.sdcard_disabled), Toast.LENGTH_LONG).show();
							return;
						}
					  SystemSettingHelper.setSavePath(mContext,0);
					  if(downloadDialog!=null&&downloadDialog.isShowing()){
						  downloadDialog.dismiss();
					  }
				 }
				
			}
		});
		 rom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if(isChecked){
					 // Internal storage needs no availability check, so it is always stored.
					 SystemSettingHelper.setSavePath(mContext,1);
					 if(downloadDialog!=null&&downloadDialog.isShowing()){
						  downloadDialog.dismiss();
					  }
				 }
				
			}
		});
		 
		// The listeners are attached first, so this preselection runs one of them once. It
		// rewrites the same path, and the isShowing check keeps the dialog, not yet shown, from
		// being dismissed. With path 0 and no card, the toast appears. Any other stored value
		// leaves both buttons unchecked.
		int path = SystemSettingHelper.getSavePath(mContext);
		switch (path) {
		case 0:
			sdcard.setChecked(true);
			break;
		case 1:
			rom.setChecked(true);
			break;
		}
		
		 downloadDialog.show();
	}
	
	/**
	 * Reads the UPDATEKEY string from the message. A null or empty string gives a "latest version"
	 * toast and leaves the spinner open, while any other text closes the spinner and shows that
	 * text.
	 */
	Handler update_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg == null) {
				return;
			}
			Bundle bundle = msg.getData();
			if (bundle == null) {
				return;
			}
			String dialog_msg = bundle.getString(UPDATEKEY);
			if (dialog_msg == null || "".equals(dialog_msg)) {
				Toast.makeText(mContext, R.string.latest_version, Toast.LENGTH_LONG).show();
			} else {
				if (hand_update_dialog != null && hand_update_dialog.isShowing()) {
					hand_update_dialog.dismiss();
				}
				Toast.makeText(mContext, dialog_msg, Toast.LENGTH_LONG).show();
			}

		};
	};
	
	// 手动更新游戏中心
	public void checkIfNeed() {
		// The HTTP request runs on its own thread to keep it off the UI thread. Every path through
		// run sends exactly one message to update_handler.
		new Thread() {
			public void run() {
				String jsonContent = RequestServerUtil.getHttpResponse(Common.JSONDATAPATH);
				LOG.d(DBG, TAG, "jsonContent= " + jsonContent);
				int nowVersion = 0;
				int localversion = 0;
				String apkurl = null;
				String versionName = null;
				String introduce = null;
				String softName = null;
				if (jsonContent != null) {
					try {
						// The installed versionCode is the local side of the version comparison.
						PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
						localversion = info.versionCode;
						// The response is wrapped in brackets so that a single JSON object parses
						// as an array whose element 0 is that object.
						jsonContent = new StringBuilder().append('[').append(jsonContent).append(']').toString();
						JSONArray jo = new JSONArray(jsonContent);
						JSONObject j = jo.getJSONObject(0);
						if (j != null) {
							// getInt and getString throw JSONException when a key is missing,
							// which leads to the "latest version" message below.
							nowVersion = j.getInt("versioncode");
							apkurl = j.getString("apkurl");
							versionName = j.getString("versionname");
							introduce = j.getString("introduce");
							LOG.d(DBG,TAG,"versioncode："+nowVersion);
							LOG.d(DBG, TAG, "apkurl: " + apkurl + " localversion: " + localversion + " nowVersion: " + nowVersion);
							// An update is offered only when there is a download URL and the
							// server's code is greater than the installed one. For example, local
							// 12 against server 12 counts as up to date, while local 12 against
							// server 13 offers the update.
							if (TextUtils.isEmpty(apkurl)	|| localversion >= nowVersion) {
								LOG.d(DBG, TAG, "更新的url为空或者版本号小于当前版本");
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString(UPDATEKEY, mContext.getString(R.string.latest_version));
								msg.setData(bundle);
								update_handler.sendMessage(msg);
							} else {
								// The file name is the text after the last slash. "…/files/gc.apk"
								// gives "gc.apk", and a URL with no slash gives the whole string,
								// because lastIndexOf returns -1.
								softName = apkurl.substring(apkurl.lastIndexOf('/') + 1);
								Bundle b = new Bundle();
								b.putString("apkurl", apkurl);
								b.putString("versionname", versionName);
								b.putString("introduce", introduce);
								b.putString("softname", softName);
								b.putInt("version", localversion);
								b.putInt("newVersion", nowVersion);

								// The message is sent before the update screen starts, so the
								// spinner closes while that screen opens.
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString(UPDATEKEY,	mContext.getString(R.string.update_gameCenter_version));
								msg.setData(bundle);
								update_handler.sendMessage(msg);
								LOG.d(DBG, TAG, "send handler");

								Intent update_intent = new Intent(mContext, UpdateSoftActivity.class);
								update_intent.putExtras(b);
								update_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 加这个行为会在全局启动activity
								startActivity(update_intent);
								LOG.e(DBG, TAG, "start  UpdateSoftActivity");
							}
						} else {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString(UPDATEKEY,	mContext.getString(R.string.latest_version));
							msg.setData(bundle);
							update_handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString(UPDATEKEY,	mContext.getString(R.string.latest_version));
						msg.setData(bundle);
						update_handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString(UPDATEKEY,	mContext.getString(R.string.latest_version));
						msg.setData(bundle);
						update_handler.sendMessage(msg);
					}

				} else {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString(UPDATEKEY,	mContext.getString(R.string.latest_version));
					msg.setData(bundle);
					update_handler.sendMessage(msg);
				}
			}

		}.start();
	}
   
	/**
	 * Builds and shows the dialog that matches which. Language and resolution are single-choice
	 * lists whose checked row comes from the stored index. The theme list comes from skinData, and
	 * RESUME only shows a title and a cancel button.
	 */
	private void showMyDialog(int which) {
		AlertDialog.Builder details;
		String[] temp;
		final String [][]skinData;
		switch(which) {
			case LANGUAGE_SELECT_ID:
				// temp is used only as the bounds for getLocation. The dialog loads the same array
				// again for its items.
				temp = getArray(R.array.languages);
				details = new AlertDialog.Builder(SystemsetActivity.this)
				.setTitle(R.string.language_select)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(getArray(R.array.languages), getLocation(LANGUAGE_LOCATION_ID, temp), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The index of the tapped row is stored as the language, so the stored
							// value matches positions in R.array.languages.
							SystemSettingHelper.setLanguage(getApplicationContext(),which);
							dialog.dismiss();
						}
					}
				)
				.setNegativeButton(R.string.cancel, null);
				details.show();
				break;
			case RESOLUTION_SELECT_ID:
				temp = getArray(R.array.resolutions);
				details = new AlertDialog.Builder(SystemsetActivity.this)
				.setTitle(R.string.resolution_select)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(getArray(R.array.resolutions), getLocation(RESOLUTION_LOCATION_ID, temp), 
					new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SystemSettingHelper.setResolution(getApplicationContext(),which);
								dialog.dismiss();
							}
					}
				)
				.setNegativeButton(R.string.cancel, null);
				details.show();
				break;
			case MY_THEME_ID:
				// Row 0 is the built-in default theme. Its column 0 is the "ZIP" marker checked in
				// the click handler, and column 1 is the label shown.
				String[] items = {"ZIP",getString(R.string.theme_default)};
				String[][] strArr = getSkinInforArr(skinList);

				// one row for the default theme plus one per installed skin
				int rowCount = (strArr == null)?1:(1+strArr.length);
				int[] sizes = new int[] {rowCount, 2};
				// This allocates rowCount rows of two cells. Row 0 and the skin rows are then
				// replaced by whole arrays, so a skin row has as many cells as its split produced.
				skinData = (String[][])Array.newInstance(String.class, sizes);
				skinData[0] = items;
				if (strArr != null) {
					for(int i = 0; i< strArr.length; i++) {
						skinData[i+1] = strArr[i];
					}
				}
				
				details = new AlertDialog.Builder(SystemsetActivity.this)
				.setTitle(R.string.mytheme)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setAdapter(new MyAdapter(SystemsetActivity.this, skinData), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Row 0 restores the built-in title background directly, with no
							// unzip.
							if(skinData[which][0] != null && skinData[which][0].equals("ZIP")) {
								if(MainActivity.layoutGamecenter != null) {
									MainActivity.layoutGamecenter.setBackgroundResource(R.drawable.hall_title_bg);
								}
							} else {
								// Column 0 is taken as a file name under themePath and unzipped
								// into systemSkinPath before the main title takes it.
								ZipFileUtils.Unzip(themePath+skinData[which][0],systemSkinPath);
								map.put(MainActivity.layoutGamecenter, new Theme("hall_title_bg.9.png", R.drawable.hall_title_bg));
								ThemeUtils.updateTheme(SystemsetActivity.this,map);
							}
							// Column 0 is stored as the theme for every choice, either "ZIP" or a
							// skin file name.
							SystemSettingHelper.setTheme(SystemsetActivity.this,skinData[which][0]);
						}
					}
				)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				// The created dialog is kept in the field dialog, unlike the other branches, which
				// show the builder directly.
				dialog = details.create();
				dialog.show();
				break;
				
			case RESUME://恢复出厂设置
				// The restore-defaults row only shows a title with a cancel button and changes no
				// setting.
				details = new AlertDialog.Builder(SystemsetActivity.this)
				.setTitle("暂不支持")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton(R.string.cancel, null);
				details.show();
				break;
		}
	}
	
	/**
	 * Reads the stored index for the given location key and falls back to 0 when the key has no
	 * case or the index is outside the checked range.
	 */
	private int getLocation(int array_id, String[] list) {
		int location = 0;

		switch (array_id) {
		case LANGUAGE_LOCATION_ID:
			location = SystemSettingHelper.getLanguage(getApplicationContext());
			break;
		case RESOLUTION_LOCATION_ID:
			location = SystemSettingHelper.getResolution(getApplicationContext());
			break;
		case MYTHEME_LOCATION_ID:
			location = SystemSettingHelper.getMytheme(getApplicationContext());

			break;
			
		case UPDATESTYLES_LOCATION_ID:
			location = SystemSettingHelper.getUpdateStyle(getApplicationContext());
			break;

		}

		// For example, a stored -1 becomes 0, so the first item is preselected.
		if (location < 0 || location > list.length) {
			location = 0;
		}

		return location;
	}
	
	/**
	 * Lists the theme rows for the dialog, one text view per row showing column 1. Taps are
	 * resolved by position against the same array in showMyDialog.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[][] strArr;
		
		public MyAdapter(Context activity, String[][] strArr) {
			inflater = LayoutInflater.from(activity);
			this.strArr = strArr;
		}
		@Override
		public int getCount() {
			// The count includes the default row at position 0.
			return strArr.length;
		}

		@Override
		public Object getItem(int position) {
			// No item object is needed, because the click listener indexes skinData by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as a tag, so the lookup by id runs
			// only when the row is inflated.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.skin_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView)convertView.findViewById(R.id.viewName);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Column 1 is the display name, so each skin info string needs at least one '&' for
			// this cell to exist.
			viewHolder.textView.setText(strArr[position][1]);
			return convertView;
		}
		
	}
	/**
	 * Caches the row's text view so that reused rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView textView = null;
		RadioButton themeRB = null;
	}
	/**
	 * Reads a string array from the application's resources, for example the language or
	 * resolution names.
	 */
	private String[] getArray(int id) {
		return getApplication().getResources().getStringArray(id);
	}
	
	/**
	 * Walks fileUrl recursively and adds one info string to skinList for every regular file found
	 * at any depth. A null or missing path adds nothing.
	 */
	private void getSkinFile(String fileUrl) {
		if(fileUrl==null){
			return;
		}
	    File file = new File(fileUrl);
	    if(!file.exists()){
	    	return;
	    }
	    File[] files = file.listFiles();
	    if(null != files) {
	    	for (File f : files) {
	    		if(f.isDirectory()) {
	    			// Subfolders are searched too, so skins nested at any depth are listed.
	    			getSkinFile(f.getPath());
	    		} else {
	    			// Whatever getSkinInfo returns for a file is added as is, one entry per file.
	    			String info = ZipFileUtils.getSkinInfo(f.getAbsolutePath());
	    			skinList.add(info);
	    		}
	    	}
	    }
	}

	/**
	 * Splits each info string on '&' into a row. For example, "blue.zip&Blue" becomes {"blue.zip",
	 * "Blue"}. A null or empty list gives null, which showMyDialog treats as "default row only".
	 */
	private String[][] getSkinInforArr(ArrayList<String> skinArrList) {
		String[][] skinInforArr;
		if(skinArrList == null || skinArrList.size() == 0) {
			return null;
		}
		int[] sizes = new int[] {skinArrList.size(), 2};
		skinInforArr = (String[][])Array.newInstance(String.class, sizes);
		// The pattern is compiled once and reused for every entry in the loop.
		Pattern pattern  = Pattern.compile("[&]");  
		for(int i = 0; i< skinArrList.size(); i++) {
			skinInforArr[i] = pattern.split(skinArrList.get(i));
		}
		return skinInforArr;
	}
	/**
	 * Starts at RUN. onClick, onFocusChange, onResume and onKeyDown all write it, and the two key
	 * methods read it.
	 */
	private int selectItem = RUN;
	/**
	 * Records only focus gains, because the next gain overwrites the value anyway. Rows without a
	 * case leave the previous value in place.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.layout_autorun:
			if(hasFocus){
				selectItem = RUN;
			}
			break;
		case R.id.layout_myDownLoadGame:
			if(hasFocus){
				selectItem = DOWNLOADMG;
			}
			break;
		case R.id.layout_downloadPath:
			if(hasFocus){
				selectItem = DOWNLOADPATH;
			}
			break;
		case R.id.layout_resolution_select:
			if(hasFocus){
				selectItem = RESOLUTION_SELECT;
			}
			break;
		case R.id.hand_update:
			if(hasFocus){
				selectItem = HANDUPDATE;
			}
			break;
		case R.id.layout_about:
			if(hasFocus){
				selectItem = ABOUT;
			}
			break;
		case R.id.layout_feedback:
			if(hasFocus){
				selectItem = FEEDBACK;
			}
			break;
		}
	}
	/**
	 * 在按键时处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ret starts as true, so the first two branches return true without passing the event on,
		// and neither the views nor onKeyDown see it.
		boolean ret = true;
		LOG.d(DBG, TAG, "selectItem="+selectItem+" event: "+event.toString());
		// An up press while the download manager row is marked, or a down press while About is
		// marked, is swallowed here.
		if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP&&event.getAction() == KeyEvent.ACTION_DOWN&&selectItem==DOWNLOADMG){
			// consumed; onKeyDown is not reached
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN&&event.getAction() == KeyEvent.ACTION_DOWN&&selectItem==ABOUT){
			// consumed; onKeyDown is not reached
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT&&event.getAction() == KeyEvent.ACTION_DOWN){
			// Sets the shared flag on a left press before normal dispatch. onKeyDown sets it as
			// well when the key reaches it.
			Common.systemSettingToMainActivity = true;
			ret = super.dispatchKeyEvent(event);
		}else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
		
	}
	/**
	 * Moves focus itself among three rows on up and down. Down goes from the download manager to
	 * resolution, then to About, and up goes the opposite way. Returning true stops any further
	 * handling of the key. The HANDUPDATE and AUTOLOGIN cases, and all other keys, use the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		LOG.e(DBG, TAG, "onkeyDown - > event: "+event.toString());
		if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN&&event.getAction() == KeyEvent.ACTION_DOWN){
			LOG.e(DBG, TAG, "onkeyDown - > selectItem : "+selectItem);
			if(selectItem==DOWNLOADMG){
				// The row is made focusable, including in touch mode, so that both focus requests
				// can succeed. requestFocusFromTouch also takes the device out of touch mode.
				layout_resolution_select.setFocusable(true);
				layout_resolution_select.setFocusableInTouchMode(true);
				layout_resolution_select.requestFocus();
				layout_resolution_select.requestFocusFromTouch();
				selectItem = RESOLUTION_SELECT;
				return ret;
			}else if(selectItem==RESOLUTION_SELECT){
				layout_about.setFocusable(true);
				layout_about.setFocusableInTouchMode(true);
				layout_about.requestFocus();
				layout_about.requestFocusFromTouch();
				selectItem = ABOUT;
				return ret;
			}else if(selectItem==ABOUT){
				layout_myDownLoadGame.setFocusable(true);
				layout_myDownLoadGame.setFocusableInTouchMode(true);
				layout_myDownLoadGame.requestFocus();
				layout_myDownLoadGame.requestFocusFromTouch();
				selectItem = DOWNLOADMG;
				return ret;
			}else if(selectItem==HANDUPDATE){
				return super.onKeyDown(keyCode, event);
			}
		}
		if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP&&event.getAction() == KeyEvent.ACTION_DOWN){
			if(selectItem==DOWNLOADMG){
				layout_about.setFocusable(true);
				layout_about.setFocusableInTouchMode(true);
				layout_about.requestFocus();
				layout_about.requestFocusFromTouch();
				selectItem = ABOUT;
				return ret;
			}else if(selectItem==RESOLUTION_SELECT){
				layout_myDownLoadGame.setFocusable(true);
				layout_myDownLoadGame.setFocusableInTouchMode(true);
				layout_myDownLoadGame.requestFocus();
				layout_myDownLoadGame.requestFocusFromTouch();
				selectItem = DOWNLOADMG;
				return ret;
			}else if(selectItem==ABOUT){
				layout_resolution_select.setFocusable(true);
				layout_resolution_select.setFocusableInTouchMode(true);
				layout_resolution_select.requestFocus();
				layout_resolution_select.requestFocusFromTouch();
				selectItem = RESOLUTION_SELECT;
				return ret;
			}else if(selectItem==AUTOLOGIN){
				return super.onKeyDown(keyCode, event);
			}
		}
		// A left press marks the shared flag before the default handling runs.
		if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
			Common.systemSettingToMainActivity = true;
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
}
