/*
 * Recycles row views for a download list and keeps a map from each list position to the holder
 * currently bound there. getView reuses the holder stored on a recycled view, moves its map entry
 * to the new position and calls bindView, so getViewHolder can reach the live row for one item
 * without rebuilding the list.
 */
package cn.dorvevia.station.game.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 下载列表的基类：子类只建行（newView）和填行（bindView），这里记住每个位置当前显示它的行。
 */
public abstract class DownloadBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;
	/**
	 * Maps a position to the holder that last bound it.
	 */
	private HashMap<Integer, ViewHolder> mHolders = new HashMap<Integer, ViewHolder>();

	public static class ViewHolder {
		public View view;
		/**
		 * Stays -1 until the holder is first bound.
		 */
		int position = -1;
	}

	public DownloadBaseAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mList = list;
	}

	public abstract void bindView(View view, Context context, int position, T item, boolean newListFlag);

	public abstract View newView(View convertView, T item);

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// For a new row, newView always receives a null convertView.
			holder.view = newView(convertView, item);
			holder.view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row drops its old position only if that entry still points to it, so a
			// newer holder already bound there is kept. For example, holder A showing position 3
			// that comes back for position 8 loses entry 3 and gains entry 8.
			if (mHolders.get(holder.position) == holder) {
				mHolders.remove(holder.position);
			}
		}
		holder.position = position;
		mHolders.put(position, holder);
		// newListFlag is true only for freshly created rows.
		bindView(holder.view, mContext, position, item, convertView == null);
		return holder.view;
	}

	/** 当前显示该位置的行，没有则为 null */
	public ViewHolder getViewHolder(int position) {
		// Positions that have scrolled off may still map to a holder until that holder is reused
		// for another position.
		return mHolders.get(position);
	}

	public void deleteSourceByIndex(int index) {
		// mHolders is not shifted. Entries after index refer to rows shown before the removal
		// until getView binds them again.
		mList.remove(index);
		notifyDataSetChanged();
	}
}
