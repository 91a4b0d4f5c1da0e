/*
 * Shows a personal center screen with the user name, balance, VIP state, device brand, last
 * recharge time, clock and app version. onCreate fills placeholder texts, registers a
 * BalanceChange receiver for PayInfo.BALANCE_CHANGE and starts worker threads that call PayInfo.
 * The recharge-log thread posts a Message to mRechargeHandler, which rewrites the last-recharge
 * and VIP labels on the main thread. Each balance broadcast rewrites the balance text and starts
 * another record refresh. onFocusChange records which button holds focus in now_focus_button, and
 * dispatchKeyEvent uses it to move focus on D-pad up and down in a fixed order.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.alipay.station.RechargeActivity;
import cn.dorvevia.station.game.bean.RechargeBean;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;

import java.util.ArrayList;

public class NewPersonalCenterActivity extends Activity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private TextView mUserName;
	private TextView mBalance;
	private TextView mIsVip;
	private TextView mProductNumber;
	private TextView mLastRecharge;
	private ImageButton mRecordQuery;
	private TextView mTimeVersion;
	private Button recharge_person_bt;
	private Button how_vip_bt;
	private Button refresh_money;
	private BalanceChange mBalanceChange;
	/**
	 * Codes stored in now_focus_button. That field starts at 0, which matches none of them, so
	 * dispatchKeyEvent passes every key on until one of the four buttons has gained focus.
	 */
	private int recordQueryButton = 1;
	private int howVipButton = 2;
	private int rechargeButton = 3;

	private int refreshButton = 4;
	private int now_focus_button;
	private Context mContext;
	private static final String TAG = "NewPersonalCenterActivity";
	private static final boolean DBG = true;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's Looper and
	 * may touch views. what 1 carries a change_time string and marks the user as VIP; any other
	 * what restores the placeholder texts and shows non-VIP.
	 */
	private Handler mRechargeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mLastRecharge.setText(String.format(
						getString(R.string.person_center_last_recharge),
						(String) msg.obj));
				String vip = new StringBuilder(
						getString(R.string.person_center_is_vip)).append(
						getString(R.string.vip_user_yes)).toString();
				mIsVip.setText(vip);
				break;
			default:
				mLastRecharge.setText(String.format(
						getString(R.string.person_center_last_recharge),
						getString(R.string.balacne_default_statue)));
				String isvip = new StringBuilder(
						getString(R.string.person_center_is_vip)).append(
						getString(R.string.vip_user_no)).toString();
				mIsVip.setText(isvip);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_personal_center);
		mContext = getApplicationContext();
		initView();
		// A null balance shows the placeholder text; setBalance also starts a record refresh, so
		// together with the call below onCreate starts two.
		setBalance(null);
		// The VIP label shows the placeholder until the handler receives a recharge-log result.
		String isvip = new StringBuilder(
				getString(R.string.person_center_is_vip)).append(
				getString(R.string.balacne_default_statue)).toString();
		mIsVip.setText(isvip);
		mProductNumber.setText(String.format(
				getString(R.string.person_center_product_number),
				Build.BRAND));
		mLastRecharge.setText(String.format(
				getString(R.string.person_center_last_recharge),
				getString(R.string.balacne_default_statue)));
		mBalanceChange = new BalanceChange();
		registerReceiver(mBalanceChange, new IntentFilter(
				PayInfo.BALANCE_CHANGE));
		refreshBalance();
		refreshChargeRecord();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; the receiver is only registered there, so it
		// must be unregistered exactly once here.
		unregisterReceiver(mBalanceChange);
		super.onDestroy();
	}

	/**
	 * 刷新余额
	 */
	private void refreshBalance() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread. A MyException is only printed, so the balance
					// label keeps whatever it last showed.
					PayInfo.refreshBalance(NewPersonalCenterActivity.this);
				} catch (MyException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		LOG.d(DBG, TAG, "removeMessage");
		if (mRechargeHandler != null) {
			// Drops queued results from refreshChargeRecord so no label update runs while the
			// screen is paused.
			mRechargeHandler.removeMessages(0);
			mRechargeHandler.removeMessages(1);
			super.onPause();
		}
	}

	/**
	 * 刷新当前用户上次的充值记录
	 */
	private void refreshChargeRecord() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Network or storage work stays on this worker thread, and only the Message
					// crosses back to the main thread through mRechargeHandler.
					ArrayList<RechargeBean> records = PayInfo
							.getRecharge_Log(NewPersonalCenterActivity.this);
					Message msg = new Message();
					// Only the first record is used: with two records, the first one's change_time
					// is shown. A null or empty list sends what 0, which shows the placeholder and
					// non-VIP.
					if (records != null && records.size() > 0) {
						msg.what = 1;
						msg.obj = records.get(0).change_time;
					} else {
						msg.what = 0;
					}
					mRechargeHandler.sendMessage(msg);
				} catch (MyException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds the label as the balance prefix followed by the given text; for example, a broadcast
	 * of 12.5 yields the prefix followed by "12.5". Every call also refreshes the last-recharge
	 * record.
	 */
	private void setBalance(String balanceMoney) {
		if (balanceMoney == null) {
			balanceMoney = getString(R.string.balacne_default_statue);
		}
		String balance = new StringBuilder(
				getString(R.string.person_center_balance)).append(balanceMoney)
				.toString();
		mBalance.setText(balance);
		refreshChargeRecord();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUserInfo();
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		// Without a logged-in user the name slot shows the login error text instead.
		if (Common.USERBEAN != null) {
			mUserName.setText(String.format(
					getString(R.string.person_center_username),
					Common.USERBEAN.getUserName()));
		} else {
			mUserName.setText(String.format(
					getString(R.string.person_center_username),
					getString(R.string.login_error)));
		}
		String time;
		// Follows the system 24-hour setting; the 12-hour pattern "hh" prints no AM/PM marker.
		if (DateFormat.is24HourFormat(this)) {
			time = DateFormat.format("yyyy-M-d  kk:mm",
					System.currentTimeMillis()).toString();
		} else {
			time = DateFormat.format("yyyy-M-d  hh:mm",
					System.currentTimeMillis()).toString();
		}
		// The line reads as the time, three spaces, the version label, then the version name from
		// getAppVersionName.
		mTimeVersion.setText(new StringBuilder(time).append("   ")
				.append(getString(R.string.version_label))
				.append(getAppVersionName(this)).toString());
	}

	private void initView() {
		mUserName = (TextView) findViewById(R.id.username);
		mProductNumber = (TextView) findViewById(R.id.product_number);
		mBalance = (TextView) findViewById(R.id.balance);
		mIsVip = (TextView) findViewById(R.id.is_vip);
		mLastRecharge = (TextView) findViewById(R.id.last_recharge);
		mRecordQuery = (ImageButton) findViewById(R.id.query_record);
		mTimeVersion = (TextView) findViewById(R.id.time);
		recharge_person_bt = (Button) findViewById(R.id.recharge_person_bt);
		// The underline flag is added to the paint's other flags, such as anti-aliasing.
		recharge_person_bt.getPaint().setFlags(recharge_person_bt.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		how_vip_bt = (Button) findViewById(R.id.how_vip_bt);
		how_vip_bt.getPaint().setFlags(how_vip_bt.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

		refresh_money = (Button) findViewById(R.id.recharge_person_refresh);
		refresh_money.getPaint().setFlags(refresh_money.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

		mRecordQuery.setOnClickListener(this);
		mRecordQuery.setOnFocusChangeListener(this);
		recharge_person_bt.setOnClickListener(this);
		recharge_person_bt.setOnFocusChangeListener(this);
		how_vip_bt.setOnClickListener(this);
		how_vip_bt.setOnFocusChangeListener(this);

		refresh_money.setOnClickListener(this);
		refresh_money.setOnFocusChangeListener(this);
	}

	/**
	 * Returns "N/A" when the package has a null or empty version name, and "" when the package
	 * lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				versionName = "N/A";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * Record query and recharge need a logged-in user in Common.USERBEAN; otherwise a long toast
	 * says the user is offline. Recharge passes the user name as the "username" extra.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.query_record:
			if (Common.USERBEAN != null) {
				Intent it = new Intent(this, LogActivity.class);
				startActivity(it);
			} else {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.user_offline),
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.recharge_person_bt:

			if (Common.USERBEAN != null) {
				Intent rechargeIntent = new Intent(mContext, RechargeActivity.class);
				rechargeIntent.putExtra("username", Common.USERBEAN.getUserName());
				startActivity(rechargeIntent);
			} else {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.user_offline),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.recharge_person_refresh:
			// The refresh button delegates to a new TopUserControl built with this activity.
			new TopUserControl(this).onResume();
			break;
		case R.id.how_vip_bt:
			Toast.makeText(mContext, mContext.getString(R.string.vip_msg),
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the URL with ACTION_VIEW. Any exception, such as no app being able to handle the
	 * intent, is printed and shown as a connection-error toast.
	 */
	private void startBrowsers(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, R.string.connectError, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		switch (id) {
		case R.id.query_record:
			if (hasFocus) {
				now_focus_button = recordQueryButton;
				LOG.d(DBG, TAG, "查询记录获取到焦点");

			}
			break;
		case R.id.recharge_person_bt:
			if (hasFocus) {
				now_focus_button = rechargeButton;
				LOG.d(DBG, TAG, "充值获取到焦点");

			}
			break;
		case R.id.recharge_person_refresh:
			if (hasFocus) {
				now_focus_button = refreshButton;
				LOG.d(DBG, TAG, "余额刷新获取到焦点");

			}
			break;
		case R.id.how_vip_bt:
			if (hasFocus) {
				now_focus_button = howVipButton;
				LOG.d(DBG, TAG, "成为VIP获取到焦点");

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles only ACTION_DOWN. Up moves record query to how-VIP and how-VIP to recharge, and is
	 * swallowed on recharge and refresh. Down moves recharge or refresh to how-VIP and how-VIP to
	 * record query, and is swallowed on record query. Consumed moves return true, and every other
	 * event reaches the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LOG.d(DBG, TAG, "event: " + event.toString());

		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (now_focus_button == recordQueryButton) {
				how_vip_bt.setFocusable(true);
				how_vip_bt.requestFocus();
				return true;
			} else if (now_focus_button == howVipButton) {
				recharge_person_bt.setFocusable(true);
				recharge_person_bt.requestFocus();
				return true;
			} else if (now_focus_button == refreshButton) {
				return true;
			} else if (now_focus_button == rechargeButton) {
				return true;
			}
		}

		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (now_focus_button == rechargeButton) {

				how_vip_bt.setFocusable(true);
				how_vip_bt.requestFocus();
				return true;

			} else if (now_focus_button == refreshButton) {

				how_vip_bt.setFocusable(true);
				how_vip_bt.requestFocus();
				return true;
			} else if (now_focus_button == howVipButton) {
				mRecordQuery.setFocusable(true);
				mRecordQuery.requestFocus();
				return true;
			} else if (now_focus_button == recordQueryButton) {
				return true;
			}
		}

		// A left press from any state except refresh sets the shared flag, and the event still
		// goes on to the default dispatch below.
		if ((now_focus_button != refreshButton)
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Common.personalCenterToMainActivity = true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Registered with registerReceiver and no handler, so onReceive runs on the main thread and
	 * may call setBalance directly.
	 */
	class BalanceChange extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "balance" extra reads as 0.0, which String.valueOf shows as "0.0".
			double money = intent.getDoubleExtra("balance", 0.0);
			setBalance(new StringBuilder(String.valueOf(money)).toString());
		}
	}
}
