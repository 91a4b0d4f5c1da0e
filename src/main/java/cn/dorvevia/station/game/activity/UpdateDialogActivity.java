/*
 * Asks whether to update, using a shared dialog layout. Ensure passes the extras this activity was
 * started with to DownloadService and shows a toast, while Cancel only closes the screen.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.update.DownloadService;
import cn.dorvevia.station.game.utils.LOG;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "UpdateDialogActivity";
	private static final boolean DBG = true;
	private Context mContext;
	private Bundle bundle;
	private TextView message;
	private Button ensure;
	private Button cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_dialog);

		init();
	}

	private void init() {
		// The application context is used for the service intent and the toast, which outlive this
		// activity because it finishes right after starting them.
		mContext = this.getApplicationContext();
		bundle = getIntent().getExtras();
		message = (TextView) findViewById(R.id.hx_dialog_msg);
		ensure = (Button) findViewById(R.id.hx_ensure);
		cancel = (Button) findViewById(R.id.hx_cancel);

		ensure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		message.setText(R.string.update_dialog);
		ensure.setText(R.string.Ensure);
		cancel.setText(R.string.Cancel);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hx_ensure:

			// Without extras nothing is started, and Ensure simply closes the dialog like Cancel.
			if (null != bundle) {
				Intent service = new Intent(mContext, DownloadService.class);
				// Every extra is copied as it is, so whatever DownloadService reads must already
				// be in the Intent that launched this activity.
				service.putExtras(bundle);
				startService(service);
				LOG.e(DBG, TAG, "start  DownloadService");

				Toast.makeText(mContext, R.string.downLoad_updateApk, Toast.LENGTH_LONG).show();
			}
			finish();
			break;
		case R.id.hx_cancel:
			finish();
			break;
		default:
			break;

		}

	}

}
