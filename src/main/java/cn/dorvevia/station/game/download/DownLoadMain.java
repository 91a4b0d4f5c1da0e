/*
 * Hosts the download screen as a tab activity with three tabs, each a DownloadListActivity told
 * its kind by the ordinal under DOWNLOAD_TYPE_INTENT. Two static fields tie things together:
 * nowState records the selected tab, or the back button, and survives across instances until
 * onDestroy resets it. Focus is kept by hand in mFocusViewIndex: 0 is the list inside the current
 * child activity, 1 and 2 the tab buttons, 3 the back button. onKeyDown moves this index with the
 * D-pad, and setFocusViewByIndex then switches the tab or highlights buttons through setCurrentTab
 * and controlNowView. The static close() sends a broadcast that this activity's receiver turns
 * into finish().
 */
package cn.dorvevia.station.game.download;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.AnimationTabHost;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

public class DownLoadMain extends TabActivity implements View.OnClickListener {
	private static final String TAG = "DownLoadMain";
	private static final boolean DBG = true;

	public static final String PARAMETER = "DownLoadMain_state";
	
	/**
	 * Match the tab indices and the STATE_DOWNLOAD ordinals, so one int serves as tab index, state
	 * and button choice.
	 */
	public static final int STATE_DOWNLOADED = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DOWNLOADBACK = 2;
	
	public static final String DOWNLOAD_TYPE_INTENT = "download_intent";
	
	/**
	 * Static, so a new instance starts from the last state unless onDestroy has reset it to
	 * STATE_DOWNLOADED.
	 */
	private static int nowState = STATE_DOWNLOADED; //记录当前状态
	
	private AnimationTabHost mTabHost;
	private Button downloading;
	private Button downloaded;
	private Button download_back;
	
	enum STATE_DOWNLOAD {
		DOWNLOADED,
		DOWNLOADING,
		DOWNLOADBACK
	}

	
	/**
	 * Finishes through mHandler rather than directly in onReceive.
	 */
	BroadcastReceiver close = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("xyh", "close onReceive");
			mHandler.sendEmptyMessage(0);
		}
	};
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};
	
	IntentFilter itf = new IntentFilter("cn.dorvevia.station.game.download.close");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_main);
		
		initViews();
		initTabs();
		
		int flag = 0;
		Intent i = getIntent();
		if (i != null) {
			flag = i.getIntExtra(PARAMETER, 0);
		}
		
		setCurrentTab(flag);
		// Buttons sit one index above their tab, e.g. flag 1 (downloading) gives focus index 2,
		// the downloading button.
		mFocusViewIndex = flag + 1;
		setFocusViewByIndex(mFocusViewIndex);
		
		LOG.d(DBG, TAG, "onCreate flag: "+flag);
		
		// Registered here and unregistered in onDestroy, so close() only reaches instances that
		// are still alive.
		registerReceiver(close, itf);
		Log.e("xyh", "registerReceiver close onReceive");
	}
	
	@Override
	protected void onDestroy() {
		LOG.d(DBG, TAG, "onDestroy");
		nowState = STATE_DOWNLOADED;
		super.onDestroy();
		
		unregisterReceiver(close);
	}
	
	public static void close(Context con) {
		Intent it = new Intent("cn.dorvevia.station.game.download.close");
		con.sendBroadcast(it);
	}
	
	@Override
	protected void onStart() {
		Common.BACKMAINFROMSYSTEMSETACTIVITY = true;
		super.onStart();
	}

	private void initViews() {
		mTabHost = (AnimationTabHost) getTabHost();
		mTabHost.setAnimationOritation(0);
		mTabHost.setOpenAnimation(true);
		mTabHost.setTabVerticalAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in), AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out), AnimationUtils.loadAnimation(this,
				R.anim.slide_left_in), AnimationUtils.loadAnimation(this,
				R.anim.slide_left_out));
		
		downloaded = (Button) findViewById(R.id.downloaded_btn);
		downloading = (Button) findViewById(R.id.downloading_btn);
		download_back = (Button) findViewById(R.id.download_back);
		downloaded.setOnClickListener(this);
		downloading.setOnClickListener(this);
		download_back.setOnClickListener(this);
		
		mFocusView[0] = null;
		mFocusView[1] = downloaded;
		mFocusView[2] = downloading;
		mFocusView[3] = download_back;
	}
	
	/**
	 * Tabs must be added in enum order so that tab index equals ordinal, which setCurrentTab and
	 * controlNowView rely on.
	 */
	private void initTabs() {
		initTab(STATE_DOWNLOAD.DOWNLOADED);
		initTab(STATE_DOWNLOAD.DOWNLOADING);
		initTab(STATE_DOWNLOAD.DOWNLOADBACK);
	}
	
	private void initTab(STATE_DOWNLOAD type) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(DOWNLOAD_TYPE_INTENT, type.ordinal());
		intent.putExtras(bundle);
		intent.setClass(this,DownloadListActivity.class);
		
		mTabHost.addTab(mTabHost.newTabSpec(type.name()).setIndicator("").setContent(intent));
	}

	public void setCurrentTab(int index) {
		// Nothing happens when the index equals nowState or is not below the tab count; with three
		// tabs, index 2 is still accepted.
		if ( nowState != index ) {
			if (index < mTabHost.getTabCount()) {
				mTabHost.setCurrentTab(index);
				
				controlNowView(index);

				nowState = index;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downloaded_btn:
			setCurrentTab(0);
			// The index is realigned only when focus is on a button, so a click while the list
			// holds focus leaves the index at 0.
			if (mFocusViewIndex > 0) {
				mFocusViewIndex = nowState+1;
			}
			break;

		case R.id.downloading_btn:
			setCurrentTab(1);
			if (mFocusViewIndex > 0) {
				mFocusViewIndex = nowState+1;
			}
			break;

		case R.id.download_back:
			finish();
			break;
		default:
			break;
		}
	}

	private  View[] mFocusView = new View[4];
	private int mFocusViewIndex = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass handles the key first; its result is returned only when none of the D-pad
		// moves below applies.
		boolean consumed = super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// When the index is 0 (the list), Down jumps to the button of the current tab, e.g.
			// nowState 1 gives index 2.
			if (mFocusViewIndex == 0) {
				mFocusViewIndex = nowState+1;
				setFocusViewByIndex(mFocusViewIndex);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (mFocusViewIndex > 0) {
				mFocusViewIndex = 0;
				setFocusViewByIndex(mFocusViewIndex);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left moves 3 to 2, 2 to 1 and 0 to 1; index 1 is already leftmost, so the key falls
			// through to the superclass result.
			if (mFocusViewIndex == 2) {
				// 从“正在下载”到“已下载”
				mFocusViewIndex = 1;
				setFocusViewByIndex(mFocusViewIndex);
				return true;
			}
			if (mFocusViewIndex == 0) {
				// 从列表到“已下载”
				mFocusViewIndex = 1;
				setFocusViewByIndex(mFocusViewIndex);
				return true;
			}
			if (mFocusViewIndex == 3) {
				// 从“返回”到“正在下载”
				mFocusViewIndex = 2;
				setFocusViewByIndex(mFocusViewIndex);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Right moves 1 to 2, 0 to 2 and 2 to 3; index 3 falls through.
			if (mFocusViewIndex == 1) {
				// 从“已下载”到“正在下载”
				mFocusViewIndex = 2;
				setFocusViewByIndex(mFocusViewIndex);
				return true;
			}
			if (mFocusViewIndex == 0) {
				mFocusViewIndex = 2;
				setFocusViewByIndex(mFocusViewIndex);
				return true;
			}
			if (mFocusViewIndex == 2) {
				// 从“正在下载”到“返回”
				mFocusViewIndex = 3;
				setFocusViewByIndex(mFocusViewIndex);
				return true;
			}
			break;
		default:
			break;
		}
		
		return consumed;
	}

	//根据序列获取控件然后设置焦点
	private void setFocusViewByIndex(int index) {
		switch (index) {
			case 0:
				// If the current child has no focus view, or is not a DownloadListActivity, focus
				// falls back to the current tab's button.
				View focusView = getChildFocusView();
				if ( focusView != null) {
					focusView.requestFocus();
				} else {
					mFocusViewIndex = nowState+1;
					controlNowView(nowState);
				}
				break;
			case 1:
				clearChildFocus();
				setCurrentTab(0);
				break;
			case 2:
				clearChildFocus();
				setCurrentTab(1);
				break;
			// Highlights back without switching tabs, but sets nowState to STATE_DOWNLOADBACK, so
			// a later setCurrentTab(0) or setCurrentTab(1) always differs from nowState and goes
			// ahead.
			case 3:
				clearChildFocus();
				controlNowView(STATE_DOWNLOADBACK);
				break;
		}
	}
	/**
	 * Also caches the found view in mFocusView[0], the slot that initViews leaves null.
	 */
	private View getChildFocusView() {
		View view = null;
		Activity act = getCurrentActivity();
		if (act instanceof DownloadListActivity) {
			DownloadListActivity activity = ( DownloadListActivity ) act;
			view = activity.getFocusView();
			mFocusView[0] = view;
		}
		return view;
	}
	private void clearChildFocus() {
		View view = getChildFocusView();
		if (view != null) {
			getChildFocusView().clearFocus();
		}
	}

	/**
	 * For the two tab states the chosen button gets its clicked background and back is made
	 * non-focusable; only the back state makes back focusable and changes nowState.
	 */
	private void controlNowView(int state) {
		switch (state) {
		case STATE_DOWNLOADED:
			downloaded.setBackgroundResource(R.drawable.downloaded_clicked);
			downloading.setBackgroundResource(R.drawable.downloading_btn);
			download_back.setBackgroundResource(R.drawable.download_back_xml);
			download_back.setFocusable(false);
			download_back.requestFocus();
			break;
		case STATE_DOWNLOADING:
			downloaded.setBackgroundResource(R.drawable.downloaded_btn);
			downloading.setBackgroundResource(R.drawable.downloading_clicked);
			download_back.setBackgroundResource(R.drawable.download_back_xml);
			download_back.setFocusable(false);
			download_back.requestFocus();
			break;
		case STATE_DOWNLOADBACK:
			downloading.setBackgroundResource(R.drawable.downloading_btn);
			downloaded.setBackgroundResource(R.drawable.downloaded_btn);
			download_back.setFocusable(true);
			download_back.requestFocus();
			download_back.setBackgroundResource(R.drawable.download_back_clicked);
			nowState = STATE_DOWNLOADBACK;
			break;
		}
	}
	
	
}
