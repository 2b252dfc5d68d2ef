/*
 * Keeps its tabs in mItems in the order they were added, and each item's click listener captures
 * that item's index. A tap reads the old mCurrent, selects the new index and reports both.
 * mCurrent starts at -1, so the first tap reports -1 as the previous position.
 */
package com.zensatra.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar of JTabItems; android:orientation picks a horizontal bar (items share the width) or a
 * vertical one (items stacked). A tap selects the item and is reported; setCurrentItem is silent.
 */
public class JTabLayout extends LinearLayout {

    private final List<JTabItem> mItems = new ArrayList<>();
    private int mCurrent = -1;
    private OnItemSelectedListener mListener;

    public JTabLayout(Context context) {
        super(context);
    }

    public JTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(final JTabItem item) {
        // The size is read before the add, so it equals the new item's index in mItems.
        final int position = mItems.size();
        mItems.add(item);
        // Horizontal bars give each item width 0 and weight 1, so they split the width equally:
        // four items on 1080px get 270px each.
        LayoutParams lp = getOrientation() == HORIZONTAL
                ? new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(item, lp);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must be read before setCurrentItem overwrites mCurrent. Tapping the item
                // that is already selected reports the same value for previous and current.
                int previous = mCurrent;
                setCurrentItem(position);
                if (mListener != null) {
                    mListener.onItemSelected(item, previous, position);
                }
            }
        });
    }

    /** Selects the item at position (selected icon and colour), deselecting the previous one. */
    public void setCurrentItem(int position) {
        // An out-of-range position is ignored and leaves mCurrent as it was.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        // This guard skips the -1 start value, when nothing is selected yet.
        if (mCurrent >= 0 && mCurrent < mItems.size()) {
            mItems.get(mCurrent).setSelected(false);
        }
        mItems.get(position).setSelected(true);
        mCurrent = position;
    }

    /**
     * No range check here, so a bad position throws IndexOutOfBoundsException from the list.
     */
    public JTabItem getBottomItem(int position) {
        return mItems.get(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(JTabItem item, int previousPosition, int currentPosition);
    }
}
