package com.nordabex.meituan.emoji;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages of the emoji panel: each page is an EmoGridView of 20 faces and a delete key, so the
 * FACE_COUNT faces fill 8 pages. Clicks on any page go to the listener set last.
 */
public class EmoViewPagerAdaper extends PagerAdapter {
    private EmoGridView.OnEmoItemClickListener mOnEmoItemClickListener;

    @Override
    public int getCount() {
        return (EmoGridViewAdapter.FACE_COUNT + 19) / 20;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        EmoGridView gridView = new EmoGridView(container.getContext());
        gridView.setCurrentPage(position);
        // Forwards at click time, so a listener set after the page was built still hears it.
        gridView.setOnEmoItemClickListener(new EmoGridView.OnEmoItemClickListener() {
            @Override
            public void onEmoItemClick(int imageId, String name) {
                if (mOnEmoItemClickListener != null) {
                    mOnEmoItemClickListener.onEmoItemClick(imageId, name);
                }
            }

            @Override
            public void onDelItemClick() {
                if (mOnEmoItemClickListener != null) {
                    mOnEmoItemClickListener.onDelItemClick();
                }
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void setOnEmoItemClickListener(EmoGridView.OnEmoItemClickListener onEmoItemClickListener) {
        mOnEmoItemClickListener = onEmoItemClickListener;
    }
}
