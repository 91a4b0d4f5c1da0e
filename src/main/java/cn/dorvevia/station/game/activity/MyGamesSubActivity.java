/*
 * Shows one of three game lists, picked by a type whose ordinal comes from the Intent, as pages of
 * six games in a ViewPager of grids, with arrow buttons, a dot strip and a tap that opens a
 * details screen. onCreate looks up and wires the views once. Each onResume, and each press of the
 * refresh button, reloads the list, recomputes the page count and rebuilds the pages. Image
 * adapters are bound only on the shown page and its neighbours, and onPageSelected moves that
 * window. Two of the lists are read under a shared lock; if it cannot be had within a second, a
 * countdown handler keeps the refresh button disabled for a few seconds.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.adapter.GameListImageAdapter;
import cn.dorvevia.station.game.adapter.MyPagerAdapter;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.InitFocusBallUtil;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A screen that displays one kind of the user's games, page by page,
 * in a ViewPager.
 */
public class MyGamesSubActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Passed as the first argument of every LOG.d call here.
	 */
	private static final boolean DBG = true;

	/* 游戏列表类型 */
	private MyGameMainActivity.MYGAME_TYPE mygame_type = MyGameMainActivity.MYGAME_TYPE.MYGAME_TYPE_RECENT;

	/**
	 * Static and set to the application context in onCreate, so every instance shares it; it is
	 * used for the adapters, toasts and string lookups.
	 */
	private static Context mContext = null;

	/* 布局管理器 */
	private LayoutInflater mInflater;

	/* 每页显示的游戏数量 */
	private static final int EVERY_PAGESIZE = 6;

	/* 游戏页数 */
	private int pageCount;

	/* 获取排序后的游戏列表 */
	private List<GameListBeanAll> gameList = null;

	/**
	 * Starting value of both refresh countdowns; one tick is about one second.
	 */
	private static final int TIMES = 10;

	/**
	 * Static, so the counters are shared by every instance of this screen; each handler counts
	 * only its own one down.
	 */
	private static int timeCount_own = TIMES;
	private static int timeCount_all = TIMES;

	private String TAG = "ZQ_17StationGame_MyGamesSubActivity";

	/* 翻页标签 */
	private LinearLayout ball_page;
	/* 左右翻页按钮 */
	private ImageButton bt_left, bt_right;

	/**
	 * The refresh button, which also shows the countdown text while it is disabled.
	 */
	private Button reflush;

	/**
	 * Shown by changeImageView when Common.USERBEAN is null.
	 */
	private ImageView warning;

	/* viewpager */
	private ViewPager mypager = null;
	/* viewpager 页面视图 */
	private List<View> mListViews;

	/**
	 * One grid per page, indexed by page number; a null adapter means that page's images are not
	 * loaded.
	 */
	private GridView[] grid;

	/**
	 * Inflated page roots, parallel to grid and handed to the pager.
	 */
	private View[] view;

	/**
	 * Page selected before the latest onPageSelected call, used to tell a one-page step from a
	 * jump.
	 */
	private int lastPosition;

	/**
	 * Current page, read by the flip buttons and by onItemClick to turn a grid cell into a list
	 * index.
	 */
	private int nowPosition;

	/**
	 * Activity生命周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygame_child);

		// 应用全局Context
		mContext = getApplicationContext();

		// 获取Intent中的内容信息
		Bundle bundle = getIntent().getExtras();
		// Bundle中内容若为空则采用默认游戏列表类型。
		if (bundle != null)
			mygame_type = MyGameMainActivity.MYGAME_TYPE.values()[bundle
					.getInt("mygame_type")];
		// Must run before onResume, which uses the views looked up here.
		init();
	}

	/**
	 * Activity生命周期方法
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * initData must run before initView, because initView sizes its arrays from pageCount and
	 * passes gameList to each adapter.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Stops a running countdown before the reload, which may start it again.
		flushHandler_own.removeMessages(0);
		flushHandler_all.removeMessages(0);
		changeImageView();
		initData();
		initView();
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>onResume<<<<<<<<<<<<<");
	}

	
	/**
	 * 函数功能说明 : 根据登录状态切换提示图片与刷新按钮
	 */
	private void changeImageView() {
		if (Common.USERBEAN == null) {
			warning.setVisibility(View.VISIBLE);
			reflush.setVisibility(View.GONE);
		} else {
			warning.setVisibility(View.GONE);
			reflush.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 函数功能说明 :
	 * <p/>
	 * 静态页面基本信息初始化，控件参数加载与事件绑定
	 * 例如：游戏翻页的ball点、左右翻页标签、viewpaget、grid等等；
	 * 绑定所有的单击事件
	 */
	private void init() {
		// 游戏分页ViewPager
		mypager = (ViewPager) findViewById(R.id.mygame_child_pager);
		// 布局加载器
		mInflater = getLayoutInflater();
		// 左侧翻页按钮
		bt_left = (ImageButton) findViewById(R.id.flipleft);
		// 右侧翻页按钮
		bt_right = (ImageButton) findViewById(R.id.flipright);
		// 游戏刷新按钮
		reflush = (Button) findViewById(R.id.flush_button);
		// Stays hidden until initData decides whether a refresh is needed.
		reflush.setVisibility(View.GONE);
		// 绑定该按钮所有的单击事件
		reflush.setOnClickListener(this);
		// 给左按钮绑定单击事件
		bt_left.setOnClickListener(this);
		// 给右按钮绑定单击事件
		bt_right.setOnClickListener(this);
		// 游戏翻页TAG
		ball_page = (LinearLayout) findViewById(R.id.layout_gamecenter_child_ball);
		warning = (ImageView) findViewById(R.id.tv);
	}

	/**
	 * 函数功能说明 :
	 * 
	 * 按游戏列表类型加载游戏列表，并计算页数、设置翻页按钮与翻页标签
	 */
	private void initData() {

		// Cleared first so that a missed lock, an interruption or a missing login leaves no list
		// and yields zero pages.
		gameList = null;
		switch (mygame_type) {
		// The recent list needs neither a login nor the lock, so the warning and the refresh
		// button are both hidden.
		case MYGAME_TYPE_RECENT:
			reflush.setVisibility(View.GONE);
			warning.setVisibility(View.GONE);
			gameList = GameListModel.getRecentGameList(mContext);
			break;
		case MYGAME_TYPE_MYOWN:
			changeImageView();
			// Without a login gameList stays null, so the screen shows no pages, only the warning
			// image.
			if (Common.USERBEAN != null) {
				boolean hasLock = false;
				try {
					// 尝试获得锁并等待
					hasLock = Common.MYOWNLOCKS.tryLock(1, TimeUnit.SECONDS);
					if (hasLock) {
						// 获得锁之后的代码块程序
						gameList = GameListModel.getBuyGameList(mContext);
					}
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				} finally {
					// 释放锁
					if (hasLock) {
						reflush.setVisibility(View.GONE);
						Common.MYOWNLOCKS.unlock();
					} else {
						Toast.makeText(mContext, R.string.uitimeout,
								Toast.LENGTH_LONG).show();
						reflush.setVisibility(View.VISIBLE);
						startReflush(POSITION.POSITION_OWN);
					}
				}

			}
			break;
		case MYGAME_TYPE_ALL:
			warning.setVisibility(View.GONE);
			// The same lock as the other lock-guarded list, but no login check, so this list loads
			// for anyone.
			boolean hasLock = false;
			try {
				// 尝试获得锁并等待
				hasLock = Common.MYOWNLOCKS.tryLock(1, TimeUnit.SECONDS);
				if (hasLock) {
					// 获得锁之后的代码块程序
					gameList = GameListModel.getMyAllGame(mContext);
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			} finally {
				// 释放锁
				if (hasLock) {
					reflush.setVisibility(View.GONE);
					Common.MYOWNLOCKS.unlock();
				} else {
					Toast.makeText(mContext, R.string.uitimeout,
							Toast.LENGTH_LONG).show();
					reflush.setVisibility(View.VISIBLE);
					startReflush(POSITION.POSITION_ALL);
				}
			}
			break;
		default:
			gameList = null;
			break;
		}
		if ((null != gameList) && (gameList.size() >= 1)) {
			reflush.setVisibility(View.GONE);
			int size = gameList.size();
			// Ceiling division: 12 games give 2 pages, and 13 give 12/6 + 1 = 3 pages.
			if ((size % EVERY_PAGESIZE) == 0) {
				pageCount = size / EVERY_PAGESIZE;
			} else {
				pageCount = size / EVERY_PAGESIZE + 1;
			}

			// With a single page the arrows would have nowhere to go, so they are hidden.
			if (pageCount == 1) {
				bt_left.setVisibility(View.GONE);
				bt_right.setVisibility(View.GONE);
			} else {
				bt_left.setVisibility(View.VISIBLE);
				bt_right.setVisibility(View.VISIBLE);
			}

			LOG.d(DBG, TAG, "MY BUY LIST IS " + size);
		} else {
			// With zero pages initView builds empty arrays and the pager shows nothing.
			pageCount = 0;
			bt_left.setVisibility(View.GONE);
			bt_right.setVisibility(View.GONE);
			LOG.d(DBG, TAG, "MY BUY LIST IS NULL ");
		}

		// 放入一个翻页标签的视图
		ball_page.removeAllViews();
		// Dot strip for pageCount pages with page 0 marked, matching the pager's reset to the
		// first page.
		ball_page.addView(InitFocusBallUtil.initFocusBall(mContext,
				pageCount, 0));

	}

	/**
	 * 函数功能说明 :
	 * 
	 * 为每页创建grid，只给第一页和第二页开启适配器，
	 * 其余页在滑动至相邻页时动态给grid开启图片适配器
	 */
	private void initView() {

		// Old pages are dropped on every reload; the arrays always have exactly pageCount slots.
		view = null;
		grid = null;
		view = new View[pageCount];
		grid = new GridView[pageCount];

		for (int i = 0; i < pageCount; i++) {
			view[i] = mInflater.inflate(R.layout.main_body, null);
			grid[i] = (GridView) view[i].findViewById(R.id.myGrid);
			// A ColorDrawable of 0 is fully transparent, so a selected cell shows no highlight.
			grid[i].setSelector(new ColorDrawable(0));
			grid[i].setOnItemClickListener(this);
		}

		// Only pages 0 and 1 get adapters up front; the rest are bound in onPageSelected as the
		// user nears them.
		if (pageCount == 1) {
			grid[0].setAdapter(new GameListImageAdapter(mContext, gameList,
					EVERY_PAGESIZE, 0, true));
		} else if (pageCount > 1) {
			grid[0].setAdapter(new GameListImageAdapter(mContext, gameList,
					EVERY_PAGESIZE, 0, true));
			LOG.d(DBG, TAG,
					"--------------------------------------------------");
			grid[1].setAdapter(new GameListImageAdapter(mContext, gameList,
					EVERY_PAGESIZE, 1, true));
		}

		mListViews = new ArrayList<View>();

		for (int i = 0; i < pageCount; i++) {
			mListViews.add(view[i]);
		}

		MyPagerAdapter adapter = new MyPagerAdapter(mListViews);
		mypager.setAdapter(adapter);
		// setAdapter shows page 0 again without onPageSelected, so the page indexes start over too.
		nowPosition = lastPosition = 0;
		// Registered after the reset so the listener starts from page 0.
		mypager.setOnPageChangeListener(this);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		nowPosition = position;
		LOG.d(DBG, TAG, "现在是第 " + position + " 页");
		LOG.d(DBG, TAG, "上一次：第 " + lastPosition + " 页");

		// The dot strip is rebuilt with the new page marked.
		ball_page.removeAllViews();
		ball_page.addView(InitFocusBallUtil.initFocusBall(mContext,
				pageCount, position));

		// 相邻翻页时只加载下一张相邻页，并释放远离当前页的适配器
		if ((Math.abs(position) - lastPosition) == 1) {
			// The enclosing test holds only when the page index rose by exactly one. Example: from
			// 2 to 3, grid 4 is bound if it exists and grid 1 loses its adapter, which keeps pages
			// 2 to 4 loaded.
			if (position > lastPosition) {
				if (position + 1 < grid.length) {
					grid[position + 1].setAdapter(new GameListImageAdapter(
							mContext, gameList, EVERY_PAGESIZE, position + 1, true));
				}
				LOG.d(DBG, TAG, "position:" + position + " Thread ID:"
						+ Thread.currentThread().getId());
				// Below page 2 there is no page two steps back, so nothing is released.
				if (position > 1) {
					grid[position - 2].setAdapter(null);
				}
			} else {
				if (position - 1 >= 0) {
					grid[position - 1].setAdapter(new GameListImageAdapter(
							mContext, gameList, EVERY_PAGESIZE, position - 1, true));
				}
				if (position + 2 < grid.length) {
					grid[position + 2].setAdapter(null);
				}
			}
		} else {
			// Any other change, such as a step back or a jump, binds the current page and both
			// neighbours where they lack an adapter, leaving existing adapters in place.
			if (grid[position].getAdapter() == null) {
				grid[position].setAdapter(new GameListImageAdapter(mContext,
						gameList, EVERY_PAGESIZE, position, true));
			}
			if (position > 0) {
				if (grid[position - 1].getAdapter() == null) {
					grid[position - 1].setAdapter(new GameListImageAdapter(
							mContext, gameList, EVERY_PAGESIZE, position - 1, true));
				}
			}
			if (position + 1 < pageCount) {
				if (grid[position + 1].getAdapter() == null) {
					grid[position + 1].setAdapter(new GameListImageAdapter(
							mContext, gameList, EVERY_PAGESIZE, position + 1, true));
				}
			}
		}
		// Saved last so the next call compares against this page.
		lastPosition = position;

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flush_button:
			// Calling onResume cancels both countdowns and reloads the list and pages.
			onResume();
			break;
		case R.id.flipleft:
			// nowPosition changes only here and in onPageSelected, so it follows both swipes and
			// button presses.
			nowPosition--;
			// The flip buttons clamp the page to 0..pageCount-1 and jump without animation.
			// The selection callback then binds the needed adapters.
			if (nowPosition <= 0) {
				nowPosition = 0;
			}
			mypager.setCurrentItem(nowPosition, false);
			break;
		case R.id.flipright:
			nowPosition++;
			if (nowPosition >= pageCount) {
				nowPosition = pageCount - 1;
			}
			mypager.setCurrentItem(nowPosition, false);
			break;
		default:
			break;
		}
	}

	/**
	 * implementation GridView: opens the details of the clicked game
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (null != gameList && gameList.size() > 0) {
			// The pager index times six plus the cell index gives the list index: on page 2, cell
			// 3 is game 15.
			GameListBeanAll game = gameList.get(nowPosition * EVERY_PAGESIZE
					+ position);
			if (game != null) {

				Intent intent = new Intent(MyGamesSubActivity.this,
						GameDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The details screen reads the game from the extras under the key "gamebean".
				bundle.putSerializable("gamebean", game);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_down_in
						, R.anim.slide_down_out);
				
				
					
				LOG.d(DBG, TAG,
						"本游戏是否被安装："
								+ gameList
										.get(nowPosition * EVERY_PAGESIZE
												+ position).isInstalled());
			} else {
				Toast.makeText(mContext, R.string.shop_off,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Selects which of the two countdown counters and handlers startReflush uses.
	 */
	enum POSITION {
		POSITION_OWN, POSITION_ALL;
	}

	/**
	 * Disables refresh and starts a countdown; the handler enables the button again when the
	 * counter reaches 0.
	 */
	private void startReflush(POSITION pos) {
		reflush.setEnabled(false);
		switch (pos) {
		case POSITION_OWN:
			timeCount_own = TIMES;
			// The first tick runs at once, so the button shows 9 right away, then 8 to 1 one
			// second apart, and is enabled again about nine seconds after the start.
			flushHandler_own.sendEmptyMessage(0);
			break;
		case POSITION_ALL:
			timeCount_all = TIMES;
			flushHandler_all.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built this activity, which
	 * may touch the views.
	 */
	Handler flushHandler_own = new Handler() {
		@Override
		public void handleMessage(Message msg) {// handle message
			super.handleMessage(msg);
			timeCount_own--; // 减1
			// The button shows the reflush_time string with its "*" replaced by the seconds left.
			if (timeCount_own > 0) {// 判断剩余时间
				reflush.setText((mContext.getResources()
						.getString(R.string.reflush_time)).replace("*",
						timeCount_own + ""));
				flushHandler_own.sendEmptyMessageDelayed(0, 1000);
			} else {
				reflush.setText(mContext.getResources().getString(
						R.string.reflush));
				reflush.setEnabled(true);
			}
		}

	};
	/**
	 * Same as flushHandler_own, but drives timeCount_all for the other lock-guarded list.
	 */
	Handler flushHandler_all = new Handler() {
		@Override
		public void handleMessage(Message msg) {// handle message
			super.handleMessage(msg);
			timeCount_all--; // 减1
			if (timeCount_all > 0) {// 判断剩余时间
				reflush.setText((mContext.getResources()
						.getString(R.string.reflush_time)).replace("*",
						timeCount_all + ""));
				flushHandler_all.sendEmptyMessageDelayed(0, 1000);
			} else {
				reflush.setText(mContext.getResources().getString(
						R.string.reflush));
				reflush.setEnabled(true);
			}
		}

	};

}
