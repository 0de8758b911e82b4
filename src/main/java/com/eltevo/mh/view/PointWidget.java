package com.eltevo.mh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltevo.mh.R;

/**
 * A row of dots, one per page, with the current page's dot highlighted.
 */
public class PointWidget extends LinearLayout {

	private int left, top, right, bottom;
	private int width = LayoutParams.WRAP_CONTENT;
	private int height = LayoutParams.WRAP_CONTENT;

	public PointWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Space around each dot, in pixels. */
	public void setPointPadding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/** Size of each dot, in pixels. */
	public void setPointSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPointCount(int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			LayoutParams lp = new LayoutParams(width, height);
			lp.setMargins(left, top, right, bottom);
			addView(new ImageView(getContext()), lp);
		}
		setPoint(0);
	}

	public void setPoint(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == index
					? R.drawable.dot_news_hover : R.drawable.dot_news_nor);
		}
	}
}
