/*
 * Shows the hot-games category as a paged 3x3 grid and handles paging, the page indicator and
 * remote-control focus. On each resume, dataInit looks up the hot category and its game list under
 * a shared lock, then initGridView builds one HotGamesView per page of nine and wires this class
 * as the pager listener. The current page lives in static nowPosition, which onPageSelected, the
 * arrow buttons and dispatchKeyEvent all read or write. If the lock cannot be taken, a retry
 * button runs a ten-step countdown before it can be pressed again.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.adapter.MyPagerAdapter;
import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.model.GameTypeModel;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.InitFocusBallUtil;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.view.HotGamesView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GamesCenterActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

	private static final boolean DBG = true;

	private String TAG = "GameCenterActivity";

	/**
	 * Last selected grid cell and its index, used to move the selection marker and to work out row
	 * and column for key handling; -1 and null mean nothing is selected.
	 */
	private View oldView = null;
	private int oldPosition = -1;
	private int mypagerSize = 0;

	private Context mContext;
	private LayoutInflater mInflater;

	private LinearLayout ball_page;

	private ViewPager mypager;

	/**
	 * Static, so the page index survives across instances until onDestroy sets it back to 0.
	 */
	public static int nowPosition;
	private static int lastPosition;

	/**
	 * Nine games per page, laid out as three rows of three.
	 */
	private static final int EVERY_PAGESIZE = 9;

	private List<View> mListViews;

	// 迪士尼专区游戏列表
	private static List<GameListBeanAll> categoryList = null;

	/**
	 * Number of pages, rounded up: for 20 games, 20 / 9 = 2 with remainder 2, so 3 pages.
	 */
	private static int gameTypePageSize = 0;

	private ImageButton bt_left, bt_right;

	private Button reflush;

	/**
	 * Countdown start value; one tick per second, so the retry button stays disabled for about ten
	 * seconds.
	 */
	private static final int TIMES = 10;

	// 首页是否第一页
	private boolean hasFirstPage = false;

	private static int timeCount = TIMES;

	/**
	 * Each message carries the seconds left in what: it shows that number in the button text,
	 * decrements timeCount and posts the next value a second later, so 10, 9, ... 1, then 0
	 * restores the label and enables the button.
	 */
	Handler flushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				reflush.setText(mContext.getResources().getString(R.string.reflush_time).replace("*", msg.what + ""));
				timeCount--;
				flushHandler.sendEmptyMessageDelayed(timeCount, 1000);
			} else {
				reflush.setText(mContext.getResources().getString(R.string.reflush));
				reflush.setEnabled(true);
			}
		}
	};

	// 重置子游戏列表页码并切换视图
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Resets the child list's page before the parent switches to the game-list view, so
			// that list opens on its first page.
			GamesChildCenterActivity.NOWPAGE = 0;
			mMainActivity.controlVisibleView(MainActivity.STATE_GAME_CENTER_GAMELIST);
		}
	};

	private MainActivity mMainActivity;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_center);

		mContext = getApplicationContext();
		init();

		// The parent activity is cast to MainActivity, so this screen only works when hosted
		// inside it.
		mMainActivity = (MainActivity) this.getParent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LOG.e(DBG, TAG, "onResume - > oldPosition: " + oldPosition);
		// Clears the remembered selection because the grid views are rebuilt below and the old
		// cell view no longer belongs to them.
		oldView = null;
		oldPosition = -1;
		dataInit();
		initGridView();
		
		if (mypager != null) {
			LOG.e(DBG, TAG, "onResume nowPosition : " + nowPosition);
			mypager.setCurrentItem(nowPosition, true);
		}
	}

	@Override
	protected void onStop() {
		LOG.e(DBG, TAG, "gamecenterActivity onstop");
		super.onStop();
	}

	private void init() {
		bt_left = (ImageButton) findViewById(R.id.flipleft);
		bt_right = (ImageButton) findViewById(R.id.flipright);

		reflush = (Button) findViewById(R.id.flush_button);
		reflush.setVisibility(View.GONE);
		// 点击重试刷新按钮，加载游戏列表数据
		reflush.setOnClickListener(this);

		bt_left.setOnClickListener(this);
		bt_right.setOnClickListener(this);

		ball_page = (LinearLayout) findViewById(R.id.layout_gamecenter_ball);
	}

	private void dataInit() {

		categoryList = null;
		boolean locked = false;
		try {
			// Waits at most one second for the category lock; a timeout or an interrupt leaves
			// locked false and takes the retry path in finally.
			locked = Common.GAMETYPELOCKS.tryLock(1, TimeUnit.SECONDS);
			if (locked) {
				CategoryBean entity = GameTypeModel.getGameTypeByName(mContext, HotGamesView.HOTLISTNAME);
				if (entity != null) {
					LOG.d(DBG, TAG, "find HOT Games ->迪士尼专区 Id=" + entity.getCategoryid());
					categoryList = GameListModel.getGameListByType(mContext, entity.getCategoryid());
				} else {
					LOG.e(DBG, TAG, "Cant`t find HOT Games ->迪士尼专区");
					// Returning here still runs finally, but it skips the page count, so
					// gameTypePageSize keeps its value from the last load.
					return;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			if (!locked) {
				Toast.makeText(mContext, R.string.uitimeout, Toast.LENGTH_LONG).show();
				reflush.setVisibility(View.VISIBLE);
				startReflush();
			}else {
				// Unlocks only when tryLock succeeded, since unlocking a lock that is not held
				// would throw.
				Common.GAMETYPELOCKS.unlock();
				reflush.setVisibility(View.GONE);
			}
		}


		if (categoryList == null || (categoryList != null && categoryList.size() < 1)) {

			gameTypePageSize = 0;

			LOG.d(DBG, TAG, "categoryList IS NULL");

		} else {
			reflush.setVisibility(View.GONE);

			int size = categoryList.size();

			if (size % EVERY_PAGESIZE == 0) {
				gameTypePageSize = size / EVERY_PAGESIZE;
			} else {
				gameTypePageSize = size / EVERY_PAGESIZE + 1;
			}

			LOG.d(DBG, TAG, "categoryList IS " + gameTypePageSize + "size=" + size);
		}
	}

	private void initGridView() {

		mypager = (ViewPager) findViewById(R.id.gamecenter_body);
		mListViews = new ArrayList<View>();

		for (int i = 0; i < gameTypePageSize; i++) {
			// Page numbers passed to each view are 1-based.
			HotGamesView hotView = new HotGamesView(GamesCenterActivity.this, i + 1, EVERY_PAGESIZE);
			mListViews.add(hotView);
		}

		hasFirstPage = false;

		mypager.setAdapter(new MyPagerAdapter(mListViews));

		if (mListViews != null && mListViews.size() > 0) {
			mypagerSize = mListViews.size();
		}

		mypager.setOnPageChangeListener(GamesCenterActivity.this);

		ball_page.removeAllViews();

		// The indicator starts on dot 0 to match the freshly set adapter.
		ball_page.addView(InitFocusBallUtil.initFocusBall(mContext, gameTypePageSize, 0));

		// One page hides both arrows; several pages start on the first, so only the right arrow
		// shows; zero pages leaves them unchanged.
		if (gameTypePageSize == 1) {
			bt_left.setVisibility(View.GONE);
			bt_right.setVisibility(View.GONE);
		} else {
			if (gameTypePageSize > 1) {
				bt_left.setVisibility(View.GONE);
				bt_right.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		nowPosition = position;

		LOG.d(DBG, TAG, "现在是第 " + position + " 页");
		LOG.d(DBG, TAG, "上一次：第 " + lastPosition + " 页");

		ball_page.removeAllViews();

		// hasFirstPage is reset to false in initGridView, so the dot count here is
		// gameTypePageSize.
		ball_page.addView(InitFocusBallUtil.initFocusBall(mContext,
				hasFirstPage ? gameTypePageSize + 1 : gameTypePageSize, position));

		// The first page hides the left arrow and the last page hides the right one, so each arrow
		// only shows where paging is possible.
		if (nowPosition == 0) {
			bt_left.setVisibility(View.GONE);
			bt_right.setVisibility(View.VISIBLE);
		} else if (nowPosition == (hasFirstPage ? gameTypePageSize : (gameTypePageSize - 1))) {
			bt_left.setVisibility(View.VISIBLE);
			bt_right.setVisibility(View.GONE);
		} else {
			bt_left.setVisibility(View.VISIBLE);
			bt_right.setVisibility(View.VISIBLE);
		}
	}

	private void startBrowsers(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flush_button:
			// Reloads and rebuilds, then runs onResume, which clears the selection and reloads
			// again before returning to nowPosition.
			dataInit();
			initGridView();
			onResume();
			break;
		case R.id.flipleft:
			// Clamped at 0 so the left arrow cannot go before the first page.
			nowPosition--;
			if (nowPosition <= 0) {
				nowPosition = 0;
			}

			mypager.setCurrentItem(nowPosition, true);

			break;
		case R.id.flipright:
			LOG.e(DBG, TAG, "onClick nowPosition=" + nowPosition);
			nowPosition++;
			// Caps the index at gameTypePageSize before asking the pager to move.
			if (nowPosition >= gameTypePageSize) {
				nowPosition = gameTypePageSize;
			}

			mypager.setCurrentItem(nowPosition, true);

			break;
		}
	}

	private void startReflush() {
		// 重新倒计时前去掉上一次还在进行的倒计时, 只留一条
		flushHandler.removeCallbacksAndMessages(null);
		timeCount = TIMES;
		reflush.setEnabled(false);
		flushHandler.sendEmptyMessage(timeCount);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		LOG.e(DBG, TAG, "onItemSelected");
		// A null view, as sent from dispatchKeyEvent, only hides the old marker and keeps
		// oldPosition and oldView.
		if (oldView != null) {
			oldView.findViewById(R.id.game_selected).setVisibility(View.INVISIBLE);
		}
		if (view != null) {
			view.findViewById(R.id.game_selected).setVisibility(View.VISIBLE);
			LOG.e(DBG, TAG, "oldPosition: " + oldPosition);
			LOG.e(DBG, TAG, "position: " + position);
			oldPosition = position;
			oldView = view;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		LOG.e(DBG, TAG, "onNothingSelected");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			LOG.e(DBG, TAG, "dispatchKeyEvent: " + event.toString() + "oldPosition=" + oldPosition);
			int pageIndex = oldPosition / EVERY_PAGESIZE;
			if (oldView == null) {
				int keyCode = event.getKeyCode();
			}
			LOG.d(DBG, TAG, "nowPosition: " + nowPosition);
			if (oldPosition != -1 && oldView != null) {
				// Row within the page and a column value derived from the selected index: for
				// oldPosition 13, 13 % 9 = 4 gives row 4 / 3 = 1 and column 4 % 3 + 13 / 9 = 1 + 1
				// = 2.
				int lineNumber = (oldPosition % EVERY_PAGESIZE) / 3;
				int colNumber = oldPosition % EVERY_PAGESIZE % 3 + oldPosition / EVERY_PAGESIZE;
				LOG.e(DBG, TAG, "lineNumber: " + lineNumber);
				// 最后一页首行按上键或末行按下键时拦截按键
				if ((event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && lineNumber == 0 && nowPosition == (mypagerSize > 0 ? mypagerSize - 1 : 0))
						|| (event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && lineNumber == 2 && nowPosition == (mypagerSize > 0 ? mypagerSize - 1 : 0))) {
					// Consumes up on the top row or down on the bottom row of the last page, so
					// the key never reaches the default focus search.
					return true;
				} else {
					// 单页时首列按左键，焦点交回主界面
					if (mypagerSize <= 1 && event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && colNumber == 0) {
						// Sets the shared flag, clears the selection and lets the key fall through
						// to super, which moves focus out of the grid.
						Common.gameCenterToMainActivity = true;
						onItemSelected(null, null, 0, 0);
						oldPosition = -1;
						oldView = null;
					}
				}
			}
		} catch (Exception e) {
			// Exceptions while handling the key are only printed, and the event is still passed on
			// below.
			e.printStackTrace();
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		LOG.e(DBG, TAG, "gamecenterActivity onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LOG.e(DBG, TAG, "gamecenterActivity onDestroy");
		// Resets the static page index so the next instance starts on the first page.
		nowPosition = 0;
		super.onDestroy();
	}

}
