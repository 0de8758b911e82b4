package com.eltevo.mh.view;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of the real pages that InfiniteLoopViewPagerAdapter wraps.
 */
public abstract class MyPagerAdapter extends PagerAdapter {
}
