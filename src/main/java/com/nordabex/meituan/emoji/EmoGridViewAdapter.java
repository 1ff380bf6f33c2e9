/*
 * Supplies the cells for one emoji page: twenty face cells followed by one delete cell. Face
 * resource ids are computed as offsets from face_001, so the page and position map straight to an
 * id. Cells whose offset goes past FACE_COUNT are drawn empty.
 */
package com.nordabex.meituan.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordabex.meituan.R;

public class EmoGridViewAdapter extends BaseAdapter {
    // 表情总数
    public static int FACE_COUNT = 141;
    private int mCurrentPage;
    private Context mContext;
    private int mEmoSize;

    public EmoGridViewAdapter(Context context, int currentPage) {
        mContext = context;
        // Icon edge of 20 dp in pixels, for example 40 px at density 2.0.
        mEmoSize = (int) (mContext.getResources().getDisplayMetrics().density * 20.0f);
        mCurrentPage = currentPage;
    }

    public int getEmoResId(int position) {
        return mCurrentPage * 20 + position + R.mipmap.face_001;
    }

    @Override
    public int getCount() {
        // Twenty faces plus the delete cell at position 20.
        return 21;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mEmoSize, mEmoSize);
        ImageView imageView;
        //初始化ImageView
        imageView = new ImageView(parent.getContext());
        int resourceId;
        if (position < 20) {
            resourceId = getEmoResId(position);
        } else {
            resourceId = R.mipmap.icon_delete;
        }
        //只显示有效范围内的表情和删除按钮
        if ((resourceId <= FACE_COUNT + R.mipmap.face_001 - 1) || resourceId == R.mipmap.icon_delete) {
            imageView.setImageResource(resourceId);
        } else {//否则返回空布局
            return linearLayout;
        }
        //为ImageView定义宽和高
        imageView.setLayoutParams(param);
        //把ImageView加进线性布局
        linearLayout.addView(imageView);
        linearLayout.setGravity(Gravity.CENTER);
        return linearLayout;
    }
}
