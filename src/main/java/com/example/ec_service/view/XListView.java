/*
 * A ListView with a pull-down refresh header and an optional tap-to-load footer. onTouchEvent runs
 * a three-state machine. While the first row is visible, vertical moves resize the header
 * container by finger distance divided by OFFSET_RATIO. Release either starts a refresh at the
 * header's natural height or collapses the header. setState keeps the arrow, spinner and hint text
 * in step with the state, and the owner must call stopRefresh when its refresh finishes.
 */
package com.example.ec_service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ec_service.R;

/**
 * 下拉刷新的ListView: 第一行是下拉时露出的头部(箭头/进度条/提示/上次更新时间),
 * 下拉超过头部高度后松开即调用 onRefresh; 开启上拉加载时底部多一行, 点击调用 onLoadMore。
 */
public class XListView extends ListView {

	/**
	 * READY means the header has been pulled past its natural height, so a release will refresh;
	 * REFRESHING blocks pulling until stopRefresh.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** 手指移动距离与头部拉伸高度之比 */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no finger position is known yet; whatever event comes first seeds it, and every
	 * release sets it back to -1.
	 */
	private float mLastY = -1;
	private int mState = STATE_NORMAL;
	/** 本次触摸拉动过头部: 松开时不算点击列表项 */
	private boolean mPulled;

	private LinearLayout mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	/**
	 * Header content's fixed height from the layout, used both as the pull threshold and as the
	 * height held during a refresh; the layout must give it an explicit size.
	 */
	private int mHeaderViewHeight;

	private View mFooterView;
	private boolean mEnablePullLoad;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 头部外层高度不变, 内层容器的高度随下拉变化
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) inflate(context, R.layout.xlistview_header, null);
		// The inner container starts at height 0, so the header is hidden until pulled.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		View headerContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderViewHeight = headerContent.getLayoutParams().height;
		// 头部不可点击, 列表项的 position 从 1 开始
		addHeaderView(headerView, null, false);

		mFooterView = inflate(context, R.layout.xlistview_footer, null);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
		});
	}

	/** 开启或关闭上拉加载(底部的"查看更多") */
	public void setPullLoadEnable(boolean enable) {
		// The guard keeps the footer from being added twice or removed when it is not present.
		if (enable && !mEnablePullLoad) {
			addFooterView(mFooterView);
		} else if (!enable && mEnablePullLoad) {
			removeFooterView(mFooterView);
		}
		mEnablePullLoad = enable;
	}

	/** 刷新结束, 收起头部 */
	public void stopRefresh() {
		// Only collapses the header during a refresh, so a call made mid-pull leaves the header
		// alone.
		if (mState == STATE_REFRESHING) {
			setState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position for gestures whose ACTION_DOWN did not reach this method.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = mHeaderContainer.getLayoutParams().height;
			// Moving up with the header already at 0 fails this test and falls through to normal
			// list scrolling.
			if (mState != STATE_REFRESHING && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// 第一行可见时, 下拉拉出头部, 上推收回头部
				setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RATIO));
				setState(mHeaderContainer.getLayoutParams().height > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list pinned to the top while the header grows, and returning true
				// consumes the move so super does not scroll.
				setSelection(0);
				mPulled = true;
				return true;
			}
			break;
		default:
			// Any action other than DOWN and MOVE, including UP and CANCEL, ends the gesture here.
			mLastY = -1;
			if (mState == STATE_READY) {
				// 拉过头部高度后松开: 刷新
				setState(STATE_REFRESHING);
				// Holds the header open at its natural height for as long as the refresh runs.
				setHeaderHeight(mHeaderViewHeight);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (mState == STATE_NORMAL) {
				setHeaderHeight(0);
			}
			// Turning a pull's ACTION_UP into ACTION_CANCEL stops super from treating the release
			// as a tap on a list item.
			if (mPulled && ev.getAction() == MotionEvent.ACTION_UP) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Negative heights from upward moves are clamped, e.g. 20 + (-54 / 1.8) = -10 becomes 0.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setState(int state) {
		mState = state;
		// The arrow is hidden while the spinner shows during a refresh, and it is flipped 180
		// degrees in READY.
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_NORMAL) {
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
		} else if (state == STATE_READY) {
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
		}
	}

	/** 下拉刷新和上拉加载的回调 */
	public interface IXListViewListener {
		/**
		 * onRefresh is called once per release in the READY state; onLoadMore is called on every
		 * footer tap.
		 */
		public void onRefresh();

		public void onLoadMore();
	}
}
