package com.eltevo.mh.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Repeats the pages of a MyPagerAdapter so that paging never reaches an end.
 */
public class InfiniteLoopViewPagerAdapter extends PagerAdapter {

	// Kept moderate: ViewPager multiplies positions by the page width in int pixels.
	private static final int LOOP_COUNT = 10000;

	private MyPagerAdapter adapter;

	public InfiniteLoopViewPagerAdapter(MyPagerAdapter adapter) {
		this.adapter = adapter;
	}

	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {
		return getRealCount() > 0 ? LOOP_COUNT : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}
}
