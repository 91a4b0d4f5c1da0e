/*
 * Lists the games of the category held in Common.NOW_CLICK_CATEGORYBEAN in a ViewPager, nine to a
 * page, with a row of focus balls under it that marks the current page. Each onResume reloads the
 * list while holding the category's shared lock, rebuilds every page as its own GridView over a
 * GameListImageAdapter, and returns to the page kept in the static NOWPAGE. Page changes update
 * NOWPAGE and redraw the balls. A click on a cell opens GameDetailsActivity with that game as the
 * "gamebean" extra.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.adapter.GameListImageAdapter;
import cn.dorvevia.station.game.adapter.MyPagerAdapter;
import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.InitFocusBallUtil;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 分类游戏列表：显示Common.NOW_CLICK_CATEGORYBEAN分类下的游戏，每页九个
 */
public class GamesChildCenterActivity extends Activity implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {

	private static final boolean DBG = true;
	private static final String TAG = "GamesChildCenterActivity";
	private static final int EVERY_PAGESIZE = 9;

	/* 当前页码，切换分类时由GamesCenterActivity置0 */
	public static int NOWPAGE = 0;

	private Context mContext;
	private ViewPager mypager;
	private LinearLayout ball_page;
	private TextView title;
	/**
	 * The whole category list, shared by every page; each page's adapter reads a window of it, and
	 * the item ids they report are indexes into it.
	 */
	private List<GameListBeanAll> gameList;
	/**
	 * The ceiling of games over nine; it is zero when no category is set, the lock wait times out
	 * or the list is empty.
	 */
	private int pageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_center_child);
		mContext = getApplicationContext();
		title = (TextView) findViewById(R.id.gamecenter_child_title);
		mypager = (ViewPager) findViewById(R.id.gamecenter_child_body);
		ball_page = (LinearLayout) findViewById(R.id.layout_gamecenter_child_ball);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < pageCount; i++) {
			View v = getLayoutInflater().inflate(R.layout.main_body, null);
			GridView grid = (GridView) v.findViewById(R.id.myGrid);
			grid.setSelector(new ColorDrawable(0));
			grid.setOnItemClickListener(this);
			// Every page gets the same full list and its own index i, so page 2 shows entries 18
			// to 26; false keeps the installed mark hidden here.
			grid.setAdapter(new GameListImageAdapter(mContext, gameList, EVERY_PAGESIZE, i, false));
			pages.add(v);
		}
		mypager.setAdapter(new MyPagerAdapter(pages));
		mypager.setOnPageChangeListener(this);
		// Clamps a stale page number, for example one kept from a category with more pages; with
		// zero pages it becomes 0.
		if (NOWPAGE >= pageCount) {
			NOWPAGE = 0;
		}
		mypager.setCurrentItem(NOWPAGE, false);
		// Called directly so NOWPAGE is set and the balls are drawn on every resume, whether or
		// not the pager reports a page change.
		onPageSelected(NOWPAGE);
	}

	/**
	 * 读取分类下的游戏；该分类正被后台更新（锁被占用）时提示超时
	 */
	private void initData() {
		gameList = null;
		CategoryBean category = Common.NOW_CLICK_CATEGORYBEAN;
		if (category != null) {
			title.setText(category.getCategoryname());
			// Locks are shared through Common.GAMELISTLOCKS and picked by category id modulo their
			// count, so with N locks, ids c and c+N share one lock.
			ReentrantLock lock = Common.GAMELISTLOCKS[category.getCategoryid() % Common.GAMELISTLOCKS.length];
			boolean locked = false;
			try {
				// Waits at most one second on the UI thread. On a timeout a toast is shown and
				// gameList stays null, which gives zero pages.
				locked = lock.tryLock(1, TimeUnit.SECONDS);
				if (locked) {
					gameList = GameListModel.getGameListByType(mContext, category.getCategoryid());
				} else {
					Toast.makeText(mContext, R.string.uitimeout, Toast.LENGTH_LONG).show();
				}
			} catch (InterruptedException e) {
				// On interrupt the list also stays null and the screen is built with no pages.
				e.printStackTrace();
			} finally {
				// Unlocks only when the lock was acquired, since unlocking a ReentrantLock the
				// thread does not hold throws IllegalMonitorStateException.
				if (locked) {
					lock.unlock();
				}
			}
		}
		int size = gameList == null ? 0 : gameList.size();
		// Rounds up: 19 games give (19 + 8) / 9 = 3 pages, 18 give 2, and 0 give 0.
		pageCount = (size + EVERY_PAGESIZE - 1) / EVERY_PAGESIZE;
		LOG.d(DBG, TAG, "games: " + size + " pages: " + pageCount);
	}

	@Override
	public void onPageSelected(int position) {
		// Kept in the static field so that the next resume, including a later visit to this
		// screen, reopens the same page.
		NOWPAGE = position;
		ball_page.removeAllViews();
		ball_page.addView(InitFocusBallUtil.initFocusBall(mContext, pageCount, position));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GameDetailsActivity.class);
		Bundle bundle = new Bundle();
		// The grid reports the absolute list index as its id (page times nine plus position), so
		// id, not position, finds the game across pages.
		bundle.putSerializable("gamebean", gameList.get((int) id));
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
