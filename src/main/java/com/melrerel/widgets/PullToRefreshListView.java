/*
 * Extends ListView with a non-selectable header row that tracks a pull-down gesture. ACTION_DOWN
 * records the start and ACTION_MOVE pads the header by half the drag, switching between the pull
 * and release states. ACTION_UP past the header's height shows the progress view and calls the
 * refresh listener. The list then stays in the refreshing state, ignoring drags, until
 * onRefreshComplete resets the header and stamps the update time. Every touch event still reaches
 * ListView's own handling.
 */
package com.melrerel.widgets;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerel.MelrerelManager;

import java.util.Date;

/**
 * The inbox list. Its first row is the header of layout pull_to_refresh_header, which can't be
 * selected; pulling the list down past the header and letting go refreshes it.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener mOnRefreshListener;
	private final View mHeader;
	private final View mProgress;
	private final View mImage;
	private final TextView mText;
	private final TextView mUpdatedAt;
	private int mState;
	private float mStartY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header layout and its four child views must exist under these resource names.
		mHeader = LayoutInflater.from(context).inflate(MelrerelManager.getResourceId("pull_to_refresh_header"), this, false);
		mProgress = mHeader.findViewById(MelrerelManager.getResourceId("pull_to_refresh_progress"));
		mImage = mHeader.findViewById(MelrerelManager.getResourceId("pull_to_refresh_image"));
		mText = (TextView) mHeader.findViewById(MelrerelManager.getResourceId("pull_to_refresh_text"));
		mUpdatedAt = (TextView) mHeader.findViewById(MelrerelManager.getResourceId("pull_to_refresh_updated_at"));
		// The false makes the header row not selectable.
		addHeaderView(mHeader, null, false);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState != REFRESHING && getFirstVisiblePosition() == 0) {
				// Example: a drag from y=0 to y=400 gives pulled 400 and top padding 200. It
				// reaches RELEASE_TO_REFRESH only if the header is shorter than 400 pixels. An
				// upward drag gives a negative pull, which max clamps to zero padding.
				int pulled = (int) (event.getY() - mStartY);
				mHeader.setPadding(0, Math.max(0, pulled / 2), 0, 0);
				mState = pulled > mHeader.getHeight() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				mText.setText(mState == RELEASE_TO_REFRESH ? "Release to refresh" : "Pull to refresh");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mState == RELEASE_TO_REFRESH) {
				mState = REFRESHING;
				mHeader.setPadding(0, 0, 0, 0);
				mImage.setVisibility(View.GONE);
				mProgress.setVisibility(View.VISIBLE);
				mText.setText("Loading...");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else if (mState != REFRESHING) {
				resetHeader();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Puts the header back at rest and shows when the list was updated.
	 */
	public void onRefreshComplete() {
		resetHeader();
		mUpdatedAt.setText("Last updated: " + DateFormat.format("dd/MM/yy h:mmaa", new Date()));
		mUpdatedAt.setVisibility(View.VISIBLE);
	}

	private void resetHeader() {
		mState = PULL_TO_REFRESH;
		mHeader.setPadding(0, 0, 0, 0);
		mProgress.setVisibility(View.GONE);
		mImage.setVisibility(View.VISIBLE);
		mText.setText("Pull to refresh");
	}
}
