/*
 * Lets the user exchange part of a balance for a game, choosing from fixed amounts of 10 to 1000.
 * onCreate reads the balance and the game bean from the launching Intent, and init shows only the
 * amount buttons the balance can cover. Each amount click starts a GameExchangeTask, which calls
 * PayInfo.gameChange off the main thread behind a progress dialog. The task then shows the result
 * code or the exception message in a toast. The recharge button opens RechargeActivity once
 * PayInfo.checkLogin passes, and the return button closes the screen.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.alipay.station.RechargeActivity;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.MyException;

public class ExchangeActivity extends Activity implements View.OnClickListener {

	ImageButton recharge_amount_10, recharge_amount_50, recharge_amount_100;
	ImageButton recharge_amount_200, recharge_amount_500, recharge_amount_1000;
	ImageButton return_bt;
	Button recharge_bt;

	/**
	 * Shared by every GameExchangeTask started from this activity; the first task creates it.
	 */
	private ProgressDialog dialog;
	/**
	 * Intent extra key for the balance read in onCreate; a missing extra gives 0, which hides
	 * every amount button.
	 */
	public static String BALANCE = "balance";
	private double user_balance = 0;

	private PayInfo payinfo = null;
	private GameListBeanAll bean ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		setContentView(R.layout.pay_layout);

		payinfo = new PayInfo(this);
		user_balance = getIntent().getDoubleExtra(BALANCE, 0);
		// Requires an extras Bundle holding a GameListBeanAll under "gamebean"; getExtras returns
		// null when the Intent carries no extras.
		bean=(GameListBeanAll)getIntent().getExtras().getSerializable("gamebean");
		init();
	}

	public void init() {
		recharge_amount_10 = (ImageButton) findViewById(R.id.recharg_amount_10);
		recharge_amount_10.setOnClickListener(this);
		recharge_amount_50 = (ImageButton) findViewById(R.id.recharg_amount_50);
		recharge_amount_50.setOnClickListener(this);
		recharge_amount_100 = (ImageButton) findViewById(R.id.recharg_amount_100);
		recharge_amount_100.setOnClickListener(this);
		recharge_amount_200 = (ImageButton) findViewById(R.id.recharg_amount_200);
		recharge_amount_200.setOnClickListener(this);
		recharge_amount_500 = (ImageButton) findViewById(R.id.recharg_amount_500);
		recharge_amount_500.setOnClickListener(this);
		recharge_amount_1000 = (ImageButton) findViewById(R.id.recharg_amount_1000);
		recharge_amount_1000.setOnClickListener(this);
		return_bt = (ImageButton) findViewById(R.id.return_button);
		return_bt.setOnClickListener(this);
		recharge_bt = (Button) findViewById(R.id.recharge);
		recharge_bt.setOnClickListener(this);
		recharge_bt.setVisibility(View.VISIBLE);
		// An amount button is visible only when the balance is at least that amount: a balance of
		// 150 shows 10, 50 and 100 and hides 200, 500 and 1000. Below 10 only the recharge button
		// remains, and 1000 or more reaches the last branch and shows all six.
		if (user_balance < 10) {
			recharge_amount_10.setVisibility(View.GONE);
			recharge_amount_50.setVisibility(View.GONE);
			recharge_amount_100.setVisibility(View.GONE);
			recharge_amount_200.setVisibility(View.GONE);
			recharge_amount_500.setVisibility(View.GONE);
			recharge_amount_1000.setVisibility(View.GONE);
		} else if (user_balance >= 10 && user_balance < 50) {
			recharge_amount_10.setVisibility(View.VISIBLE);
			recharge_amount_50.setVisibility(View.GONE);
			recharge_amount_100.setVisibility(View.GONE);
			recharge_amount_200.setVisibility(View.GONE);
			recharge_amount_500.setVisibility(View.GONE);
			recharge_amount_1000.setVisibility(View.GONE);
		} else if (user_balance >= 50 && user_balance < 100) {
			recharge_amount_10.setVisibility(View.VISIBLE);
			recharge_amount_50.setVisibility(View.VISIBLE);
			recharge_amount_100.setVisibility(View.GONE);
			recharge_amount_200.setVisibility(View.GONE);
			recharge_amount_500.setVisibility(View.GONE);
			recharge_amount_1000.setVisibility(View.GONE);
		} else if (user_balance >= 100 && user_balance < 200) {
			recharge_amount_10.setVisibility(View.VISIBLE);
			recharge_amount_50.setVisibility(View.VISIBLE);
			recharge_amount_100.setVisibility(View.VISIBLE);
			recharge_amount_200.setVisibility(View.GONE);
			recharge_amount_500.setVisibility(View.GONE);
			recharge_amount_1000.setVisibility(View.GONE);
		} else if (user_balance >= 200 && user_balance < 500) {
			recharge_amount_10.setVisibility(View.VISIBLE);
			recharge_amount_50.setVisibility(View.VISIBLE);
			recharge_amount_100.setVisibility(View.VISIBLE);
			recharge_amount_200.setVisibility(View.VISIBLE);
			recharge_amount_500.setVisibility(View.GONE);
			recharge_amount_1000.setVisibility(View.GONE);
		} else if (user_balance >= 500 && user_balance < 1000) {
			recharge_amount_10.setVisibility(View.VISIBLE);
			recharge_amount_50.setVisibility(View.VISIBLE);
			recharge_amount_100.setVisibility(View.VISIBLE);
			recharge_amount_200.setVisibility(View.VISIBLE);
			recharge_amount_500.setVisibility(View.VISIBLE);
			recharge_amount_1000.setVisibility(View.GONE);
		} else {
			recharge_amount_10.setVisibility(View.VISIBLE);
			recharge_amount_50.setVisibility(View.VISIBLE);
			recharge_amount_100.setVisibility(View.VISIBLE);
			recharge_amount_200.setVisibility(View.VISIBLE);
			recharge_amount_500.setVisibility(View.VISIBLE);
			recharge_amount_1000.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharg_amount_10:
			// Each click starts its own task, so repeated clicks request repeated exchanges; the
			// int amount widens to the task's double.
			new GameExchangeTask(ExchangeActivity.this,bean, 10).execute();
			
			break;
		case R.id.recharg_amount_50:
			new GameExchangeTask(ExchangeActivity.this, bean, 50).execute();
			break;
		case R.id.recharg_amount_100:
			new GameExchangeTask(ExchangeActivity.this, bean, 100).execute();
			break;
		case R.id.recharg_amount_200:
			new GameExchangeTask(ExchangeActivity.this, bean, 200).execute();
			break;
		case R.id.recharg_amount_500:
			new GameExchangeTask(ExchangeActivity.this, bean, 500).execute();
			break;
		case R.id.recharg_amount_1000:
			new GameExchangeTask(ExchangeActivity.this, bean, 1000).execute();
			break;
			
		case R.id.recharge:
			final Intent intent;
			// Only a logged-in user is sent on, with the name taken from Common.USERBEAN;
			// otherwise a short toast explains.
			if(PayInfo.checkLogin()){
				intent=new Intent(this, RechargeActivity.class);
				intent.putExtra("username", Common.USERBEAN.getUserName());
				startActivity(intent);
			}else{
				Toast.makeText(this, this.getString(R.string.user_no_login), Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
		// The return button has no case in the switch, so it is handled here after the switch.
		if (R.id.return_button == v.getId()) {
			finish();
		}
	}

	/**
	 * One exchange request for one game and amount. resultcode is set in doInBackground and read
	 * in onPostExecute, which AsyncTask runs after the background step has finished.
	 */
	public class GameExchangeTask extends AsyncTask<Void, Void, String> {
		private double irmb;
		private GameListBeanAll game;
		private Context mContext;
		/**
		 * Stays 0 when gameChange throws; in that case the message path is taken and the code is
		 * never read.
		 */
		private int resultcode=0;
		public GameExchangeTask(Context context, GameListBeanAll games, double rmb) {
			irmb = rmb;
			game = games;
			mContext=context;
		}

		@Override
		protected void onPreExecute() {
			// The dialog belongs to the activity and is shared by every task. It is created once,
			// and if an earlier task still shows it, it stays shown.
			if (dialog == null) {
				dialog = new ProgressDialog(ExchangeActivity.this);
				dialog.setTitle(getString(R.string.recharge_title));
				dialog.setMessage(getString(R.string.exchange_ing));
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays empty when no MyException was thrown; otherwise it carries the exception
			// message for onPostExecute to show.
			String message = "";
			try {
				resultcode=PayInfo.gameChange(ExchangeActivity.this, game.getId(),
						irmb);
			} catch (MyException e) {
				message = e.getMessage();
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// With no exception, the code from gameChange picks the toast text: 100, 200 and 300
			// each map to their own string, and any other code leaves the text empty.
			if("".equals(result)){
				String resultmsg="";
				switch (resultcode) {
				case 100:
					resultmsg=getString(R.string.exchange_statue_100);
					break;
				case 200:
					resultmsg=getString(R.string.exchange_statue_200);
					break;
				case 300:
					resultmsg=getString(R.string.exchange_statue_300);
					break;
				default:
					break;
				}
				Toast.makeText(mContext, resultmsg, Toast.LENGTH_LONG).show();
			}else{
				// Exception path: the MyException message is shown as it is.
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();				
			}
			super.onPostExecute(result);
		}
	}
}
