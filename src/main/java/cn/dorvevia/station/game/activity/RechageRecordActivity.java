/*
 * Shows the user's recharge history as a list, with a summary line beneath it. onCreate builds the
 * views and starts a GetRecordTaks, which fetches the records off the main thread through PayInfo.
 * The task packs either the records or an error code and message parsed from a MyException into a
 * TaskMessage. Back on the main thread it hides the progress bar and shows either the list, filled
 * through RecordAdapter, or the empty-content view, with a toast for most errors. It then calls
 * refreshTotal to print the record count and the successful amount in red.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.RechargeBean;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.utils.DoubleUtils;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

public class RechageRecordActivity extends Activity implements LogActivity.LogChildActivity {
	private static final String TAG = "RechageRecordActivity";
	private static final boolean DBG = true;
	private static final boolean TEST = false;
	private static final int TASK_START = 0;

	private static final int BUY_GAME_REFRESH_BALANCE_ERROR = 1;
	private static final int BUY_GAME = 2;
	private static final int BUY_GAME_ERROR = 3;
	private static final int BUY_GAME_BALANCE_LESS = 4;

	/**
	 * Values of RechargeBean.change_desc. getView maps each one to a status label, and
	 * refreshTotal adds up the amounts of RECHAGE_STATUS_SUCCESS records only.
	 */
	private static final int RECHAGE_STATUS_FAIL = 0;
	private static final int RECHAGE_STATUS_AUDIT = 1;
	private static final int RECHAGE_STATUS_SUCCESS = 2;
	private static final int RECHAGE_STATUS_CANCEL = 9;
	

	private ListView mRecordList;
	private ProgressBar mProgress;
	private TextView mNoContent;
	private GetRecordTaks mGetTask;
	private RecordAdapter mRecordAdapter;
	private TextView mRecordsTotal;
	
	/**
	 * Reused by every refreshTotal call: the builder is cleared each time before the label is
	 * rebuilt, so the red span is set again on fresh text.
	 */
	protected CharacterStyle mRedStyle;
	protected SpannableStringBuilder mRecordMoneySpan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recharge_record_activity);
		
		mRedStyle = new ForegroundColorSpan(Color.RED);
		mRecordMoneySpan = new SpannableStringBuilder();

		mRecordList = (ListView) findViewById(R.id.list);
		mProgress = (ProgressBar) findViewById(R.id.progress_task);
		mNoContent = (TextView) findViewById(R.id.no_content);
		mRecordsTotal = (TextView) findViewById(R.id.record_total);

		mRecordAdapter = new RecordAdapter(this);
		mRecordList.setAdapter(mRecordAdapter);
		
		mGetTask = new GetRecordTaks();
		mGetTask.execute();

	}

	public View getFocusView() {
		// Offers the list as the focus target only once it holds at least one row; with an empty
		// list it returns null.
		return (mRecordList.getCount() < 1 ? null : mRecordList);
	}
	
	private class GetRecordTaks extends AsyncTask<Void, Void, TaskMessage> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(TaskMessage result) {

			// errorCode is 100 when the fetch succeeded or the exception message could not be
			// parsed (see doInBackground); every other code comes from a parsed MyException
			// message.
			int errorCode = result.errorCode;
			ArrayList<RechargeBean> records = result.successlist;

			mProgress.setVisibility(View.GONE);
			mNoContent.setVisibility(View.GONE);
			mRecordList.setVisibility(View.GONE);

			if (100 == errorCode) {
				if (null != records && records.size() > 0) {
					mRecordList.setVisibility(View.VISIBLE);
					mRecordAdapter.setEventList(records);
					mRecordAdapter.notifyDataSetChanged();
					mRecordList.setVisibility(View.VISIBLE);
				} else {

					mNoContent.setVisibility(View.VISIBLE);
				}

			} else if (303 == errorCode) {
				mNoContent.setVisibility(View.VISIBLE);
			} else {
				mNoContent.setVisibility(View.VISIBLE);
				Toast.makeText(RechageRecordActivity.this, result.errorMsg, Toast.LENGTH_SHORT).show();
			}
			
			// Runs on every outcome. On an error records is null, so the summary shows a count of
			// 0 and an amount of 0.0.
			refreshTotal(records);
			
			super.onPostExecute(result);
		}

		@Override
		protected TaskMessage doInBackground(Void... params) {

			TaskMessage result = new TaskMessage();

			try {

				// Blocking call, which is why it runs in doInBackground. On success errorCode is
				// left untouched and set to 100 at the end.
				result.successlist = PayInfo.getRecharge_Log(RechageRecordActivity.this);

			} catch (MyException e) {
				// the exception message is expected as "code:message"
				String msg = e.getMessage();
				if (msg != null && !"".equals(msg)) {
					try {
						// Example: "303:no data" gives errorCode 303 and errorMsg "no data"; the
						// limit of 2 keeps any later colons inside the message. A non-numeric
						// prefix throws NumberFormatException, which is caught, and the result
						// falls through to code 100.
						String[] parts = msg.split(":", 2);
						result.errorCode = Integer.parseInt(parts[0]);
						result.errorMsg = parts[1];
						LOG.d(DBG, TAG, "errorCode" + result.errorCode + " errorMsg: " + result.errorMsg);
						return result;
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					} catch (PatternSyntaxException e2) {
						e2.printStackTrace();
					} catch (NumberFormatException e3) {
						e3.printStackTrace();
					}
				}

			}

			// Reached on success, and also when the error message is empty or could not be parsed,
			// so such errors show up as an empty list rather than a toast.
			result.errorCode = 100;
			return result;
		}

	}

	/**
	 * Carries the background result to onPostExecute: the fetched list, or an error code and
	 * message.
	 */
	private class TaskMessage {
		int errorCode;
		String errorMsg;
		ArrayList<RechargeBean> successlist;
	}

	/**
	 * Keeps the list reference handed to setEventList; the caller must call notifyDataSetChanged
	 * after replacing it.
	 */
	private class RecordAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mCon;

		private ArrayList<RechargeBean> records;

		private RecordAdapter(Context con) {
			mCon = con;
			mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setEventList(ArrayList<RechargeBean> events) {
			records = events;

		}

		public int getCount() {
			return (null == records ? 0 : records.size());
		}

		/**
		 * Returns the position itself, not the RechargeBean; getView reads records directly
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled row is reused only if its tag is a ViewHolder. Otherwise a new row is
			// inflated and its four TextViews are cached in a new holder.
			if (null != convertView && null != convertView.getTag()) {
				Object tag = convertView.getTag();
				if (tag instanceof ViewHolder) {
					holder = (ViewHolder) tag;
				}
			}
			if (null == holder) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.recharge_record_item, null);
				holder.user_id = (TextView) convertView.findViewById(R.id.user_id);
				holder.user_money = (TextView) convertView.findViewById(R.id.user_money);
				holder.change_time = (TextView) convertView.findViewById(R.id.change_time);
				holder.change_desc = (TextView) convertView.findViewById(R.id.change_desc);

				convertView.setTag(holder);
			}

			RechargeBean record = records.get(position);

			holder.user_id.setText(record.order_id);
			// The concatenation turns the numeric amount into a String before it reaches setText.
			holder.user_money.setText(record.user_money + "");
			holder.change_time.setText(record.change_time);

			// A status code other than these four matches no case and sets no text on the label.
			switch (record.change_desc) {
			case RECHAGE_STATUS_AUDIT:
				holder.change_desc.setText(getString(R.string.recharge_audit_label));
				break;
			case RECHAGE_STATUS_SUCCESS:
				holder.change_desc.setText(getString(R.string.recharge_success_label));
				break;
			case RECHAGE_STATUS_FAIL:
				holder.change_desc.setText(getString(R.string.recharge_fail_label));
				break;
			case RECHAGE_STATUS_CANCEL:
				holder.change_desc.setText(getString(R.string.recharge_cancel_label));
				break;
			
			}

			return convertView;
		}
		

	}

	/**
	 * Caches one row's TextViews in the row's tag, so a reused row skips findViewById.
	 */
	static class ViewHolder {
		TextView user_id;
		TextView user_money;
		TextView change_time;
		TextView change_desc;

	}
	
	/**
	 * The count covers every record, including null entries, but the money adds up only successful
	 * records, rounded to two decimals by DoubleUtils.round. The label resource is a format taking
	 * the count, plus a literal *$* placeholder. The placeholder's index is read before the
	 * replacement, so the red span covers exactly the inserted amount. Example: three records with
	 * successes of 10.5 and 20.25 give a count of 3 and the text "30.75", and the span runs five
	 * characters from the placeholder.
	 */
	private void refreshTotal(ArrayList<RechargeBean> records) {

		mRecordsTotal.setVisibility(View.VISIBLE);
		double totalMoney = 0;
		int totalSize = 0;
		String label = getString(R.string.record_totals_label);
		if (records != null && records.size() > 0) {

			for (int i = 0; i < records.size(); i++) {
				RechargeBean rechargeBean = records.get(i);
				if (rechargeBean != null) {
					if(rechargeBean.change_desc == RECHAGE_STATUS_SUCCESS){
						totalMoney = totalMoney + rechargeBean.user_money;
					}
					
				}
			}
			
			totalMoney = DoubleUtils.round(totalMoney, 2);
			totalSize = records.size();
		}
		String recordLabel = String.format(label, totalSize);
		String money = totalMoney + "";
		int start = recordLabel.indexOf("*$*");
		recordLabel = recordLabel.replace("*$*", money);
		
		mRecordMoneySpan.clear();
		mRecordMoneySpan.append(recordLabel);
		mRecordMoneySpan.setSpan(mRedStyle, start, start+money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRecordsTotal.setText(mRecordMoneySpan);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Handler mTaskHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TASK_START:

				break;

			}
		}
	};
	
	
	private void handlerExceptionMessage(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
	}

}
