/*
 * Shows a draggable floating button inside an Activity by inflating the "jzyx_float" layout and
 * adding it to the window's decor view. It is a lazily created singleton tied to the first context
 * passed in, which must be an Activity. Clicks and drag events from JzFloatLayout are passed to
 * the FloatViewCallback and OnDartListener fields, which are read when each event fires, so
 * listeners can be set after creation. The public setters then change the button's background,
 * size, position, red dot and edge-hiding behaviour.
 */
package com.zensatra.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.sdk.open.JZYXApplication;

public class FloatViewManager implements IManager {
    private static final String TAG = "FloatViewManager";

    /**
     * volatile together with the double-checked lock in getInstance means only one instance is
     * ever built, and other threads see it fully constructed.
     */
    private static volatile FloatViewManager sInstance;
    /**
     * Stored preference only; it takes effect the next time setDotVisibility runs.
     */
    private boolean mIsDartHide;
    private Context mContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams baseLayoutParams;
    private FrameLayout view;
    private JzFloatLayout jzFloatLayout;
    private TextView textView;
    private FloatViewCallback mCallback;
    private FloatViewManager.OnDartListener mOnDartListener;

    private FloatViewManager(Context context) {
        init(context);
    }

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * layer whatever context they pass.
     */
    public static FloatViewManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FloatViewManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatViewManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name and returns 0 pixels if the
     * resource is not found.
     */
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @SuppressLint("WrongConstant")
    private void init(Context context) {
        this.mContext = context;
        Activity activity = (Activity) context;
        // 获取窗口
        Window window = activity.getWindow();
        // 获取根布局
        FrameLayout decorView = (FrameLayout) window.getDecorView();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (baseLayoutParams == null) {
            baseLayoutParams = new WindowManager.LayoutParams();
        }
        baseLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        baseLayoutParams.format = PixelFormat.RGBA_8888;
        baseLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        baseLayoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        baseLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        baseLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        baseLayoutParams.x = 0;
        baseLayoutParams.y = 0;
        // The layout and view ids are resolved by resource name through InflaterUtils.
        view = (FrameLayout) LayoutInflater.from(context).inflate(InflaterUtils.getLayout(context, "jzyx_float"), null);
        jzFloatLayout = view.findViewById(InflaterUtils.getIdByName(context, "id", "jz_float"));
        textView = view.findViewById(InflaterUtils.getIdByName(context, "id", "tv_point"));
        jzFloatLayout.setOnDartListener(new JzFloatLayout.OnDartListener() {
            @Override
            public void onClick() {
                JLog.d(TAG, "onClick");
                if (mCallback != null) {
                    mCallback.onViewClick();
                }
            }

            @Override
            public void onDartListener(boolean isDragging, boolean isReleased, boolean isDartHide) {
                JLog.d(TAG, "isDart:" + isDragging + ">>>" + isReleased + ">>>isShow:" + isDartHide);
                if (mOnDartListener != null) {
                    mOnDartListener.onDartListener(isDragging, isReleased, isDartHide);
                }
            }
        });
        jzFloatLayout.startTimer(true);

        // Runs only when the window draws under system bars (the no-limits flag or the
        // lock-while-screen-on flag). In landscape it moves the whole layer in by the status-bar
        // height on the start side.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                || (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON) == WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMarginStart(this.getStatusBarHeight(mContext));
                view.setLayoutParams(layoutParams);
            }
        }
        decorView.addView(view);

        /** 拦截点击事件 **/
        decorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setOnDartListener(OnDartListener onDartListener) {
        this.mOnDartListener = onDartListener;
    }

    public void setAlpha(float alpha) {
        if (this.view != null) {
            this.view.setAlpha(alpha);
        }
    }

    /**
     * Clears the singleton without removing the inflated layer from the decor view, so the next
     * getInstance inflates and adds another layer.
     */
    @Override
    public void destroy() {
        sInstance = null;
        this.baseLayoutParams = null;
        this.windowManager = null;
    }

    public void setCallback(FloatViewCallback callback) {
        this.mCallback = callback;
    }

    /**
     * size is in dp and becomes a square of dip2px(size) pixels using the application context; for
     * example, 48 gives a 48dp by 48dp button. imgStr is resolved as a drawable name.
     */
    public void setBg(String imgStr, int size) {
        if (this.jzFloatLayout != null) {
            this.jzFloatLayout.setBackgroundResource(InflaterUtils.getDrawable(this.mContext, imgStr));
            this.jzFloatLayout.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dip2px(JZYXApplication.getApplication(), size), DensityUtil.dip2px(JZYXApplication.getApplication(), size)));
        }
    }

    public TextView getTextView() {
        return this.textView;
    }

    /**
     * Edge hiding is turned on only when both the stored mIsDartHide and isStartMoveToEdge are
     * true. For example, mIsDartHide true with isStartMoveToEdge false sets it to false.
     */
    public void setDotVisibility(int visibility, boolean isStartMoveToEdge) {
        if (this.textView != null) {
            this.textView.setVisibility(visibility);
        }
        if (this.jzFloatLayout != null) {
            this.jzFloatLayout.setIsStartMoveToEdge(isStartMoveToEdge);
            if (this.mIsDartHide && isStartMoveToEdge) {
                this.jzFloatLayout.setIsDartHide(true);
            } else {
                this.jzFloatLayout.setIsDartHide(false);
            }
        }
    }

    public void setViewVisibility(int visibility) {
        if (this.view != null) {
            this.view.setVisibility(visibility);
        }
    }

    public void setIsDartHide(boolean isDartHide) {
        this.mIsDartHide = isDartHide;
    }

    public JzFloatLayout getJzFloatLayout() {
        return this.jzFloatLayout;
    }

    /**
     * Resets the button to full opacity before moving it; x and y are in pixels relative to the
     * full-screen layer.
     */
    public void setXY(int x, int y) {
        if (this.jzFloatLayout != null) {
            this.jzFloatLayout.setAlpha(1);
            this.jzFloatLayout.setX(x);
            this.jzFloatLayout.setY(y);
        }
    }

    public interface FloatViewCallback {
        void onViewClick();
    }

    public interface OnDartListener {
        void onDartListener(boolean isDragging, boolean isReleased, boolean isDartHide);
    }
}
