package com.eltevo.mh.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.eltevo.mh.R;

/**
 * A list whose rows move by dragging their drag_handle and go away when swiped sideways.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragging;
	private int from, to;
	private int downX, downY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	private View rowAt(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	private boolean onDragHandle(int x, int y) {
		View row = rowAt(pointToPosition(x, y));
		View handle = row == null ? null : row.findViewById(R.id.drag_handle);
		if (handle == null || handle.getVisibility() != VISIBLE) {
			return false;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A finger on a handle belongs to the list, not to the row's views.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& onDragHandle((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			from = pointToPosition(x, y);
			to = from;
			dragging = onDragHandle(x, y);
			if (dragging) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				int position = pointToPosition(x, y);
				if (position != INVALID_POSITION) {
					to = position;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				if (from != to && dropListener != null) {
					dropListener.drop(from, to);
				}
				return true;
			}
			View row = rowAt(from);
			int dx = Math.abs(x - downX);
			if (row != null && dx > row.getWidth() / 3 && dx > Math.abs(y - downY)
					&& removeListener != null) {
				// The list forgets the touch instead of taking it as a click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				removeListener.remove(from);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
