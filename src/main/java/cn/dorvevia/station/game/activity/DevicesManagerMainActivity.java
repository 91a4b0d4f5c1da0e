/*
 * Hosts the device-manager screens as four tabs in an AnimationTabHost: connect, device list,
 * select and Bluetooth select. They are added in that order, so their indices match
 * STATE_CONNECTPAGE through STATE_BTSELECT. Child tabs switch screens through the public
 * setCurrentTab, which also records the index in now_selected, and each resume returns to the list
 * tab. The operate-guide button opens a URL taken from resources in a browser and shows a toast if
 * that fails.
 */
package cn.dorvevia.station.game.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.LOG;

public class DevicesManagerMainActivity extends TabActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private static final String TAG = "DevicesManagerMainActivity";
	private static final boolean DBG = true ;
	
	private final String CONNECTPAGE      = "connectpage" ;
	private final String LISTPAGE         = "listpage" ;
	private final String SELECT           = "selectpage" ;
	private final String BTSELECT           = "btselectpage" ;
	
	
	/**
	 * Tab indices that follow the order of the addTab calls in initTab, so reordering one requires
	 * reordering the other.
	 */
	public final int STATE_CONNECTPAGE = 0 ;
	public final int STATE_LISTPAGE    = 1 ;
	public final int STATE_SELECT      = 2 ;
	public final int STATE_BTSELECT      = 3 ;

	
	/**
	 * Stays -1 until setCurrentTab first succeeds.
	 */
	public int now_selected = -1 ;
	
	/**
	 * 记录遥控键按下时焦点位于哪个 button  
	 */
	private int now_focused_button = 0 ;
	
	/** 操作指引 */
	private int operateGuide_button = 1 ;
	
	/** 操作指引 */
	private ImageButton operateGuide ;
	
	/**
	 * Static reference to this activity, set in onCreate and used for string lookups and the
	 * toast.
	 */
	public static Context mContext=null;

	private AnimationTabHost mTabHost;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicesmanager_main);

		mContext=this;
		
		this.initViews();
		// initViews must run first because it obtains mTabHost, which initTab fills.
		this.initTab();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after initTab in onCreate, so all four tabs exist and the list tab can be selected.
		this.setCurrentTab(STATE_LISTPAGE);
	}
	
	/**
	 * 初始化数据 
	 */
	private void initViews () {

		this.operateGuide = (ImageButton) findViewById(R.id.equipment_operate) ;
		this.operateGuide.setOnClickListener(this) ;
		this.operateGuide.setOnFocusChangeListener(this) ;
		
		mTabHost = (AnimationTabHost) getTabHost();
		mTabHost.setAnimationOritation(0);
		mTabHost.setOpenAnimation(true);
		// Loads four slide animations from resources and hands them to the tab host for tab
		// transitions.
		mTabHost.setTabVerticalAnimation(
				AnimationUtils.loadAnimation(this, R.anim.slide_right_in), AnimationUtils.loadAnimation(this, R.anim.slide_right_out),
				AnimationUtils.loadAnimation(this, R.anim.slide_left_in), AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
	}
	
	/** 作为activity外部用于设置当前tab的函数
	 * 
	 */
	public void setCurrentTab ( int index ) {
		// An index at or above the tab count is ignored, leaving the current tab and now_selected
		// unchanged; for example, index 4 with four tabs does nothing.
		int currentCount = mTabHost.getTabCount() ;
		if ( index < currentCount ) {
			mTabHost.setCurrentTab(index);
			this.now_selected = index ;
		}
	}
	
	/**
	 * 设置 Tab 数据
	 */
	private void initTab(){
		mTabHost.addTab(mTabHost.newTabSpec(CONNECTPAGE)
				.setIndicator("")
				.setContent(new Intent(this,DevicesManagerConnectActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec(LISTPAGE)
				.setIndicator("")
				.setContent(new Intent(this,DevicesManagerListActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec(SELECT)
				.setIndicator("")
				.setContent(new Intent(this,DevicesSelectActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec(BTSELECT)
				.setIndicator("")
				.setContent(new Intent(this,DevicesBluetoothActivity.class)));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.equipment_operate:
			this.startBrowsers(this.mContext.getString(R.string.operateGuide)) ;
			break;

		default:
			break;
		}
	}
	
	/** 访问连接 */
	private void startBrowsers(String url) { 
		try { 
			// startActivity throws ActivityNotFoundException when nothing can handle the intent;
			// any exception here is caught and reported with the connectError toast.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); 
		} catch(Exception e) { 
			e.printStackTrace(); 
			Toast.makeText(this.mContext, R.string.connectError, Toast.LENGTH_LONG).show(); ; 
		} 
	} 
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.
	 * View, boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is recorded; losing focus leaves the previous value.
		switch (v.getId()) {
		case R.id.equipment_operate:
			if ( hasFocus ) {
				this.now_focused_button = this.operateGuide_button ;
				LOG.d(DBG, TAG, "operate is focused") ;
			}
			break;

		default:
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// down
		if ( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ) {
			// These calls discard their results, so every key reaches super.dispatchKeyEvent
			// unchanged.
			event.getAction() ;
		}
		
		// up
		if ( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ) {
			event.getAction() ;
		}
		
		return super.dispatchKeyEvent(event);
	}

}
