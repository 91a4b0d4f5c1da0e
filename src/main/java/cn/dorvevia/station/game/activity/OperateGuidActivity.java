/*
 * Shows an operation guide before a game and then launches the game from the Intent passed in the
 * "alertOperateGuid" extra. onPause starts that Intent unless the pause was caused by opening the
 * buy-helper page, which isStartGame marks. Each button plays the wave_scale animation first and
 * acts only when it ends: close finishes the screen, buy helper opens defaultURL in a browser, and
 * the other buttons only animate. The checkbox stores through SystemSettingHelper whether the
 * guide should be shown again.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

public class OperateGuidActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageButton close_btn;
	private ImageButton buy_helper_btn;
	private ImageButton download_android_helper_btn;
	private ImageButton download_ios_helper_btn;
	private ImageButton keyboard_helper_btn;
	private CheckBox checkBox;
	private Intent startGameIntent;
	/**
	 * True by default. It is false only for the single pause caused by opening the browser, and
	 * onPause sets it back to true.
	 */
	private boolean isStartGame = true;
	private static final String TAG = "LY_17StationGame_OperateGuidActivity";
	private static final boolean DBG = true;

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operate_guide);
		init();
	}

	private void init() {
		// May be null when the extra is missing; onPause then starts nothing.
		startGameIntent = (Intent) getIntent().getParcelableExtra(
				"alertOperateGuid");
		mContext = getApplicationContext();
		close_btn = (ImageButton) findViewById(R.id.close_btn);
		buy_helper_btn = (ImageButton) findViewById(R.id.buy_helper_btn);
		download_android_helper_btn = (ImageButton) findViewById(R.id.download_android_helper_btn);
		download_ios_helper_btn = (ImageButton) findViewById(R.id.download_ios_helper_btn);
		keyboard_helper_btn = (ImageButton) findViewById(R.id.keyboard_helper_btn);
		checkBox = (CheckBox) findViewById(R.id.operate_guid_checkbox);
		close_btn.setOnClickListener(this);
		buy_helper_btn.setOnClickListener(this);
		download_android_helper_btn.setOnClickListener(this);
		download_ios_helper_btn.setOnClickListener(this);
		keyboard_helper_btn.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// 添加点击之后的动画
		final Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.wave_scale);
		v.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				switch (id) {
				case R.id.close_btn:
					finish();
					break;
				case R.id.buy_helper_btn:
					// Cleared before the browser opens so the pause that follows does not launch
					// the game.
					isStartGame = false;
					startBrowsers(mContext.getString(R.string.defaultURL));
					break;
				default:
					break;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means "don't show again", so false is stored; unchecking stores true.
		if (isChecked) {
			SystemSettingHelper.setAlertOperateGuid(mContext, false);
		} else {
			SystemSettingHelper.setAlertOperateGuid(mContext, true);
		}
	}

	private void startBrowsers(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// No browser opened, so no pause comes: the next pause starts the game again.
			isStartGame = true;
			Toast.makeText(mContext, R.string.connectError, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Close triggers finish, whose pause starts the game. After buy helper the flag is false,
		// so that pause only resets it and the next pause starts the game.
		if (isStartGame) {
			try {
				if (startGameIntent != null) {
					startActivity(startGameIntent);
					LOG.d(DBG, TAG, "startgame from OperateGuidActivity onPause");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed launch is printed and reported with the package-name error toast.
				Toast.makeText(mContext, R.string.packageNameError,
						Toast.LENGTH_LONG).show();
			}
		} else {
			isStartGame = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
