package cn.dorvevia.station.game.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.Common;

/**
 * 记录查询: the recharge and exchange records as two tabs.
 */
public class LogActivity extends TabActivity implements TabHost.OnTabChangeListener {

	/**
	 * Implemented by each record tab: the view to focus when the tab is shown (null while it has
	 * no rows).
	 */
	public interface LogChildActivity {
		View getFocusView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_activity_layout);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("recharge")
				.setIndicator(getString(R.string.recharge_record_label))
				.setContent(new Intent(this, RechageRecordActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("exchange")
				.setIndicator(getString(R.string.exchange_record_label))
				.setContent(new Intent(this, ExchangeRecordActivity.class)));
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		View focus = ((LogChildActivity) getCurrentActivity()).getFocusView();
		if (focus != null) {
			focus.requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		// MainActivity focuses the personal-center button when it comes back from here.
		Common.BACKMAINFROMLOGACTIVITY = true;
		super.onDestroy();
	}
}
