/*
 * Shows one page of emoji faces as a seven-column grid and turns taps into listener callbacks.
 * setCurrentPage builds a fresh EmoGridViewAdapter for that page, and onItemClick asks that
 * adapter for the tapped cell's resource id, reads the resource's entry name and looks up its last
 * three characters in EmoParser's id-keyed face map. A matched face cell reports its resource id
 * and face name, while the delete cell and unmatched cells report a delete. setCurrentPage must
 * run before any tap, because clicks read the adapter it creates.
 */
package com.nordabex.meituan.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordabex.meituan.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

/**
 *    自定义表情输入控件UI，显示为网格布局,点击表情时通知监听器。
 */

public class EmoGridView extends GridView implements AdapterView.OnItemClickListener{
    public EmoGridView(Context context) {
        this(context, null);
    }

    public EmoGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
    private Context mContext;
    private EmoGridViewAdapter mAdapter;
    private int mCurrentPage;
    OnEmoItemClickListener mOnEmoItemClickListener;

    private void init() {
        this.setNumColumns(7);
        // Five dp of row spacing converted to pixels; at density 2.0 this is 10 px.
        this.setVerticalSpacing((int) (mContext.getResources().getDisplayMetrics().density * 5.0f));
        this.setOnItemClickListener(this);
        this.setSelector(R.drawable.grid_face_selector);
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        mAdapter = new EmoGridViewAdapter(mContext, currentPage);
        this.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Face> nameMap = EmoParser.getKeyFaceMap(mContext);

        // Example: on page 1, position 3 gives an offset of 23 from face_001, and position 20
        // gives an offset past that page's twenty faces.
        int resId = mAdapter.getEmoResId(position);
        // Cells past the last face (the last page's empty cells and its delete cell) have no name.
        String faceName = resId < EmoGridViewAdapter.FACE_COUNT + R.mipmap.face_001 ? getResources().getResourceEntryName(resId) : "";
        String lastText = faceName.substring(Math.max(0, faceName.length() - 3));

        //能精确匹配
        if (nameMap.containsKey(lastText)) {
            String name = nameMap.get(lastText).getFace_name();
            if (mOnEmoItemClickListener != null) {
                // Position 20 is the adapter's delete cell, so even a name match there reports a
                // delete.
                if (position < 20) {
                    mOnEmoItemClickListener.onEmoItemClick(resId, name);
                } else {
                    mOnEmoItemClickListener.onDelItemClick();
                }
            }
        } else if (mOnEmoItemClickListener != null) {
            mOnEmoItemClickListener.onDelItemClick();
        }
    }


    /**
     * Joins the asset's lines with no separator between them; on a read error it returns whatever
     * was read before the failure.
     */
    public String getFromAssets(String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    public void setOnEmoItemClickListener(OnEmoItemClickListener onEmoItemClickListener) {
        mOnEmoItemClickListener = onEmoItemClickListener;
    }

    public interface OnEmoItemClickListener {
        void onEmoItemClick(int imageId, String name);

        void onDelItemClick();
    }

}
