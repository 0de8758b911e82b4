package com.eltevo.mh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A center view over a right menu. Opening the menu slides the center left by the menu width.
 */
public class SlidingMenu extends FrameLayout {

	private View rightView, centerView;
	private int rightWidth;
	private boolean scrollEnable;
	private boolean rightShown;
	private float downX, downY;
	// Above ViewPager's paging slop (twice the touch slop), so a carousel keeps its own swipes.
	private int dragSlop;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
	}

	/** Width of the right menu in pixels. */
	public void setAlignScreenWidth(int width) {
		rightWidth = width;
	}

	public void setRightView(View view) {
		rightView = view;
		rightView.setVisibility(INVISIBLE);
		addView(view, new LayoutParams(rightWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	public void setCenterView(View view) {
		centerView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setScrollEnable(boolean enable) {
		scrollEnable = enable;
	}

	/** Opens the right menu, or shuts it when it is open. */
	public void showRightView() {
		rightShown = !rightShown;
		rightView.setVisibility(rightShown ? VISIBLE : INVISIBLE);
		centerView.setTranslationX(rightShown ? -rightWidth : 0);
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		return dx > dragSlop && dx > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return scrollEnable && isHorizontalDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnable) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A leftward drag opens the menu, a rightward one shuts it.
			if (isHorizontalDrag(ev) && (ev.getX() < downX) != rightShown) {
				showRightView();
			}
			break;
		}
		return true;
	}
}
