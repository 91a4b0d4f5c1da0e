package cn.dorvevia.station.game.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.LOG;

/**
 * 功能说明 ：更新页面，显示当前版本、新版本和更新说明，确认后由DownloadService下载更新包。
 * 从下载通知打开时没有extras，只显示当前版本和下载提示。
 */
public class UpdateSoftActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "UpdateSoftActivity";
	private static final boolean DBG = true;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_soft);
		bundle = getIntent().getExtras();
		TextView oldVersion = (TextView) findViewById(R.id.app_old_version);
		TextView newVersion = (TextView) findViewById(R.id.app_new_version);
		TextView introduce = (TextView) findViewById(R.id.app_introduce);
		Button ok = (Button) findViewById(R.id.ok_bt);
		ok.setOnClickListener(this);

		String installed = getString(R.string.unkonw_version);
		try {
			installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			LOG.e(DBG, TAG, "version: " + e);
		}
		oldVersion.setText(getString(R.string.app_oldVersionname, installed));
		if (bundle != null && bundle.getString(UpdateCommon.APKURL) != null) {
			newVersion.setText(getString(R.string.app_newVersionname, bundle.getString(UpdateCommon.VERSIONNAME)));
			introduce.setText(bundle.getString(UpdateCommon.INTRODUCE));
		} else {
			bundle = null;
			introduce.setText(R.string.app_download_hint);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_bt) {
			if (bundle != null) {
				Intent service = new Intent(this, DownloadService.class);
				service.putExtras(bundle);
				startService(service);
				LOG.e(DBG, TAG, "start  DownloadService");
				Toast.makeText(getApplicationContext(), R.string.downLoad_updateApk, Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}
}
