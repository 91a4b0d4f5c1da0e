package cn.dorvevia.station.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.dorvevia.station.game.activity.MainActivity;
import cn.dorvevia.station.game.service.CustomMouseService;
import cn.dorvevia.station.game.service.GameMappingService;
import cn.dorvevia.station.game.service.MultiTouchService;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBService;
import cn.dorvevia.station.game.utils.LOG;

/**
 * Welcome activity shown while the application starts. It starts the
 * background services and opens MainActivity once startup is complete.
 */
public class LogoStartActivity extends Activity {
	/**
	 * Fixed tag used by every LOG call in this activity.
	 */
	private static final String TAG = "LogoStartActivity";

	private static final boolean DBG = true;

	private Context mContext;

	private MyReceiver myReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		this.mContext = getApplicationContext();

		LOG.i(DBG, TAG, "My PID" + Process.myPid());

		LOG.d(DBG, TAG, "LogoStartActivity onCreate");

		ProgressBar bar = (ProgressBar) LogoStartActivity.this
				.findViewById(R.id.splash_loading);
		bar.setIndeterminateDrawable(new LoadingDrawable(
				LogoStartActivity.this, 0, R.color.progressbar_go,
				R.color.progressbar_back, 200));
	}

	@Override
	protected void onStart() {
		// Each service exposes a static flag that is checked so that a repeated onStart does not
		// start it again. A SecurityException only shows a toast, and startup still goes on.
		if (CustomMouseService.checkServiceState == false) {
			try {
				Intent customMouseService = new Intent(mContext,
						CustomMouseService.class);
				startService(customMouseService);
			} catch (SecurityException se) {
				Toast.makeText(mContext, R.string.startCustomMouseServiceError,
						Toast.LENGTH_LONG).show();
			}
			LOG.d(DBG, TAG, "在 LogoStartActivity 启动CustomMouseService服务");
		} else {
			LOG.d(DBG, TAG, "customMouseService 服务已经启动");
		}

		if (!GameMappingService.checkServiceState) {
			Intent startGameMappingService = new Intent(mContext,
					GameMappingService.class);
			startService(startGameMappingService);
			LOG.d(DBG, TAG, "在 LogoStartActivity 启动 GameMappingService服务");
		} else {
			LOG.d(DBG, TAG, "GameMappingService 服务已经启动");
		}

		try {
			if (!MultiTouchService.checkServiceState) {
				Intent multiTouchService = new Intent(mContext,
						MultiTouchService.class);
				startService(multiTouchService);
				LOG.d(DBG, TAG, "在 LogoStartActivity 启动MultiTouchService服务");
			} else {
				LOG.d(DBG, TAG,
						"MultiTouchService GameMappingService 服务已经启动");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
			Toast.makeText(
					mContext,
					""
							+ mContext.getResources().getString(
									R.string.notProviderMultiTouch),
					Toast.LENGTH_LONG).show();
		}

		ImageView logo = (ImageView) findViewById(R.id.logoView);
		// The alpha stays at 1 from start to end, so nothing visibly changes. The animation serves
		// only as a 3000 ms timer that drives the listener below.
		AlphaAnimation animation = new AlphaAnimation(1f, 1f);
		animation.setDuration(3000);// 动画的执行时间
		logo.startAnimation(animation);// ImageView启动动画
		// The animation runs from the next draw, so setting the listener after startAnimation
		// still delivers onAnimationStart.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Intent updateDataService = new Intent(LogoStartActivity.this,
						TimingUpdateDataToDBService.class);
				startService(updateDataService);
				LOG.d(DBG, TAG,
						"在 LogoStartActivity 启动 TimingUpdateDataToDBService服务");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LOG.e(DBG, TAG, "动画执行完毕");
				Intent intent = new Intent();
				intent.setAction("com.welberel.17veegame.runFirst");
				Bundle bundle = new Bundle();
				// This adds 1 toward the total of 3 that MyReceiver waits for.
				bundle.putInt("process", 1);
				intent.putExtras(bundle);
				sendBroadcast(intent);
			}
		});
		// 动态注册广播接收器

		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welberel.17veegame.runFirst");
		// This must stay paired with the unregister in onStop. Each onStart registers a fresh
		// receiver, so the count starts again from 0.
		registerReceiver(myReceiver, filter);

		super.onStart();
		LOG.d(DBG, TAG, "LogoStartActivity onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LOG.d(DBG, TAG, "LogoStartActivity onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LOG.d(DBG, TAG, "LogoStartActivity onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LOG.d(DBG, TAG, "LogoStartActivity onRestart");

	}

	@Override
	protected void onStop() {
		unregisterReceiver(myReceiver);
		super.onStop();
		LOG.d(DBG, TAG, "LogoStartActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LOG.d(DBG, TAG, "LogoStartActivity onDestroy");
	}

	/**
	 * 手动解除当前页面的View引用。
	 * 
	 * @param view
	 */
	private void unbindDrawables(View view) {
		// Children are walked before removeAllViews, while they are still reachable.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is swallowed, so the splash screen cannot be left before MainActivity
		// opens.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	// BroadcastReceiver中累计各方的完工进度
	private class MyReceiver extends BroadcastReceiver {
		/**
		 * This is the sum of the "process" extras received. The animation sends 1, so other
		 * broadcasts of the same action must supply the other 2. A sum of 3 or more opens
		 * MainActivity, also when the data service has sent its 2 more than once.
		 */
		private int overAll = 0;// 双方完工标志

		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// getInt returns 0 when the key is missing, so such a broadcast adds nothing.
					int process = bundle.getInt("process");
					LOG.d(DBG, TAG, "I recive the broadcast,and the param of process is :" + process);
					overAll += process;
					// 同时满足进入MainActivity的条件标志
					if (overAll >= 3) {
						overAll = 0;
						Intent i = new Intent(LogoStartActivity.this, MainActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.fade, R.anim.hold);

						Process.killProcess(Process.myPid());

						unbindDrawables(findViewById(R.id.logoView));

						System.gc();
					} else {
						LOG.i(DBG, TAG,
								"时机未成熟，等待双方完工");
					}
				}
			}
		}
	}
}
