package com.biz.app.widget.hoverview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Panel that slides up over the view below it and rests in one of three states:
 * CLOSED, with its content top minOffset below its own top (the highest state);
 * OPENED, with maxOffset of the content visible at the bottom;
 * EXIT, with exitOffset visible (only with setIsSupportExit(true)).
 * The panel moves by scrolling this view, so the content is drawn lower by its top offset. A
 * vertical drag moves it and on release it settles in the nearest state (or the next one in the
 * direction of a fling). Touches above the content go through to the views below.
 */
public class HoverView extends FrameLayout {

    public enum Status {
        EXIT, OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        /**
         * 0 when closed, 1 when opened; from opened toward exit it goes from 0 down to -1.
         */
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        /**
         * Scroll position of a ContentScrollView inside the panel.
         */
        void onChildScroll(int top);
    }

    private static final int ANIMATION_DURATION = 300;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private OnScrollChangedListener mOnScrollChangedListener;

    private int minOffset;
    private int maxOffset;
    private int exitOffset;
    private boolean isSupportExit;
    private boolean isAllowHorizontalScroll = true;
    private Status currentStatus = Status.CLOSED;

    private float mDownX, mDownY, mLastY;
    private boolean isDragging;
    private boolean isSettling;

    public HoverView(Context context) {
        this(context, null);
    }

    public HoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /**
     * Space left above the content when closed.
     */
    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    /**
     * Height of the content visible when opened.
     */
    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    /**
     * Height of the content visible in the exit state.
     */
    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setIsSupportExit(boolean isSupportExit) {
        this.isSupportExit = isSupportExit;
    }

    /**
     * With true, a mostly horizontal gesture is left to the content; with false the panel takes
     * any gesture that moves vertically past the touch slop.
     */
    public void setAllowHorizontalScroll(boolean allowHorizontalScroll) {
        this.isAllowHorizontalScroll = allowHorizontalScroll;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.mOnScrollChangedListener = listener;
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    public void setToExit() {
        if (!isSupportExit) {
            return;
        }
        jumpTo(Status.EXIT);
    }

    public void setToOpen() {
        jumpTo(Status.OPENED);
    }

    /**
     * Slides to the opened state.
     */
    public void scrollToOpen() {
        smoothScrollTo(Status.OPENED);
    }

    /**
     * Called by a ContentScrollView inside the panel.
     */
    void onChildScroll(int top) {
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onChildScroll(top);
        }
    }

    private int topOf(Status status) {
        switch (status) {
            case OPENED:
                return getHeight() - maxOffset;
            case EXIT:
                return getHeight() - exitOffset;
            default:
                return minOffset;
        }
    }

    private int currentTop() {
        return -getScrollY();
    }

    private int upperBound() {
        int top = Math.min(topOf(Status.CLOSED), topOf(Status.OPENED));
        return isSupportExit ? Math.min(top, topOf(Status.EXIT)) : top;
    }

    private int lowerBound() {
        int bottom = Math.max(topOf(Status.CLOSED), topOf(Status.OPENED));
        return isSupportExit ? Math.max(bottom, topOf(Status.EXIT)) : bottom;
    }

    /**
     * Moves to the state at once. Before the first layout the state is only stored, and the
     * position follows in onSizeChanged.
     */
    private void jumpTo(Status status) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        isSettling = false;
        currentStatus = status;
        if (getHeight() > 0) {
            scrollTo(0, -topOf(status));
        }
    }

    private void smoothScrollTo(Status status) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        currentStatus = status;
        if (getHeight() == 0) {
            return;
        }
        int startY = getScrollY();
        int dy = -topOf(status) - startY;
        if (dy == 0) {
            onScrollChanged(0, startY, 0, startY);
            return;
        }
        isSettling = true;
        mScroller.startScroll(0, startY, 0, dy, ANIMATION_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            if (mScroller.isFinished()) {
                isSettling = false;
                onScrollChanged(0, getScrollY(), 0, getScrollY());
            } else {
                postInvalidateOnAnimation();
            }
        } else if (isSettling) {
            isSettling = false;
            onScrollChanged(0, getScrollY(), 0, getScrollY());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isDragging) {
            jumpTo(currentStatus);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener == null || getHeight() == 0) {
            return;
        }
        int top = -t;
        int closedTop = topOf(Status.CLOSED);
        int openedTop = topOf(Status.OPENED);
        int exitTop = topOf(Status.EXIT);
        float progress;
        if (top <= openedTop || !isSupportExit || exitTop == openedTop) {
            progress = openedTop == closedTop ? 1f : (float) (top - closedTop) / (openedTop - closedTop);
        } else {
            progress = -(float) (top - openedTop) / (exitTop - openedTop);
        }
        mOnScrollChangedListener.onScrollProgressChanged(progress);
        if (!isDragging && !isSettling && top == topOf(currentStatus)) {
            mOnScrollChangedListener.onScrollFinished(currentStatus);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = ev.getY();
                isDragging = false;
                if (!mScroller.isFinished()) {
                    // A touch during the slide takes the panel where it is.
                    mScroller.abortAnimation();
                    isSettling = false;
                    isDragging = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) <= mTouchSlop) {
                    return false;
                }
                if (isAllowHorizontalScroll && Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                if (dy < 0 && currentTop() <= upperBound()) {
                    // Fully up: the content scrolls instead.
                    return false;
                }
                if (dy > 0 && childCanScrollUp(this, (int) ev.getX(), (int) ev.getY() + getScrollY())) {
                    return false;
                }
                isDragging = true;
                mLastY = ev.getY();
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether a visible view under the point (in this view's content coordinates) can still
     * scroll its content down toward its start.
     */
    private boolean childCanScrollUp(ViewGroup group, int x, int y) {
        Rect rect = new Rect();
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(rect);
            if (!rect.contains(x, y)) {
                continue;
            }
            if (child.canScrollVertically(-1)) {
                return true;
            }
            if (child instanceof ViewGroup && childCanScrollUp((ViewGroup) child,
                    x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches above the content belong to the views below the panel.
                if (event.getY() < currentTop()) {
                    isDragging = false;
                    recycleVelocityTracker();
                    return false;
                }
                mDownX = event.getX();
                mDownY = event.getY();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    isDragging = true;
                    mLastY = event.getY();
                }
                if (isDragging) {
                    int newTop = currentTop() + (int) (event.getY() - mLastY);
                    newTop = Math.max(upperBound(), Math.min(lowerBound(), newTop));
                    scrollTo(0, -newTop);
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getYVelocity();
                    isDragging = false;
                    smoothScrollTo(settleStatus(velocity));
                }
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    /**
     * After a fling the next state in its direction, otherwise the nearest state.
     */
    private Status settleStatus(float velocity) {
        int top = currentTop();
        Status[] states = isSupportExit
                ? new Status[]{Status.CLOSED, Status.OPENED, Status.EXIT}
                : new Status[]{Status.CLOSED, Status.OPENED};
        Status result = currentStatus;
        if (Math.abs(velocity) > mMinFlingVelocity) {
            int best = Integer.MAX_VALUE;
            for (Status status : states) {
                int distance = topOf(status) - top;
                // Positive velocity moves the panel down, toward larger tops.
                boolean ahead = velocity > 0 ? distance > 0 : distance < 0;
                if (ahead && Math.abs(distance) < best) {
                    best = Math.abs(distance);
                    result = status;
                }
            }
            if (best != Integer.MAX_VALUE) {
                return result;
            }
        }
        int best = Integer.MAX_VALUE;
        for (Status status : states) {
            int distance = Math.abs(topOf(status) - top);
            if (distance < best) {
                best = distance;
                result = status;
            }
        }
        return result;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
