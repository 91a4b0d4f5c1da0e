/*
 * Shows the about dialog layout and fills its version field with this package's versionName, read
 * from the PackageManager. If the lookup throws NameNotFoundException, the field keeps whatever
 * text the layout gives it and only a log line is written.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.LOG;

/**
 * 关于：游戏中心的版本和说明
 */
public class AboutActivity extends Activity {
	private static final String TAG = "AboutActivity";
	private static final boolean DBG = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_explain_dialog);
		TextView version = (TextView) findViewById(R.id.version_number);
		try {
			version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			LOG.e(DBG, TAG, "version: " + e);
		}
	}
}
