/*
 * Offers six fixed top-up amounts as buttons. Pressing one runs a RechargeTask, which shows a
 * progress dialog, calls PayService.pay off the UI thread and, when the payment succeeds,
 * refreshes the balance through PayInfo. The result then appears in the message line and in a
 * toast. With a positive "total", the message shows that shortfall and focus starts on the first
 * amount that covers it. Destroying the screen also dismisses a dialog that is still showing.
 */
package cn.dorvevia.station.game.alipay.station;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.stubs.PayService;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;

/**
 * 充值: tops up the user's balance through the payment service. Started with the "username"
 * extra, and from BuyGameActivity also "total", the shortfall (double). After a paid answer the
 * balance is refreshed, which broadcasts the new balance.
 */
public class RechargeActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "RechargeActivity";
	private static final boolean DBG = true;

	/**
	 * Parallel to AMOUNTS: the button id at index i pays the amount at index i, so both arrays
	 * must keep the same length and order.
	 */
	private static final int[] AMOUNT_IDS = { R.id.recharg_amount_10, R.id.recharg_amount_50,
			R.id.recharg_amount_100, R.id.recharg_amount_200, R.id.recharg_amount_500,
			R.id.recharg_amount_1000 };
	/**
	 * Ascending order, which the search for the first covering amount relies on.
	 */
	private static final int[] AMOUNTS = { 10, 50, 100, 200, 500, 1000 };

	private String mUserName;
	private TextView mMsg;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		mUserName = getIntent().getStringExtra("username");
		double total = getIntent().getDoubleExtra("total", 0);
		mMsg = (TextView) findViewById(R.id.msg);
		// This greeting is replaced by the shortfall message further down when total is positive.
		mMsg.setText(String.format(getString(R.string.recharge_msg), mUserName));
		View first = null;
		for (int i = 0; i < AMOUNT_IDS.length; i++) {
			View v = findViewById(AMOUNT_IDS[i]);
			v.setOnClickListener(this);
			// With a shortfall, focus starts on the smallest amount that covers it.
			if (first == null && AMOUNTS[i] >= total) {
				first = v;
			}
		}
		if (total > 0) {
			mMsg.setText(String.format(getString(R.string.balance_msg), total));
			if (first != null) {
				first.requestFocus();
			}
		}
		findViewById(R.id.return_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.return_button) {
			finish();
			return;
		}
		// Each press starts its own task; only the id that matches runs one.
		for (int i = 0; i < AMOUNT_IDS.length; i++) {
			if (AMOUNT_IDS[i] == v.getId()) {
				new RechargeTask(AMOUNTS[i]).execute();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// MainActivity focuses the personal-center button when it comes back from here.
		Common.BACKMAINFROMLOGACTIVITY = true;
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	private class RechargeTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Held as a double although every amount comes from the int table.
		 */
		private double amount;

		RechargeTask(double amount) {
			this.amount = amount;
		}

		@Override
		protected void onPreExecute() {
			// One dialog is created lazily and reused by every later task.
			if (mDialog == null) {
				mDialog = new ProgressDialog(RechargeActivity.this);
				mDialog.setTitle(getString(R.string.recharge_title));
				mDialog.setMessage(getString(R.string.recharge_ing));
			}
			mDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on the background thread; the boolean says whether the payment went through.
			boolean paid = PayService.pay(RechargeActivity.this, mUserName, amount);
			LOG.d(DBG, TAG, "pay " + amount + " for " + mUserName + ": " + paid);
			if (paid) {
				// A failed balance refresh is only printed; the task still returns true, so the
				// screen reports success.
				try {
					PayInfo.refreshBalance(RechargeActivity.this);
				} catch (MyException e) {
					e.printStackTrace();
				}
			}
			return paid;
		}

		@Override
		protected void onPostExecute(Boolean paid) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// The result text also replaces the message line, so it stays visible after the toast
			// is gone.
			String text = getString(paid ? R.string.recharge_success : R.string.alipay_error);
			mMsg.setText(text);
			Toast.makeText(RechargeActivity.this, text, Toast.LENGTH_LONG).show();
		}
	}
}
