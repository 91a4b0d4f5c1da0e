/*
 * Backs one page of a games grid by viewing a shared list through a window of pageSize entries
 * starting at pageIndex * pageSize, so several adapters over one list show consecutive pages. Each
 * cell shows the game's name and its image loaded from local storage, falling back to a default
 * image. A null entry gets the default image and the off-shelf label instead. With showInstalled
 * set, games whose package is on the device also get a mark.
 */
package cn.dorvevia.station.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.utils.AppUtils;
import cn.dorvevia.station.game.utils.ImageUtils;

import java.util.List;

/**
 * 游戏九宫格适配器：显示列表中第pageIndex页的游戏（每页pageSize个）。
 * 列表中的null项（已下架的游戏）显示默认图片。
 */
public class GameListImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<GameListBeanAll> mList;
	private int mPageSize;
	private int mPageIndex;
	/* 是否标出已安装的游戏 */
	private boolean mShowInstalled;

	public GameListImageAdapter(Context context, List<GameListBeanAll> list, int pageSize, int pageIndex,
			boolean showInstalled) {
		mContext = context;
		mList = list;
		mPageSize = pageSize;
		mPageIndex = pageIndex;
		mShowInstalled = showInstalled;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		// Counts the entries left from this page's start, capped at one page: with 20 games and
		// page size 9, page 2 gives 20 - 18 = 2, and page 3 gives -7, returned as 0.
		int count = mList.size() - mPageIndex * mPageSize;
		return count < 0 ? 0 : Math.min(count, mPageSize);
	}

	@Override
	public GameListBeanAll getItem(int position) {
		// Converts the page position to an absolute index into the shared list.
		return mList.get(mPageIndex * mPageSize + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the absolute list index, which click handlers use to find the game in the full
		// list.
		return mPageIndex * mPageSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ic_game, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img_ic_game);
		TextView name = (TextView) convertView.findViewById(R.id.game_name);
		View install = convertView.findViewById(R.id.game_install);
		// Recycled cells keep their earlier visibility, so both marks are reset before every bind;
		// the selected mark is always hidden by this adapter.
		convertView.findViewById(R.id.game_selected).setVisibility(View.INVISIBLE);
		install.setVisibility(View.GONE);
		GameListBeanAll game = getItem(position);
		if (game == null) {
			img.setImageResource(R.drawable.gamelist_default);
			name.setText(R.string.shop_off);
			return convertView;
		}
		name.setText(game.getName());
		Bitmap bmp = ImageUtils.getSDToBitmap(mContext, game.getResolution1());
		if (bmp != null) {
			img.setImageBitmap(bmp);
		} else {
			img.setImageResource(R.drawable.gamelist_default);
		}
		// Writes the installed state back into the shared bean on every bind, whether or not the
		// mark is shown.
		game.setInstalled(AppUtils.checkApkExist(mContext, game.getPackagename()));
		if (mShowInstalled && game.isInstalled()) {
			install.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
