/*
 * Arranges children in rows that wrap like text. onMeasure sums the row heights to size the
 * layout, and onLayout splits the children into rows again from their measured sizes and places
 * each one, so onLayout relies on onMeasure having run first. The lines and lineHeights lists are
 * rebuilt on every layout pass. Rows start at the right edge when the rtl flag is set, and with
 * END gravity each row's children are also visited in reverse order.
 */
package com.solvavan.superrecorder.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LineWrapLinearLayout extends LinearLayout {

    public boolean rtl;
    public int maxLine = 100;
    public List<List<View>> lines = new ArrayList<>();
    public List<Integer> lineHeights = new ArrayList<>();
    public boolean endGravity;

    public LineWrapLinearLayout(Context context) {
        super(context);
        initGravity();
    }

    public LineWrapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGravity();
    }

    public LineWrapLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGravity();
    }

    // Children are placed from the end side when gravity is END, mirrored for RTL layouts
    public final void initGravity() {
        // Below API 24 the gravity is not read and START is assumed.
        int gravity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getGravity() : Gravity.START;
        int absolute = gravity & Gravity.END;
        endGravity = absolute == Gravity.END;
        // Here rtl means placing from the right edge, so a right-to-left locale with start gravity
        // and a left-to-right locale with end gravity both set it. With END gravity, walking a row
        // backwards from the right edge keeps the last child at that edge and the others in their
        // usual order to its left.
        rtl = AppUtils.isRtl(getContext()) ? !endGravity : endGravity;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returns LinearLayout params, which carry margins, so the MarginLayoutParams casts in
        // measure and layout succeed for children inflated from XML.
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

            // A child that does not fit closes the current row. If the first visible child is
            // already wider than the row, an empty row of height 0 is recorded before it.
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
        // The last row is never closed inside the loop, so it is added here; with no children this
        // adds one empty row.
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        int lineNum = lines.size();

        int left = 0;
        int top = getPaddingTop();

        // From here width is the full measured width, padding included, because right-edge
        // placement subtracts the right padding itself.
        width = getMeasuredWidth();

        for (int i = 0; i < lineNum; i++) {
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);

            int viewNum = lineViews.size();
            left = 0;

            for (int j = 0; j < viewNum; j++) {
                View child = endGravity ? lineViews.get(viewNum - j - 1) : lineViews.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams cParams = (MarginLayoutParams) child.getLayoutParams();

                int lc = 0;
                int rc = 0;

                if (rtl) {
                    // Example: width 300, right padding 10, start margin 4, left 0 and a 50px
                    // child give rc 286 and lc 236.
                    rc = width - getPaddingRight() - (cParams.getMarginStart() + left);
                    lc = rc - child.getMeasuredWidth();
                } else {
                    lc = getPaddingLeft() + left + cParams.leftMargin;
                    rc = lc + child.getMeasuredWidth();
                }

                int tc = top + cParams.topMargin;
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                // left grows by the child's whole margin box in both directions, so the next child
                // sits beside it.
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
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            boolean gone = child.getVisibility() == View.GONE;
            int childWidth = gone ? 0 : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = gone ? 0 : child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Lines wrap at the width inside the padding, as in onLayout.
            if (!gone && lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;


                // Only the first maxLine rows add height, so the measured height stops growing
                // after maxLine rows while onLayout still places every row.
                if (lineCount < maxLine) {
                    height += lineHeight;
                }
                lineCount++;

                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last child closes the open row. Example: width 200, no padding and three 80px
            // children: the third wraps, so width is 160 and two row heights are added.
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                if (lineCount < maxLine) {
                    height += lineHeight;
                }
                lineCount++;
            }
        }
        // With no children the size is just the padding, unless the spec is EXACTLY.
        width = widthMode == MeasureSpec.EXACTLY ? widthSize : width + getPaddingLeft() + getPaddingRight();
        height = heightMode == MeasureSpec.EXACTLY ? heightSize : height;

        setMeasuredDimension(width, height);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }
}
