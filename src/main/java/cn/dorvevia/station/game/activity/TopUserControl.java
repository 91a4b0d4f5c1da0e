/*
 * Keeps the TV user's login and balance current in the background. refreshUserInfo is called from
 * onResume or from retryHandler. It starts a TVuserThread unless a call was accepted within the
 * last 5 seconds or a request is still running. The thread logs in through PayInfo when checkLogin
 * fails and then refreshes the balance. After a MyException, or while Common.USERBEAN stays null,
 * it schedules refreshUserInfo again through retryHandler with a growing delay.
 */
package cn.dorvevia.station.game.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.MyException;

public class TopUserControl {
	private static final boolean DBG = false;
	private static final String TAG = "TopUserControl";
	private Context mCon;
	
	private long retryTime = 3*1000;
	private long maxRetryTime = 30*1000;
	/**是否有登录请求正在进行中**/
	boolean mIsLogining = false;
	
	private long  lastReflush;
	
	/**
	 * Built without a Looper argument, so it is bound to the Looper of the thread that constructs
	 * TopUserControl; delayed retries re-enter refreshUserInfo on that thread.
	 */
	Handler retryHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LOG.e(DBG, TAG, "TopUserControl retryHandler  refreshUserInfo");
			refreshUserInfo();
		}
	};
	
	public TopUserControl(Context con) {
		mCon = con;
	}
	
	public void onCreate(){
		
	}

	public void onDestroy(){
		
	}
	
	public void onResume(){
		LOG.e(DBG, TAG, "TopUserControl onResume  refreshUserInfo");
		refreshUserInfo();
	}
	
	public void refreshUserInfo( ){
		long now = System.currentTimeMillis();
		// Calls within 5 s of the last accepted one are dropped. lastReflush starts at 0, so the
		// first call passes.
		if(now - lastReflush < 5*1000){
			LOG.e(DBG, TAG, "time inconformity return");
			return ;   // 手机时间不对逻辑需要优化
		}
		lastReflush = now;
		// mIsLogining is cleared in the worker's finally block, so a second thread is never
		// started while one is running.
		if(mIsLogining){
			return;
		}
		mIsLogining = true;
		LOG.e(DBG, TAG, "TopUserControl  refreshUserInfo start Thread");
		new Thread(new TVuserThread()).start();
	}

	private class TVuserThread implements Runnable {

		@Override
		public void run() {
			try {

				if (!PayInfo.checkLogin()) {
					PayInfo.TVLogin(mCon);
				}
				PayInfo.refreshBalance(mCon);

				LOG.e(DBG, TAG, "TopUserControl refreshBalance");

			} catch (MyException e) {
				
				// Starting from 3 s, the delays run 6, 12, 24 and 48 s, then 30 s from then on,
				// because the cap applies only once retryTime has reached it.
				if (retryTime < maxRetryTime) {
					retryTime = 2 * retryTime;
				} else {

					retryTime = maxRetryTime;
				}
				retryHandler.sendEmptyMessageDelayed(0, retryTime);
				LOG.e(DBG, TAG , "excpetion sendEmptyMessageDelayed");

			} finally {
				// Also runs after the catch block. Any outcome that leaves Common.USERBEAN null
				// schedules another retry, unless the catch block has already scheduled it.
				mIsLogining = false;
				if(Common.USERBEAN==null && !retryHandler.hasMessages(0)){
					if (retryTime < maxRetryTime) {
						retryTime = 2 * retryTime;
					} else {

						retryTime = maxRetryTime;
					}
					retryHandler.sendEmptyMessageDelayed(0, retryTime);
					LOG.e(DBG, TAG , "finally sendEmptyMessageDelayed");
				}
			}
		}

	}

}
