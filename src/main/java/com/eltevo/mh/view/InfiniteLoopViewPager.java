package com.eltevo.mh.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.eltevo.context.AppContext;

/**
 * Pager of the picture news carousel: starts in the middle of an InfiniteLoopViewPagerAdapter and
 * tells the carousel when a finger holds it.
 */
public class InfiniteLoopViewPager extends MyViewPager {

	private Handler handler;

	public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInfinateAdapter(Handler handler, InfiniteLoopViewPagerAdapter adapter) {
		this.handler = handler;
		setAdapter(adapter);
		int realCount = adapter.getRealCount();
		if (realCount > 0) {
			// A multiple of the real count, so the middle item shows the first page.
			setCurrentItem(adapter.getCount() / 2 / realCount * realCount, false);
		}
		restart();
	}

	/** Drops the pending tick (message 0); message 1 starts a single 3 s chain again. */
	private void restart() {
		if (handler != null) {
			handler.removeMessages(0);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			AppContext.getInstance().isDown = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			AppContext.getInstance().isDown = false;
			// The carousel stopped while the finger was down; it restarts from here.
			restart();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
