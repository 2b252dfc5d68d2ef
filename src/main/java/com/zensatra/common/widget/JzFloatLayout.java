package com.zensatra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.zensatra.sdk.R;

/**
 * The floating icon. It moves with setX/setY inside its parent FrameLayout: a tap is reported as
 * onClick, a drag moves it and is reported through onDartListener, and on release it sticks to a
 * side. With the timer and move-to-edge on, it tucks half past that side after a pause.
 */
public class JzFloatLayout extends FrameLayout {

    /** adsorbMode: nearest of left and right, always left, always right. */
    public static final int ADSORB_NEAREST = 0;
    public static final int ADSORB_LEFT = 1;
    public static final int ADSORB_RIGHT = 2;

    private final int mAdsorbMode;
    private final int mAdsorbXMargin;
    private final int mAdsorbYMargin;
    private final boolean mIsHalfHidden;
    private final int mDisplayDuration;
    private final int mDisplayStep;
    private final int mTouchSlop;

    private OnDartListener mOnDartListener;
    private boolean mTimerOn;
    private boolean mIsStartMoveToEdge;
    private boolean mIsDartHide;
    private boolean mHided;

    private float mDownRawX;
    private float mDownRawY;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideHalf();
        }
    };

    public JzFloatLayout(Context context) {
        this(context, null);
    }

    public JzFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JzFloatLayout);
        mAdsorbMode = a.getInt(R.styleable.JzFloatLayout_JzFloatLayout_adsorbMode, ADSORB_NEAREST);
        mAdsorbXMargin = a.getDimensionPixelSize(R.styleable.JzFloatLayout_JzFloatLayout_adsorbXMargin, 0);
        mAdsorbYMargin = a.getDimensionPixelSize(R.styleable.JzFloatLayout_JzFloatLayout_adsorbYMargin, 0);
        mIsHalfHidden = a.getBoolean(R.styleable.JzFloatLayout_JzFloatLayout_isHalfHidden, true);
        mDisplayDuration = a.getInt(R.styleable.JzFloatLayout_JzFloatLayout_displayDuration, 3000);
        mDisplayStep = a.getInt(R.styleable.JzFloatLayout_JzFloatLayout_displayStep, 300);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDartListener(OnDartListener listener) {
        mOnDartListener = listener;
    }

    /**
     * Turns the tuck timer on or off; on, the icon tucks displayDuration ms after the last touch.
     */
    public void startTimer(boolean start) {
        mTimerOn = start;
        scheduleHide();
    }

    /**
     * Whether the icon may tuck past the edge; off brings a tucked icon back.
     */
    public void setIsStartMoveToEdge(boolean isStartMoveToEdge) {
        mIsStartMoveToEdge = isStartMoveToEdge;
        if (!isStartMoveToEdge) {
            showFull();
        }
        scheduleHide();
    }

    /** Whether drag-to-hide is allowed; drags report it as dartHide. */
    public void setIsDartHide(boolean isDartHide) {
        mIsDartHide = isDartHide;
    }

    public boolean getShowHide() {
        return mIsDartHide;
    }

    /** True while tucked half past the edge. */
    public boolean isHided() {
        return mHided;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children (icon, red dot) never take the touch.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mHideRunnable);
                animate().cancel();
                if (mHided) {
                    // Out at once, so the drag starts from the side.
                    mHided = false;
                    setX(sideX());
                }
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = getX();
                mDownY = getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    moveTo(mDownX + dx, mDownY + dy);
                    if (mOnDartListener != null) {
                        mOnDartListener.onDartListener(true, false, mIsDartHide);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Reported before sticking, so the listener sees where it was let go.
                    if (mOnDartListener != null) {
                        mOnDartListener.onDartListener(false, true, mIsDartHide);
                    }
                    stickToSide();
                } else {
                    performClick();
                }
                mDragging = false;
                scheduleHide();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    stickToSide();
                }
                mDragging = false;
                scheduleHide();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (mOnDartListener != null) {
            mOnDartListener.onClick();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mHideRunnable);
        super.onDetachedFromWindow();
    }

    private View parentView() {
        return getParent() instanceof View ? (View) getParent() : null;
    }

    /** Moves within the parent, keeping the margins. */
    private void moveTo(float x, float y) {
        View parent = parentView();
        if (parent == null) {
            return;
        }
        float maxX = parent.getWidth() - getWidth() - mAdsorbXMargin;
        float maxY = parent.getHeight() - getHeight() - mAdsorbYMargin;
        setX(Math.max(mAdsorbXMargin, Math.min(x, maxX)));
        setY(Math.max(mAdsorbYMargin, Math.min(y, maxY)));
    }

    private boolean onLeftSide() {
        View parent = parentView();
        if (mAdsorbMode == ADSORB_LEFT || parent == null) {
            return true;
        }
        if (mAdsorbMode == ADSORB_RIGHT) {
            return false;
        }
        return getX() + getWidth() / 2f < parent.getWidth() / 2f;
    }

    /** x of the icon stuck to its side. */
    private float sideX() {
        View parent = parentView();
        if (onLeftSide() || parent == null) {
            return mAdsorbXMargin;
        }
        return parent.getWidth() - getWidth() - mAdsorbXMargin;
    }

    private void stickToSide() {
        animate().x(sideX()).setDuration(mDisplayStep).start();
    }

    private void scheduleHide() {
        removeCallbacks(mHideRunnable);
        if (mTimerOn && mIsStartMoveToEdge && mIsHalfHidden && !mHided) {
            postDelayed(mHideRunnable, mDisplayDuration);
        }
    }

    /** Tucks half the icon past the side it is on. */
    private void hideHalf() {
        View parent = parentView();
        if (parent == null || parent.getWidth() == 0 || !mTimerOn || !mIsStartMoveToEdge) {
            return;
        }
        float x = onLeftSide() ? -getWidth() / 2f : parent.getWidth() - getWidth() / 2f;
        mHided = true;
        animate().x(x).setDuration(mDisplayStep).start();
    }

    /** Brings a tucked icon back to its side. */
    private void showFull() {
        if (!mHided) {
            return;
        }
        mHided = false;
        stickToSide();
    }

    public interface OnDartListener {
        void onClick();

        void onDartListener(boolean dragging, boolean released, boolean dartHide);
    }
}
