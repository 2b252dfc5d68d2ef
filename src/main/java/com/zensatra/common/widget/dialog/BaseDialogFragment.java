package com.zensatra.common.widget.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the SDK's dialogs. T is the subclass itself, so the setters chain on it.
 * The content is layoutView() when that is not null, else the layout layoutRes().
 */
public abstract class BaseDialogFragment<T extends BaseDialogFragment<T>> extends DialogFragment {

    protected Context mContext;

    private FragmentManager mFragmentManager;
    private int mGravity = Gravity.CENTER;
    // Fractions of the screen; 0 leaves that side to the layout.
    private float mWidthScale;
    private float mHeightScale;
    // Keep: resize against the current screen on every start. Otherwise the first size is reused.
    private boolean mKeepWidthScale;
    private boolean mKeepHeightScale;
    private int mWidthPx;
    private int mHeightPx;
    private boolean mCancelableOutside = true;

    protected abstract int layoutRes();

    protected abstract View layoutView();

    protected abstract ViewHandlerListener viewHandler();

    protected abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = layoutView();
        if (view == null) {
            view = inflater.inflate(layoutRes(), container, false);
        }
        return view;
    }

    /**
     * Subclasses that override this call super last: it runs the view handler and initView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewHandlerListener handler = viewHandler();
        if (handler != null) {
            handler.convertView(view, this);
        }
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(mCancelableOutside);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (mWidthScale > 0 && (mKeepWidthScale || mWidthPx == 0)) {
            mWidthPx = (int) (metrics.widthPixels * mWidthScale);
        }
        if (mHeightScale > 0 && (mKeepHeightScale || mHeightPx == 0)) {
            mHeightPx = (int) (metrics.heightPixels * mHeightScale);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = mGravity;
        if (mWidthPx > 0) {
            lp.width = mWidthPx;
        }
        if (mHeightPx > 0) {
            lp.height = mHeightPx;
        }
        window.setAttributes(lp);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setWidthScale(float widthScale) {
        mWidthScale = widthScale;
        return self();
    }

    public T setHeightScale(float heightScale) {
        mHeightScale = heightScale;
        return self();
    }

    public T setKeepWidthScale(boolean keep) {
        mKeepWidthScale = keep;
        return self();
    }

    public T setKeepHeightScale(boolean keep) {
        mKeepHeightScale = keep;
        return self();
    }

    public T setGravity(int gravity) {
        mGravity = gravity;
        return self();
    }

    /**
     * Whether a touch outside the window closes it.
     */
    public T setCancelableOutside(boolean cancelable) {
        mCancelableOutside = cancelable;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelable);
        }
        return self();
    }

    /**
     * Whether the dialog can be cancelled at all (back key included); false also blocks outside touches.
     */
    public T setCancelableAll(boolean cancelable) {
        setCancelable(cancelable);
        if (!cancelable) {
            setCancelableOutside(false);
        }
        return self();
    }

    public T setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return self();
    }

    /**
     * Shows on the manager given by setFragmentManager, tagged with the class name. The show
     * completes at once, so isAdded() is true when this returns.
     */
    public void show() {
        if (mFragmentManager == null) {
            throw new IllegalStateException("setFragmentManager was not called");
        }
        show(mFragmentManager, getClass().getSimpleName());
        mFragmentManager.executePendingTransactions();
    }
}
