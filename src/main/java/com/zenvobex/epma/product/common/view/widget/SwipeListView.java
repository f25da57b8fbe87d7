package com.zenvobex.epma.product.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zenvobex.epma.product.zj.aqi.R;

/**
 * 可侧滑的列表：行的前视图（swipeListfront）向左滑开，露出后视图（swipeListback）
 */
public class SwipeListView extends ListView {

	/**
	 * 行被移除时通知界面
	 */
	public interface OnDismissListener {
		void onDismiss(int position);
	}

	private OnDismissListener onDismissListener;
	private final int touchSlop;
	private final long animationTime;
	private int openedPosition = INVALID_POSITION;
	private int swipePosition = INVALID_POSITION;
	private View swipeFront;
	private boolean swiping;
	private float downX, downY, startTranslation;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		animationTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/**
	 * 复用的行按其打开状态显示
	 */
	public void recycle(View convertView, int position) {
		View front = convertView.findViewById(R.id.swipeListfront);
		if (front != null) {
			front.animate().cancel();
			front.setTranslationX(position == openedPosition ? -offset(front) : 0);
		}
	}

	public void closeAnimate(int position) {
		View front = frontAt(position);
		if (front != null) {
			front.animate().translationX(0).setDuration(animationTime);
		}
		if (position == openedPosition) {
			openedPosition = INVALID_POSITION;
		}
	}

	public void closeOpenedItems() {
		if (openedPosition != INVALID_POSITION) {
			closeAnimate(openedPosition);
		}
	}

	/**
	 * 移除该行：交给监听者删除数据
	 */
	public void dismiss(int position) {
		openedPosition = INVALID_POSITION;
		if (onDismissListener != null) {
			onDismissListener.onDismiss(position);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			swipePosition = pointToPosition((int) downX, (int) downY);
			swipeFront = frontAt(swipePosition);
			if (openedPosition != swipePosition) {
				closeOpenedItems();
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (!swiping && !(action == MotionEvent.ACTION_MOVE && startSwipe(ev))) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			float x = startTranslation + ev.getX() - downX;
			swipeFront.setTranslationX(Math.max(-offset(swipeFront), Math.min(0, x)));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			swiping = false;
			int offset = offset(swipeFront);
			boolean open = swipeFront.getTranslationX() < -offset / 2f;
			swipeFront.animate().translationX(open ? -offset : 0).setDuration(animationTime);
			if (open) {
				openedPosition = swipePosition;
			} else if (openedPosition == swipePosition) {
				openedPosition = INVALID_POSITION;
			}
		}
		return true;
	}

	/** 横向移动超过阈值时开始侧滑，并取消列表自身的点击和滚动 */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (swipeFront == null || Math.abs(dx) <= touchSlop
				|| Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
			return false;
		}
		swiping = true;
		downX = ev.getX();
		startTranslation = swipeFront.getTranslationX();
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private View frontAt(int position) {
		View row = position == INVALID_POSITION ? null : getChildAt(position
				- getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.swipeListfront);
	}

	/** 前视图可滑开的距离：后视图的宽度 */
	private int offset(View front) {
		View back = ((View) front.getParent()).findViewById(R.id.swipeListback);
		return back != null && back.getWidth() > 0 ? back.getWidth() : front.getWidth() / 4;
	}
}
