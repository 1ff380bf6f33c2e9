// Stand-in for previewlibrary (com.previewlibrary), not served by any registry: the full-screen
// preview. A ViewPager of the caller's BasePhotoFragment class, one page per item, starting at
// the given index, with an "n/m" indicator.
package com.previewlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;

import java.util.ArrayList;

public class GPreviewActivity extends FragmentActivity {

    static final String KEY_DATA = "previewlibrary.data";
    static final String KEY_FRAGMENT = "previewlibrary.fragment";
    static final String KEY_INDEX = "previewlibrary.index";
    static final String KEY_SINGLE_FLING = "previewlibrary.single_fling";

    private ArrayList<IThumbViewInfo> items;
    private TextView tvIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = getIntent().getParcelableArrayListExtra(KEY_DATA);
        if (items == null) items = new ArrayList<>();
        Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra(KEY_FRAGMENT);
        if (fragmentClass == null) fragmentClass = BasePhotoFragment.class;
        final Class<?> pageClass = fragmentClass;
        final boolean singleFling = getIntent().getBooleanExtra(KEY_SINGLE_FLING, false);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        // Pages open straight at the chosen index. Item bounds are never read, so there is no zoom
        // from the thumbnail into full screen and no drag-down to close, unlike the library's
        // preview, which has both.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Fragment getItem(int position) {
                Fragment page = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pageClass.getName());
                Bundle args = new Bundle();
                args.putParcelable(BasePhotoFragment.KEY_ITEM, items.get(position));
                args.putBoolean(BasePhotoFragment.KEY_SINGLE_FLING, singleFling);
                page.setArguments(args);
                return page;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvIndicator = new TextView(this);
        tvIndicator.setTextColor(Color.WHITE);
        tvIndicator.setTextSize(16);
        tvIndicator.setPadding(0, 48, 0, 0);
        root.addView(tvIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        pager.setCurrentItem(getIntent().getIntExtra(KEY_INDEX, 0));
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        tvIndicator.setText((position + 1) + "/" + items.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) ZoomMediaLoader.getInstance().getLoader().clearMemory(this);
    }
}
