/*
 * Lays out radio buttons in rows that wrap at the available width. onMeasure adds up the row
 * heights, capped at maxLine rows, and onLayout splits the children into rows again and places
 * them. Placement starts at the right edge only when the locale is right-to-left, and children
 * keep their order within each row.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LineWrapRadioGroup extends RadioGroup {

    public boolean rtl;
    public int maxLine = 100;
    public List<List<View>> lines = new ArrayList<>();
    public List<Integer> lineHeights = new ArrayList<>();

    public LineWrapRadioGroup(Context context) {
        super(context);
        // The direction is read once at construction, so it follows the locale at that time.
        rtl = AppUtils.isRtl(getContext());
    }

    public LineWrapRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        rtl = AppUtils.isRtl(getContext());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // RadioGroup params extend the margin-carrying LinearLayout params, which the
        // MarginLayoutParams casts below rely on.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        lines.clear();
        lineHeights.clear();

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;

        List<View> lineViews = new ArrayList<>();
        int lineHeight = 0;

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // A GONE child stays in its line but takes no space in it.
            if (child.getVisibility() == View.GONE) {
                lineViews.add(child);
                continue;
            }

            MarginLayoutParams cParams = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Overflow closes the row. The fitting test uses the width inside the padding, while
            // placement uses the full measured width.
            if (lineWidth + childWidth + cParams.leftMargin + cParams.rightMargin > width) {
                lineHeights.add(lineHeight);
                lines.add(lineViews);
                lineHeight = childHeight + cParams.topMargin + cParams.bottomMargin;
                lineViews = new ArrayList<>();
                lineWidth = 0;
            }
            lineWidth += childWidth + cParams.leftMargin + cParams.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + cParams.topMargin
                    + cParams.bottomMargin);
            lineViews.add(child);
        }
        // Adds the row still open after the loop, so there is always at least one row, and it is
        // empty when there are no children.
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        int lineNum = lines.size();

        int left = 0;
        int top = getPaddingTop();

        width = getMeasuredWidth();

        for (int i = 0; i < lineNum; i++) {
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);

            left = 0;
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children hold no position and do not advance left.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams cParams = (MarginLayoutParams) child.getLayoutParams();

                int lc = 0;
                int rc = 0;

                if (rtl) {
                    // In right-to-left placement children run leftwards from the inner right edge,
                    // with the start margin counted from that edge.
                    rc = width - getPaddingRight() - (cParams.getMarginStart() + left);
                    lc = rc - child.getMeasuredWidth();
                } else {
                    lc = getPaddingLeft() + left + cParams.leftMargin;
                    rc = lc + child.getMeasuredWidth();
                }

                int tc = top + cParams.topMargin;
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += cParams.leftMargin + child.getMeasuredWidth()
                        + cParams.rightMargin;

            }
            top += lineHeight;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = getPaddingBottom() + getPaddingTop();

        int lineWidth = 0;
        int lineHeight = 0;
        int lineCount = 0;

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // measureChild passes the parent's specs minus padding but not margins; the margins
            // are added back when summing widths and heights.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            boolean gone = child.getVisibility() == View.GONE;
            int childWidth = gone ? 0 : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = gone ? 0 : child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A GONE child adds nothing and never starts a new row.
            if (!gone && lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;


                // Rows past maxLine are counted but add no height; with maxLine 2 and four rows,
                // only two row heights are summed.
                if (lineCount < maxLine) {
                    height += lineHeight;
                }
                lineCount++;

                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                if (lineCount < maxLine) {
                    height += lineHeight;
                }
                lineCount++;
            }
        }
        // EXACTLY specs are taken as given; otherwise width is the widest row plus the horizontal
        // padding.
        width = widthMode == MeasureSpec.EXACTLY ? widthSize : width + getPaddingLeft() + getPaddingRight();
        height = heightMode == MeasureSpec.EXACTLY ? heightSize : height;

        setMeasuredDimension(width, height);
    }

    public void setMaxLine(int maxLine) {
        // This takes effect on the next measure pass; nothing here requests one.
        this.maxLine = maxLine;
    }
}
