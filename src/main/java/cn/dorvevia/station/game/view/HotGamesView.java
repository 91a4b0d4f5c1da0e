/*
 * Shows up to nine games of one fixed category as a 3x3 grid for D-pad navigation. The constructor
 * inflates the grid layout, loads the category's games (optionally one page of them) and attaches
 * an adapter. If no games are found, nothing is added and viewIsNull is set. Selection callbacks
 * move a highlight overlay between cells and record it in oldView and oldPosition.
 * dispatchKeyEvent reads that record to stop D-pad moves past the grid edges, and a click plays a
 * scale animation before opening the game's details.
 */
package cn.dorvevia.station.game.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.GameDetailsActivity;
import cn.dorvevia.station.game.adapter.GameListImageAdapter;
import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.model.GameTypeModel;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

import java.util.List;

/**
 *	@description 热门专区
 */
public class HotGamesView extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	protected static final boolean DBG = true;
	protected static final String TAG = "HotGamesView";
	/**
	 * Category looked up by name in initData; if no category has this name, the view stays empty.
	 */
	public static final String HOTLISTNAME="迪士尼专区";
	
	private GridView grid;
	//最后一行的行号
	private int lastLineNumber = -1;
	
	//每页item数量
	private int pageItemCount = -1;
	
	//单个游戏item点击时跳转游戏详情所需信息
	private List<GameListBeanAll> gameList = null;
	
	/**
	 * Cell currently showing the game_selected overlay; null means nothing is highlighted, which
	 * makes dispatchKeyEvent light the first cell on the next key.
	 */
	private View oldView = null;
	
	/**
	 * Grid position of oldView, or -1 when nothing is highlighted.
	 */
	private int oldPosition = -1;
	/**
	 * Set by the constructor: true when no games were found and no child view was added.
	 */
	public boolean viewIsNull ;
	/**
	 * Grid capacity of three rows of three; the loaded list is cut to this many items.
	 */
	private static final int PAGESIZE=9;
	//页签页面页码
	private int mPageNum = 0;
	//页签页面数据大小
	private int mPageSize = 0;
	private Context mContext;
	
	public HotGamesView(Context context) {
		// Page 0 with size 0 skips paging in initData, so the whole category list is used.
		this(context, 0, 0);
	}
	
	public HotGamesView(Context context, int pageNum, int pageSize) {
		super(context);
		mPageNum = pageNum;
		mPageSize = pageSize;
		mContext = context;
		View childView = initView();
		if(childView!=null){
			viewIsNull = false;
			addView(childView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			viewIsNull = true;
		}
		LOG.e(DBG, TAG, "mPageNum=" + mPageNum + " mPageSize=" + mPageSize);
	}
	
	private View initView() {
		//main_body.xml
		LayoutInflater inflater = LayoutInflater.from(mContext);  
		View v = new View(mContext);
		v = inflater.inflate(R.layout.main_body, null);
		
		grid = (GridView)v.findViewById(R.id.myGrid);
		// The built-in selector is hidden because onItemSelected draws the highlight with the
		// game_selected overlay instead.
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setOnItemClickListener(this);
		grid.setOnItemSelectedListener(this);
		
		//初始化数据
		List<GameListBeanAll> my_list = initData();
		if(my_list != null && my_list.size() >= 1){
			//gridview显示只能3*3
			int page_size = PAGESIZE;
			//防止越界
			if(my_list.size() > page_size){
				// Only the adapter's list is cut; gameList keeps every entry, but grid positions
				// still match its first nine entries in order.
				my_list = my_list.subList(0, page_size);
			}
			
			grid.setAdapter(new GameListImageAdapter(mContext, my_list, page_size, 0, false));
			pageItemCount = my_list.size();
			LOG.d(DBG, TAG, "pageItemCount: "+pageItemCount);
			//根据item数量计算最后一行行号
			if(pageItemCount > 0&&pageItemCount <= 3){
				// Last row index follows the item count: 7 items give row 2, so DPAD_DOWN is
				// blocked only on the third row.
				lastLineNumber = 0;		//第一行
			} else if(pageItemCount > 3&&pageItemCount <= 6){
				lastLineNumber = 1;		//第二行
			} else if(pageItemCount > 6&&pageItemCount <= 9){
				lastLineNumber = 2;		//第三行
			}
		} else {
			// Returning null tells the constructor to add nothing and set viewIsNull.
			v = null;
		}
		
		return v;
	}
	
	private List<GameListBeanAll> initData(){
		if(gameList != null){
			gameList.clear();
		}
		CategoryBean entity = null;
		entity = GameTypeModel.getGameTypeByName(mContext, HOTLISTNAME);
		if(entity == null){
			LOG.e(DBG, TAG, "Cant`t find HOT Games ->"+HOTLISTNAME);
			return null;
		}
		LOG.d(DBG, TAG, "find HOT Games ->"+HOTLISTNAME+"entity.getCategoryid()="+entity.getCategoryid());
		gameList = GameListModel.getGameListByType(mContext, entity.getCategoryid());
		if(gameList == null){
			return null;
		}
		// Pages are 1-based. Page 2 of size 9 over 20 games gives start 9 and end 18; over 12
		// games end is clamped to 12, leaving 3 games.
		int start = (mPageNum-1)*mPageSize;
		int end = mPageNum*mPageSize;
		//避免数组越界
		if(end > gameList.size())
			end = gameList.size();
		LOG.e(DBG, TAG, "start="+start+"  end="+end+"gameList.size()="+gameList.size());
		// Paging applies only when both values are positive, so the defaults of 0 keep the full
		// list.
		if(mPageNum > 0 && mPageSize > 0)
			gameList = gameList.subList(start, end);
		
		return gameList;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		LOG.d(DBG, TAG, "onItemSelected position: "+ position);
		//还原上一次点击操作
		if(oldView != null){
			// Clear the previous highlight first so that only one cell shows it.
			oldView.findViewById(R.id.game_selected).setVisibility(View.INVISIBLE);
		}
		//置9宫格相应item状态
		if(view != null){
			// A null view, as passed from dispatchKeyEvent on DPAD_LEFT, only clears the old
			// highlight and leaves the record for the caller to reset.
			view.findViewById(R.id.game_selected).setVisibility(View.VISIBLE);
			oldView = view;
			oldPosition = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	//点击事件监听器
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		final Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.wave_scale);
		// The details screen opens only in onAnimationEnd, after wave_scale finishes.
		view.startAnimation(animation);
		final Intent intent = new Intent(mContext, GameDetailsActivity.class);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(gameList != null && gameList.size() > 0){
					Bundle bundle = new Bundle();
					// The clicked grid position indexes gameList directly, and the game is passed
					// as the serializable extra gamebean.
					bundle.putSerializable("gamebean", gameList.get(position));
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					LOG.d(DBG, TAG, "本游戏是否被安装：" + gameList.get(position).isInstalled());
				}
			}
		});
	}
	
	//物理按键事件监听器
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LOG.d(DBG, TAG, "event: "+ event.toString());
		try {
			int gridviewPositon = 0;
			//calc pageNumber
			int pageNumber = (oldPosition / pageItemCount);
			// Integer division truncates toward zero, so -1 (nothing highlighted) also gives page
			// 0, and every valid position is below pageItemCount.
			if(pageNumber < 0)
				pageNumber = 0;
			
			LOG.d(DBG, TAG, "pageNumber : "+pageNumber + " oldPosition: "+
					oldPosition);
			// The first key other than BACK while nothing is highlighted lights the first visible
			// child as position 0; this check runs on both key down and key up.
			if(oldView == null && event.getKeyCode() != KeyEvent.KEYCODE_BACK){
				//首切换到第一页、移动至第一个item
				if(pageNumber == 0){
					oldPosition = 0;
					gridviewPositon = 0;
					View view = grid.getChildAt(gridviewPositon);
					onItemSelected(null, view, gridviewPositon, gridviewPositon);
					LOG.d(DBG, TAG, "定位第一页");
				}
			}			
			
			//判断是右哪个方向不能移动
			if(oldPosition!=-1&&oldView!=null){
				// Position 5 gives row 1 and column 2; the added page term is 0 because positions
				// stay below pageItemCount.
				int lineNumber = ((oldPosition % pageItemCount) / 3);
				int colNumber = ((oldPosition % pageItemCount) % 3) + (oldPosition / pageItemCount);
				LOG.d(DBG, TAG, "lineNumber: "+lineNumber+" colNumber: "+
						colNumber+"lastLineNumber: "+lastLineNumber);
				if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP){
					// Returning true consumes the key so the grid cannot move focus past its top
					// row; other keys fall through to super.
					if((lineNumber == 0)||((oldPosition % pageItemCount) < 3))
						return true;
				}
				else if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN){
					// Consumed on the last row computed in initView, so focus cannot leave through
					// the bottom.
					if((lineNumber == lastLineNumber))
						return true;
				} else if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT){
					// At the left column the key is not consumed. The global flag is raised for
					// the outer screen and the highlight is cleared, so the next key starts again
					// from the first cell.
					if((colNumber == 0)){
						//给外面点亮二级页签标记
						Common.gameCenterToMainActivity = true;
						//取消本view下的item选中现象
						onItemSelected(null, null, 0, 0);
						oldPosition = -1;
						oldView = null;
					}
				}  
			}
		} catch (Exception e) {
			// Any failure is only printed, and the key is still passed on to super.
			e.printStackTrace();
		}
		
		return super.dispatchKeyEvent(event);
	}
	
}
