/*
 * Keeps a page count and a current page, set by initData and moved by changeCurrentPage, and each
 * call invalidates the view so onDraw repaints the row from those two fields. Dot size and spacing
 * are fixed once, in the constructor, from the screen density.
 */
package com.nordabex.meituan.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator under the emoji pager: one dot a page, centred, the current page's dot darker.
 */
public class DotView extends View {
    private int mPageCount;
    private int mCurrentPage;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mGap;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius 3 dp and gap 8 dp in pixels; at density 2.0 they are 6 px and 16 px.
        mRadius = 3 * density;
        mGap = 8 * density;
    }

    public void initData(int pageCount, int currentPage) {
        mPageCount = pageCount;
        mCurrentPage = currentPage;
        invalidate();
    }

    public void changeCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one dot diameter plus the vertical padding; the width takes what the
        // parent offers.
        int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = mRadius * 2 + mGap;
        // The row is pageCount * step - gap wide, since no gap follows the last dot; with radius
        // 6, gap 16, 8 pages and width 400, step is 28, the row is 208, and the first centre is
        // (400 - 208) / 2 + 6 = 102.
        float x = (getWidth() - (mPageCount * step - mGap)) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mPageCount; i++) {
            // A current page outside 0..pageCount-1 leaves every dot light, and a page count of 0
            // draws nothing.
            mPaint.setColor(i == mCurrentPage ? Color.parseColor("#666666") : Color.parseColor("#CCCCCC"));
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
        }
    }
}
