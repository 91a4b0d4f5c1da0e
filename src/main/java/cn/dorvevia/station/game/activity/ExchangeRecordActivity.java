/*
 * Shows the user's exchange records in a list, with a total line below it. onCreate wires the
 * views and starts GetRecordTaks, which fetches the records through PayInfo.getExchangeList off
 * the main thread. The task packs either the list or a parsed error into a TaskMessage.
 * onPostExecute uses the error code to choose between the list and a no-content view, hands the
 * records to RecordAdapter and then calls refreshTotal. refreshTotal counts the records, sums the
 * paid amounts and marks the sum in red.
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
import cn.dorvevia.station.game.bean.ExchangeList;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.utils.DoubleUtils;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

public class ExchangeRecordActivity extends Activity implements LogActivity.LogChildActivity {

	private static final String TAG = "ExchangeRecordActivity";
	private static final boolean DBG = true;

	private static final int BUY_GAME_REFRESH_BALANCE_ERROR = 1;
	private static final int BUY_GAME = 2;
	private static final int BUY_GAME_ERROR = 3;
	private static final int BUY_GAME_BALANCE_LESS = 4;

	private ListView mRecordList;
	private RecordAdapter mRecordAdapter;
	private TextView mRecordsTotal;
	private ProgressBar mProgress;

	/**
	 * Reused on each refreshTotal call: the builder is cleared and refilled, and the red span is
	 * set on it again.
	 */
	protected CharacterStyle mRedStyle;
	protected SpannableStringBuilder mRecordMoneySpan;

	private static final int TASK_START = 0;

	private TextView mNoContent;

	private GetRecordTaks mGetTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_record_activity);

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

	@Override
	public View getFocusView() {
		// The list is offered as the focus target only once it has at least one row.
		if (mRecordList.getCount() < 1) {
			return null;
		}
		return mRecordList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 刷新总计
	 * 
	 * @param records
	 */
	private void refreshTotal(ArrayList<ExchangeList> records) {
		// Every record is counted, but user_money is summed only where game_paid equals 1, then
		// rounded to two places; null records give a count of 0 and a total of 0.0.
		mRecordsTotal.setVisibility(View.VISIBLE);
		String recordLabel;
		String money;
		double totalMoney = 0;
		int totalSize = 0;
		String label = getString(R.string.record_totals_label);
		int start = 0;
		int end = 0;

		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				ExchangeList record = records.get(i);
				if (record.game_paid==1) {
					totalMoney += record.user_money;
				}
			}
			totalSize = records.size();
			totalMoney = DoubleUtils.round(totalMoney, 2);
		}

		// The formatted label must contain the *$* marker, because start is the marker's index
		// before replacement and end = start + money.length() then covers exactly the inserted
		// sum. For a total of 12.5, the text "12.5" has length 4, so a marker at index 6 gives a
		// red span from 6 to 10.
		recordLabel = String.format(label, totalSize);
		money = "" + totalMoney;
		start = recordLabel.indexOf("*$*");
		recordLabel = recordLabel.replace("*$*", money);
		end = start + money.length();
		mRecordMoneySpan.clear();
		mRecordMoneySpan.append(recordLabel);
		mRecordMoneySpan.setSpan(mRedStyle, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRecordsTotal.setText(mRecordMoneySpan);
	}

	private class GetRecordTaks extends
			AsyncTask<Void, Void, TaskMessage> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(TaskMessage result) {
			// successlist is null whenever the fetch threw, so records may be null below; both the
			// null check and refreshTotal allow for that.
			int errorCode = result.errorCode;
			ArrayList<ExchangeList> records = result.successlist;
			// All three views are hidden first, so exactly one of the list or the no-content view
			// is visible after loading.
			mProgress.setVisibility(View.GONE);
			mNoContent.setVisibility(View.GONE);
			mRecordList.setVisibility(View.GONE);
			// Code 100 covers success, and an empty or null list still shows the no-content view.
			// Code 303 shows no-content without a message, and any other code shows it and toasts
			// errorMsg.
			if (100 == errorCode) {
				if (records != null && records.size() > 0) {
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
				Toast.makeText(ExchangeRecordActivity.this, result.errorMsg,
						Toast.LENGTH_SHORT).show();
			}
			// Runs for every outcome, so the total line appears even after an error.
			refreshTotal(records);
			super.onPostExecute(result);
		}

		@Override
		protected TaskMessage doInBackground(Void... params) {
			TaskMessage result = new TaskMessage();

			try {
				result.successlist = PayInfo
						.getExchangeList(ExchangeRecordActivity.this);
			} catch (MyException e) {
				// 若出错，只需要 记住出错信息，及返回异常即可
				String msg = e.getMessage();
				if (msg != null && !"".equals(msg)) {
					String[] parts;
					try {
						// The message is split at the first colon only, so "500:a:b" gives code
						// 500 and text "a:b"; a non-numeric code lands in the catch and then falls
						// through to code 100 below.
						parts = msg.split(":", 2);
						result.errorCode = Integer.parseInt(parts[0]);
						result.errorMsg = parts[1];
						LOG.d(DBG, TAG, "errorCode" + result.errorCode
								+ " errorMsg: " + result.errorMsg);
						return result;
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					} catch (PatternSyntaxException e1) {
						e1.printStackTrace();
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
				}
			}
			// Reached on success, and also when the exception message is empty or its code could
			// not be parsed; successlist is then still null, so no content is shown and no toast
			// appears.
			result.errorCode = 100;
			return result;
		}
	};

	private class RecordAdapter extends BaseAdapter {
		private Context mCon;
		private ArrayList<ExchangeList> records;
		private LayoutInflater mInflater;

		private RecordAdapter(Context con) {
			mCon = con;
			mInflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setEventList(ArrayList<ExchangeList> events) {
			records = events;
		}

		@Override
		public int getCount() {
			if (records == null) {
				return 0;
			}
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the record; getView reads the record straight from
			// the list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A recycled row is reused only if its tag is a ViewHolder; otherwise a new row is
			// inflated, and its five text views are looked up once and kept in the tag.
			if (convertView != null) {
				Object tag = convertView.getTag();
				if (tag != null) {
					if (tag instanceof ViewHolder) {
						holder = (ViewHolder) tag;
					}
				}
			}
			if (holder == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.exchange_record_item,
						null);
				holder.user_id = (TextView) convertView
						.findViewById(R.id.user_id);
				holder.user_money = (TextView) convertView
						.findViewById(R.id.user_money);
				holder.change_time = (TextView) convertView
						.findViewById(R.id.change_time);
				holder.change_desc = (TextView) convertView
						.findViewById(R.id.change_desc);
				holder.game_paid = (TextView) convertView
						.findViewById(R.id.game_paid);
				convertView.setTag(holder);
			}
			ExchangeList record = records.get(position);
			holder.user_id.setText(record.order_id);
			holder.user_money.setText(""+record.user_money);
			holder.change_time.setText(record.change_time);
			holder.change_desc.setText(record.change_desc);
			// game_paid values 0 and 1 each get their own string, and any other value shows the
			// unknown string; only 1 counts toward refreshTotal's sum.
			switch (record.game_paid) {
			case 0:
				holder.game_paid.setText(R.string.exchange_error_0);
				break;
			case 1:
				holder.game_paid.setText(R.string.exchange_error_1);
				break;
			default:
				holder.game_paid.setText(R.string.exchange_error_unknown);
				break;
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView user_id;
		TextView user_money;
		TextView change_time;
		TextView change_desc;
		TextView game_paid;
	}
	
	/**
	 * errorCode starts at 0 until doInBackground sets it; errorMsg is set only for a parsed error,
	 * and successlist only when the fetch returns.
	 */
	private class TaskMessage {
		int errorCode;
		String errorMsg;
		ArrayList<ExchangeList> successlist;
	}
	private void handlerExceptionMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		finish();
	}
	private Handler mTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int what = msg.what;
			switch (what) {

			}
		};
	};
}
