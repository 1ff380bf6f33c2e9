/*
 * Lets a MaterialRatingBar respond to taps but not drags. It installs a touch listener that
 * consumes move events and judges each release by how far the finger travelled horizontally since
 * the press.
 */
package com.nordabex.meituan.utils;

import android.view.MotionEvent;
import android.view.View;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingbarUtils {

    public static void RatingbarBanScroll(MaterialRatingBar materialRatingBar) {

        materialRatingBar.setOnTouchListener(new View.OnTouchListener() {

            private float downXValue;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Save the X position
                    downXValue = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 禁止滑动
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {//只能点击
                    float currentX = event.getX();
                    float moveXValue = 0;
                    // moveXValue is the absolute horizontal distance. A press at 100 and a release
                    // at 104 give 4, which is below 10, so false lets the bar treat the release as
                    // a tap. A release at 130 gives 30, and that release is consumed.
                    if (currentX < downXValue) {
                        moveXValue = downXValue - currentX;
                    } else if (currentX > downXValue) {
                        moveXValue = currentX - downXValue;
                    }
                    return !(moveXValue < 10);
                } else {
                    return false;
                }
                // Reached after ACTION_DOWN, so the press is not consumed and the bar still
                // receives it.
                return false;
            }
        });
    }
}
