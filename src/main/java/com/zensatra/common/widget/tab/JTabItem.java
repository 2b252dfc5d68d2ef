/*
 * Builds one tab entirely in code. A vertical LinearLayout with a 24dp icon over a single-line
 * title is centred in the FrameLayout, and a badge TextView is layered above it. Builder resolves
 * the colours and stores them with the icon ids in the item's fields. setSelected reads those
 * fields to swap the icon and the title colour. create ends with setSelected(false), so every item
 * starts in its normal look. The badge stays GONE until setUnreadNum and is hidden again by
 * setGone.
 */
package com.zensatra.common.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatra.common.utils.DensityUtil;

/**
 * One tab of a JTabLayout: icon over title, with an unread badge at the icon's top-right.
 * Made through Builder; selection switches icon and title colour.
 */
public class JTabItem extends FrameLayout {

    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mBadge;
    /**
     * The constructor is private, so only Builder.create fills these four fields, and it does so
     * before the first setSelected reads them.
     */
    private int mNormalIcon;
    private int mSelectedIcon;
    private int mNormalColor;
    private int mSelectedColor;

    private JTabItem(Context context) {
        super(context);
        // One 4dp pad is used throughout: full on the content, halved for the badge's side padding
        // and top margin. At density 2, pad is 8px and the badge gets 4px.
        int pad = DensityUtil.dip2px(context, 4);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        mIcon = new ImageView(context);
        int iconSize = DensityUtil.dip2px(context, 24);
        content.addView(mIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        content.addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Red pill badge, offset from the centre line to the icon's top-right corner.
        mBadge = new TextView(context);
        mBadge.setTextColor(Color.WHITE);
        mBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        mBadge.setGravity(Gravity.CENTER);
        // 15dp is both the badge height and its minimum width. A corner radius of half that makes
        // a circle for one digit and a pill for wider text such as "99+".
        int badgeSize = DensityUtil.dip2px(context, 15);
        mBadge.setMinWidth(badgeSize);
        mBadge.setPadding(pad / 2, 0, pad / 2, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(badgeSize / 2f);
        mBadge.setBackground(bg);
        mBadge.setVisibility(View.GONE);
        // The badge is laid out top-centre, 2dp from the top, so it sits above the icon's top
        // edge, which starts below the 4dp content padding.
        LayoutParams badgeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, badgeSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeLp.topMargin = pad / 2;
        // The icon is centred too, so shifting the badge by half the icon size (12dp) moves its
        // centre onto the icon's right edge. Translation does not change the measured size of the
        // item.
        mBadge.setTranslationX(iconSize / 2f);
        addView(mBadge, badgeLp);
    }

    /** Shows the badge with the count (99+ above 99). */
    public void setUnreadNum(int num) {
        // Only counts above 99 are capped. Zero or a negative number is shown as written and still
        // makes the badge visible.
        mBadge.setText(num > 99 ? "99+" : String.valueOf(num));
        mBadge.setVisibility(View.VISIBLE);
    }

    /** Hides the badge. */
    public void setGone() {
        mBadge.setVisibility(View.GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Resource id 0 from an unset icon makes ImageView clear the image.
        mIcon.setImageResource(selected ? mSelectedIcon : mNormalIcon);
        mTitle.setTextColor(selected ? mSelectedColor : mNormalColor);
    }

    public static class Builder {
        private final Context context;
        private boolean titleBold;
        private int titleSize;
        private int normalColorRes;
        /**
         * A colour resource left at 0 counts as unset, and color() then falls back to grey or
         * black.
         */
        private int selectedColorRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder titleTextBold(boolean bold) {
            this.titleBold = bold;
            return this;
        }

        /** Title size in pixels; 0 keeps the TextView's default. */
        public Builder titleTextSize(int sizePx) {
            this.titleSize = sizePx;
            return this;
        }

        /** Colour resource id of the title when not selected. */
        public Builder titleNormalColor(int colorRes) {
            this.normalColorRes = colorRes;
            return this;
        }

        /** Colour resource id of the title when selected. */
        public Builder titleSelectedColor(int colorRes) {
            this.selectedColorRes = colorRes;
            return this;
        }

        /** Icons are drawable ids; the item starts unselected. */
        public JTabItem create(int normalIcon, int selectedIcon, String title) {
            JTabItem item = new JTabItem(context);
            item.mNormalIcon = normalIcon;
            item.mSelectedIcon = selectedIcon;
            item.mNormalColor = color(normalColorRes, Color.GRAY);
            item.mSelectedColor = color(selectedColorRes, Color.BLACK);
            item.mTitle.setText(title);
            item.mTitle.setTypeface(Typeface.DEFAULT, titleBold ? Typeface.BOLD : Typeface.NORMAL);
            // A size of 0 or less keeps the default. The pixel unit means the size is not scaled
            // again by the user's font setting.
            if (titleSize > 0) {
                item.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }
            item.setSelected(false);
            return item;
        }

        private int color(int colorRes, int fallback) {
            // getColor(int, Theme) needs API 23 or later.
            return colorRes == 0 ? fallback : context.getResources().getColor(colorRes, context.getTheme());
        }
    }
}
