/*
 * Shows one tab of the download screen inside a DownLoadMain host: either the finished games or
 * the ones still downloading, picked by the "download_intent" extra. reflush loads that list from
 * GameDB and sets a fresh adapter each time. It runs on create, on resume, after a package install
 * and on handler message 1. While the activity is started, a "status_change" broadcast updates one
 * row's progress or drops a finished item. The adapter calls back through changeState and
 * deleteDownload, which send pause, resume or cancel commands to DownloadService.
 */
package cn.dorvevia.station.game.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.CustomDialog;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;

//内部显示，已经下载和正在下载的子页面
public class DownloadListActivity extends Activity implements DownloadingListAdapter.DownloadChange{

	private static final String TAG = DownloadListActivity.class.getSimpleName();
	private static final boolean DBG = true;
	
	private ListView listView;
	private Context mContext;
	
	private DownloadedAdapter mDownLoadedAdapter = null;
	private DownloadingListAdapter mDownloadingAdapter = null;
	
	private GameDB mGameDB;
	
	/**
	 * Stays DOWNLOADING when the activity is started without extras.
	 */
	private DownLoadMain.STATE_DOWNLOAD type = DownLoadMain.STATE_DOWNLOAD.DOWNLOADING;
	
	/**
	 * reflush fills only the list that matches type, so the other one stays null.
	 */
	private ArrayList<GameObject> mDownloadingList,mDownloadedList;
	private DownLoadMain parent;
	
	private TextView text;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_listview);
		mContext = getApplicationContext();
		// The host must be a DownLoadMain, because handler messages 0 and unknown codes call
		// setCurrentTab on it.
		parent = (DownLoadMain) getParent();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
			type = DownLoadMain.STATE_DOWNLOAD.values()[bundle.getInt("download_intent")];
		initView();
		initData();
		
		IntentFilter itf = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);  
        itf.addDataScheme("package"); 
        // Registered here and unregistered in onDestroy, so installs are heard for the activity's
        // whole life, unlike the status receiver.
        registerReceiver(mInstall, itf);  
	}
	
	private void initView() 
	{
		listView = (ListView) findViewById(R.id.listview_download);
		text = (TextView) findViewById(R.id.download_no_content);
		// The list itself takes no focus while its rows may, so key focus lands on the controls
		// inside each row.
		listView.setFocusable(false);  
		listView.setFocusableInTouchMode(false);  
		listView.setItemsCanFocus(true);  
	}
	
	/**
	 * getChildAt counts visible children, not adapter positions, so this returns the top visible
	 * row, or null for an empty list.
	 */
	public View getFocusView(){
		if (listView.getCount() < 1) {
			return null;
		} else {
			return listView.getChildAt(0);
		}
	}
	
	//安装
    BroadcastReceiver mInstall = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Message 1 reloads the list one second after the install; onPause drops it if the
			// activity leaves first.
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	};
	
	private void initData() {
		mGameDB = new GameDB(this);
		reflush();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		reflush();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("status_change");
		registerReceiver(mDownloadStatus, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so progress is only received while the activity
		// is visible.
		unregisterReceiver(mDownloadStatus);
	}
	
	@Override
	protected void onPause() {
		// Drops a pending tab switch or reload so neither runs on a paused activity.
		handler.removeMessages(0);
		handler.removeMessages(1);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mInstall);
	}
	
	private void reflush() {
		try {
			if (type == DownLoadMain.STATE_DOWNLOAD.DOWNLOADED) {
				
				mDownloadedList = mGameDB.getAllDownloaded();
				Log.e("xyh", "size = " + mDownloadedList.size());
				if (mDownloadedList == null || mDownloadedList.size() < 1) {
					text.setVisibility(View.VISIBLE);
				}else{
					text.setVisibility(View.GONE);
				}
				// Each reload builds a new adapter, and the observer is attached to each one.
				mDownLoadedAdapter = new DownloadedAdapter(this, mDownloadedList);
				mDownLoadedAdapter.registerDataSetObserver(mDownLoadedChangeObserver);
				listView.setAdapter(mDownLoadedAdapter);
			}else if(type == DownLoadMain.STATE_DOWNLOAD.DOWNLOADING){
				mDownloadingList = mGameDB.getDownloading();
				if (mDownloadingList == null || mDownloadingList.size() < 1) {
					text.setVisibility(View.VISIBLE);
				}else{
					text.setVisibility(View.GONE);
				}
				// Passing this makes the adapter's row buttons call changeState and deleteDownload
				// here.
				mDownloadingAdapter = new DownloadingListAdapter(this, mDownloadingList,this);
				listView.setAdapter(mDownloadingAdapter);
			}
		} catch (Exception e) {
			// Any failure is only printed, and the list keeps its previous adapter.
			e.printStackTrace();
		}
	}
	
	DataSetObserver mDownLoadedChangeObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// Drops focus when the downloaded data changes, so focus is not left on a row that was
			// replaced.
			listView.clearFocus();
		}	
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 0:
				parent.setCurrentTab(0);
				break;
			case 1:
				reflush();
				break;
			default:
				parent.setCurrentTab(0);
				break;
			}
			
		}
	};
	
	/**
	 * <p>
	 * 接收单个资源下载进度
	 * </p>
	 */
	private BroadcastReceiver mDownloadStatus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing track id gives -1, which finds no position in the adapter's map, so the
			// broadcast is ignored.
			int downloadId = intent.getIntExtra("track_id", -1);
			int status = intent.getIntExtra("download_status", DownloadService.STATUS_DOWNLOADING);
			int progress = intent.getIntExtra("download_percent", -1);
			long fileSize = intent.getLongExtra("download_file_size", 0);
			LOG.d(DBG, TAG, "接收到下载进度的广播,进度为: " + progress + " fileSize: " + fileSize);
			if(type == DownLoadMain.STATE_DOWNLOAD.DOWNLOADING){
				if(mDownloadingAdapter == null || mDownloadingAdapter.itemIdPositionMaps.get(downloadId) == null)
					return;
				// The map holds positions from when the adapter was built; a removal shifts them
				// until reflush builds a new adapter.
				int position = mDownloadingAdapter.itemIdPositionMaps.get(downloadId);
				if (position >= mDownloadingList.size()) {
					return;
				}
				// status 1: installed, the item leaves the downloading list
				if(status == DownloadService.STATUS_DONE){
					try {
						mDownloadingList.remove(position);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(mDownloadingList.size() == 0){
						// When the last item is removed, the parent returns to tab 0 after three
						// seconds; otherwise the list is reloaded, so the rows' positions are new.
						handler.sendEmptyMessageDelayed(0, 3000);
					}else{
						reflush();
					}
					return;
				}
				DownloadStatus downloadStatus = new DownloadStatus();
				downloadStatus.progress = progress;
				downloadStatus.status = status;
				downloadStatus.fileSize = fileSize;

				// The status is stored even when no view is bound to that position.
				mDownloadingAdapter.positionStatusMap.put(position, downloadStatus);

				DownloadBaseAdapter.ViewHolder vh = mDownloadingAdapter.getViewHolder(position);
				// A row that has no holder just now keeps only the map entry.
				if(vh == null) return;
				// A negative status, e.g. -1, skips both the view update and the model update.
				if (status >= 0) {
					DownloadingItemView itemView = (DownloadingItemView)vh.view;
					itemView.updateDownloadProgressAndStatus(progress, status, fileSize);

					if(mDownloadingList != null && mDownloadingList.size() > 0){
						try {
							GameObject obj = mDownloadingList.get(position);
							if (obj != null) {
								// Keeping the model's status current lets changeState choose pause
								// or resume from the latest broadcast.
								obj.setDownloadstatus(status);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}		
			}
			
		}
	};
	
	private void downloadChange(GameObject obj){
		if (obj != null) {
			// The current status picks the command: downloading or pending sends pause, paused
			// sends resume, cancel sends cancel, and any other status sends nothing.
			int state = obj.getDownloadstatus();
			int id = obj.getId();
			LOG.d(DBG, TAG, "now download state is :" + state);
			switch (state) {
			case DownloadService.STATUS_DOWNLOADING:
			case DownloadService.STATUS_PENDING:
				Intent intent_pause = new Intent(this, DownloadService.class);
				intent_pause.setAction("download_cmd_pause_download");
				intent_pause.putExtra("track_id", id);
				// Each command reaches DownloadService as an intent action, with the game id as
				// track_id.
				startService(intent_pause);
				break;
			case DownloadService.STATUS_PAUSE:
				Intent intent_resume = new Intent(this, DownloadService.class);
				intent_resume.setAction("download_cmd_pause_resume_download");
				intent_resume.putExtra("track_id", id);
				startService(intent_resume);
				break;
			case DownloadService.STATUS_CANCEL:
				Intent intent_cancle = new Intent(this, DownloadService.class);
				intent_cancle.setAction("download_cmd_cancel_download");
				intent_cancle.putExtra("track_id", id);
				startService(intent_cancle);
				break;
			default:
				break;
			}
		}
	}


	@Override
	public void changeState(int position) {
		
		// The downloaded tab has no state to toggle, so nothing happens here.
		if (type == DownLoadMain.STATE_DOWNLOAD.DOWNLOADED) {
			
		}else if(type == DownLoadMain.STATE_DOWNLOAD.DOWNLOADING){
			if (mDownloadingList != null && mDownloadingList.size() > 0) {
				// The position comes from the adapter; only an empty or null list is guarded here.
				GameObject obj = mDownloadingList.get(position);
				if (obj != null) {
					downloadChange(obj);
				}
			}
		}
		
	}

	@Override
	public void deleteDownload(final int position) {
		
		if (type == DownLoadMain.STATE_DOWNLOAD.DOWNLOADED) {
			
		}else if(type == DownLoadMain.STATE_DOWNLOAD.DOWNLOADING){
			
			// Deleting asks for confirmation first; nothing changes until the positive button is
			// pressed.
			Resources res = getApplicationContext().getResources();
			CustomDialog.Builder buider = new CustomDialog.Builder(this);
			buider.setTitle(res.getString(R.string.delete_task_title));		
			buider.setMessage(res.getString(R.string.delete_task_msg));
			
			buider.setPositiveButton(res.getString(R.string.delete_task_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The list may have been emptied by broadcasts while the dialog was open.
					if (mDownloadingList == null || mDownloadingList.size() < 1) {
						return;
					}
					
					GameObject obj = mDownloadingList.get(position);
					if (obj != null) {
						LOG.d(DBG, TAG, "canceled obj: status" + obj.getDownloadstatus() + " name: " + obj.getName() + " position: " + position);
						// status 2 makes downloadChange cancel the download
						obj.setDownloadstatus(DownloadService.STATUS_CANCEL);
						downloadChange(obj);
						
						// The row is removed at once, then message 1 reloads the list from GameDB
						// 500 ms later.
						mDownloadingList.remove(position);
						handler.sendEmptyMessageDelayed(1, 500);
						dialog.dismiss();
					}
				}
			});
			buider.setNegativeButton(res.getString(R.string.delete_task_cancle), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			
			buider.show(0);
		}
		
	}
	
	
}
