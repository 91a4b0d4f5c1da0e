package cn.dorvevia.station.game.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.LOG;

/**
 * 安装提示界面：厂商安装器安装游戏期间显示，该游戏的包装好（PACKAGE_ADDED）后关闭。
 */
public class TclInstallingActivity extends Activity {
	private static final String TAG = "TclInstallingActivity";
	private static final boolean DBG = true;

	public static final String PACKAGE_NAME = "packageName";

	private String mPackageName;

	/** 也会从 Service 中调用，所以带 NEW_TASK */
	public static void startInstall(Context ctx, String packageName) {
		Intent intent = new Intent(ctx, TclInstallingActivity.class);
		intent.putExtra(PACKAGE_NAME, packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	private BroadcastReceiver mPackageAdded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
			LOG.d(DBG, TAG, "package added: " + pkg);
			if (pkg != null && pkg.equals(mPackageName)) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPackageName = getIntent().getStringExtra(PACKAGE_NAME);
		TextView text = new TextView(this);
		text.setText(R.string.install_software_title);
		setContentView(text);
		IntentFilter itf = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		itf.addDataScheme("package");
		registerReceiver(mPackageAdded, itf);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mPackageAdded);
		super.onDestroy();
	}
}
