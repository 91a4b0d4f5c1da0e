/*
 * Wraps a fixed list of prebuilt views as ViewPager pages. Each view serves as its own page key:
 * it is added to the container when instantiated and removed when destroyed. A null list gives no
 * pages.
 */
package cn.dorvevia.station.game.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 翻页适配器：每个视图为ViewPager的一页
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<View> mListViews;

	public MyPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews == null ? 0 : mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mListViews.get(position);
		container.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key matches because instantiateItem returns the view itself.
		return view == object;
	}
}
