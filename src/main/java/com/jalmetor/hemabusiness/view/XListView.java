/*
 * ListView with a pull-down header that triggers a refresh and a tappable footer that triggers
 * loading more. onTouchEvent turns downward drags at the top of the list into header height. On
 * release it either locks the header at the refresh height and calls onRefresh, or collapses it.
 * Footer taps go through startLoadMore, which calls onLoadMore once and then ignores taps until
 * stopLoadMore or setPullLoadEnable(false). The caller must end each refresh with stopRefresh,
 * because mPullRefreshing blocks new pulls until then.
 */
package com.jalmetor.hemabusiness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmetor.hemabusiness.R;

/**
 * 下拉刷新、点击底部加载更多的列表。
 * 构造时加入一个头部（所以条目的 position 要减 1），底部在开启加载更多时才显示。
 */
public class XListView extends ListView {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** 手指移动的距离和头部增高的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 拉过这个高度（dp）松手就刷新 */
	private static final int REFRESH_HEIGHT_DP = 60;

	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private ProgressBar mHeaderProgressBar;
	private int mRefreshHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mPullRefreshing = false;
	/**
	 * -1 means no gesture is being tracked: onTouchEvent seeds it from the next event and resets
	 * it on up or cancel.
	 */
	private float mLastY = -1;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	/**
	 * Guards addFooterOnce, so setAdapter and setPullLoadEnable can be called in either order
	 * without adding the footer twice.
	 */
	private boolean mFooterAdded = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Converts 60 dp to pixels with rounding: density 1.5 gives (int)(90 + 0.5) = 90, and
		// density 2.75 gives (int)(165 + 0.5) = 165.
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Added with isSelectable false so the header row can't be selected as an item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// The content view takes the tap itself; footer row clicks also reach startLoadMore
		// through performItemClick, and its guard stops a second load from starting.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 老版本的 ListView 只能在 setAdapter 之前加底部
		addFooterOnce();
		super.setAdapter(adapter);
	}

	private void addFooterOnce() {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 开启或关闭加载更多（底部只在开启时显示）
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		addFooterOnce();
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			// Only the content is hidden, so the footer row stays in the list. Clearing
			// mPullLoading lets a later enable start a new load.
			mFooterContent.setVisibility(View.GONE);
			mPullLoading = false;
		}
		// The hint text and the progress bar are reset whether the footer was enabled or disabled.
		setFooterNormal();
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		// Collapses the header to 0; the next pull starts from closed.
		setHeaderHeight(0);
		setHeaderState(STATE_NORMAL);
	}

	/**
	 * 加载更多完成
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterNormal();
	}

	private void startLoadMore() {
		// Ignores taps while loading more is disabled or a load is still running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setVisibility(View.INVISIBLE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterNormal() {
		mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		mFooterHintView.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Footer row clicks start loading and count as handled. Header row clicks are not passed
		// on as item clicks.
		if (view == mFooterView) {
			startLoadMore();
			return true;
		}
		if (view == mHeaderView) {
			return false;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose DOWN was not seen here, so the first MOVE's delta is measured
		// from a real position rather than from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down since the previous event.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is resized only when no refresh is running, the header row is the first
			// visible row, and either the header is already open or the drag is downward. So
			// dragging up closes an open header before the list scrolls.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Damps the drag: a 90 px move adds 90 / 1.8 = 50 px to the header.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// Keeps the list at its top while the header grows.
				setSelection(0);
				super.onTouchEvent(ev);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Handles only releases of a drag that opened the header. With mRefreshHeight 120, an
			// UP at 130 px starts a refresh and locks the header at 120. An UP at 100 px, or a
			// CANCEL at any height, collapses it.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& getFirstVisiblePosition() == 0
						&& getHeaderHeight() >= mRefreshHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					setHeaderState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
					setHeaderState(STATE_NORMAL);
				}
				// 这次手势用来下拉了，不再当作点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				// obtain made a copy owned here, so the copy is recycled and ev is left to the
				// caller.
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		// setHeaderHeight clamps a negative sum to 0, so dragging up past closed stops at 0.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			// While a refresh runs the state stays REFRESHING. Otherwise it becomes READY at the
			// threshold and returns to NORMAL below it.
			setHeaderState(getHeaderHeight() >= mRefreshHeight ? STATE_READY : STATE_NORMAL);
		}
	}

	private int getHeaderHeight() {
		// The header content's layout height is the only record of how far the header is pulled
		// open.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		// The cast expects the header content's layout params to be LinearLayout params.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Skips repeats, so the text and visibility are not reset on every MOVE.
		if (state == mHeaderState) {
			return;
		}
		switch (state) {
		case STATE_READY:
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			mHeaderProgressBar.setVisibility(View.GONE);
			break;
		case STATE_REFRESHING:
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			break;
		default:
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			mHeaderProgressBar.setVisibility(View.GONE);
			break;
		}
		mHeaderState = state;
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * The listener must answer onRefresh with stopRefresh and onLoadMore with stopLoadMore, or
		 * no further refresh or load can start.
		 */
		public void onRefresh();

		public void onLoadMore();
	}
}
