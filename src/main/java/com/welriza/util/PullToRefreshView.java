/*
 * Wraps one list in a vertical layout with a hidden header above it and a hidden footer below it.
 * A drag is taken from the list only when it pulls past the list's top or bottom edge; the header
 * or footer then shows progress text, and a release past the threshold calls the matching
 * listener. mRefreshing blocks new pulls until the caller reports completion.
 */
package com.welriza.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelin.R;

/**
 * 上下拉刷新控件：列表在顶部时下拉触发 onHeaderRefresh，在底部时上拉触发 onFooterRefresh
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = -1;
	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private int mLastMotionY;
	private int mPullState = PULL_NONE;
	private int mPullDistance;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children are AdapterViews the last one wins; the scan runs before header and
		// footer are added, so only inflated children are checked.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView)
				mAdapterView = (AdapterView<?>) getChildAt(i);
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mHeaderView.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
		addView(mHeaderView, 0);
		addView(mFooterView);
	}

	/** 拉动超过该距离（像素）松开即刷新 */
	private int threshold() {
		// 48 dp in pixels, e.g. 96 px at density 2.0 and 144 px at density 3.0.
		return (int) (48 * getResources().getDisplayMetrics().density);
	}

	private boolean isListAtTop() {
		// An empty list, or one with no laid-out rows, counts as both at top and at bottom, so it
		// can be pulled either way.
		if (mAdapterView.getCount() == 0 || mAdapterView.getChildCount() == 0)
			return true;
		// Item 0 must also sit fully inside the top padding, not just partly in view.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	private boolean isListAtBottom() {
		if (mAdapterView.getCount() == 0 || mAdapterView.getChildCount() == 0)
			return true;
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen Y keeps the distance steady when the header or footer appears and shifts this
		// layout's content.
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && mAdapterView != null) {
			// mLastMotionY is set only on ACTION_DOWN, so dy is the whole distance from where the
			// finger went down, not from the last move.
			int dy = y - mLastMotionY;
			if (dy > 0 && isListAtTop())
				mPullState = PULL_DOWN;
			else if (dy < 0 && isListAtBottom())
				mPullState = PULL_UP;
			else
				mPullState = PULL_NONE;
			// Returning true takes the rest of the gesture from the list into onTouchEvent.
			return mPullState != PULL_NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing || mPullState == PULL_NONE)
			return false;
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Example: at a 144 px threshold a 100 px drag keeps the pull-on text and a 150 px
			// drag switches to the release text.
			mPullDistance = Math.abs(y - mLastMotionY);
			View shown = mPullState == PULL_DOWN ? mHeaderView : mFooterView;
			shown.setVisibility(VISIBLE);
			((TextView) shown.findViewById(mPullState == PULL_DOWN ? R.id.pull_to_refresh_text
					: R.id.pull_to_load_text)).setText(mPullDistance >= threshold() ? "松开后刷新" : "继续拉动刷新");
		} else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mPullDistance < threshold() || e.getAction() == MotionEvent.ACTION_CANCEL) {
				mHeaderView.setVisibility(GONE);
				mFooterView.setVisibility(GONE);
			} else {
				// From here new pulls are ignored until onHeaderRefreshComplete or
				// onFooterRefreshComplete clears the flag.
				mRefreshing = true;
				if (mPullState == PULL_DOWN && mOnHeaderRefreshListener != null) {
					((TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text)).setText("正在刷新…");
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else if (mPullState == PULL_UP && mOnFooterRefreshListener != null) {
					((TextView) mFooterView.findViewById(R.id.pull_to_load_text)).setText("正在加载…");
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			}
			mPullState = PULL_NONE;
			mPullDistance = 0;
		}
		return true;
	}

	/** 下拉刷新结束，显示最后更新时间 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		((TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at)).setText(lastUpdated);
		mHeaderView.setVisibility(GONE);
		mRefreshing = false;
	}

	/** 上拉加载结束 */
	public void onFooterRefreshComplete() {
		mFooterView.setVisibility(GONE);
		mRefreshing = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
