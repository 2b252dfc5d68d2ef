package com.zensatra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zensatra.common.utils.DensityUtil;

/**
 * Drag-to-hide target: a quarter circle centred on the view's bottom-right corner with a hint.
 * setH_W gives the inset (dp) of the circle from the view's full size: 50,50 when idle, 0,0 to
 * fill the view while the floating icon is over it.
 */
public class HiddenAreaView extends View {

    private static final String HINT = "拖到此处隐藏";

    private final Paint mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mInsetH;
    private int mInsetW;

    public HiddenAreaView(Context context) {
        this(context, null);
    }

    public HiddenAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAreaPaint.setColor(Color.argb(160, 0, 0, 0));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(DensityUtil.dip2px(context, 12));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setH_W(50, 50);
    }

    /**
     * Insets in dp; takes effect on the next draw (setInvalidate).
     */
    public void setH_W(int h, int w) {
        mInsetH = DensityUtil.dip2px(getContext(), h);
        mInsetW = DensityUtil.dip2px(getContext(), w);
    }

    public void setInvalidate() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float rx = Math.max(0, width - mInsetW);
        float ry = Math.max(0, height - mInsetH);
        if (rx == 0 || ry == 0) {
            return;
        }
        mOval.set(width - rx, height - ry, width + rx, height + ry);
        canvas.drawOval(mOval, mAreaPaint);
        // The hint sits in the middle of the visible quarter.
        float textY = height - ry / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(HINT, width - rx / 2, textY, mTextPaint);
    }
}
