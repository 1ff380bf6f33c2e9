// Stand-in for lcw ImagePicker (com.lcw.library.imagepicker), not served by any registry: the
// picker screen. Lists the image (and, when asked, video) files under the shared storage's DCIM,
// Pictures and Movies directories, newest first, each shown through the caller's ImageLoader; a
// tap selects up to maxCount (with maxCount 1 the first tap returns), the confirm button returns
// the absolute paths. There is no camera tile (the camera is a device this host does not have).
package com.lcw.library.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ImagePickerActivity extends Activity {

    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};

    private final List<File> files = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private ImagePicker config;
    private Button btnConfirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ImagePicker.getInstance();
        File storage = Environment.getExternalStorageDirectory();
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES}) {
            scan(new File(storage, dir));
        }
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.rgb(51, 51, 51));
        TextView tvTitle = new TextView(this);
        tvTitle.setText(config.title);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(18);
        tvTitle.setPadding(24, 0, 0, 0);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btnConfirm = new Button(this);
        btnConfirm.setOnClickListener(v -> finishWithResult());
        bar.addView(btnConfirm);
        root.addView(bar);

        TextView tvEmpty = new TextView(this);
        tvEmpty.setText("没有可选择的文件");
        tvEmpty.setGravity(Gravity.CENTER);
        root.addView(tvEmpty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(ImagePickerActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    cell.setPadding(4, 4, 4, 4);
                    ImageView img = new ImageView(ImagePickerActivity.this);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(img, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    TextView mark = new TextView(ImagePickerActivity.this);
                    mark.setTextColor(Color.WHITE);
                    mark.setShadowLayer(2, 1, 1, Color.BLACK);
                    mark.setPadding(8, 4, 8, 4);
                    cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                }
                String path = files.get(position).getAbsolutePath();
                config.imageLoader.loadImage((ImageView) cell.getChildAt(0), path);
                int order = selected.indexOf(path) + 1;
                cell.setBackgroundColor(order > 0 ? Color.rgb(26, 173, 25) : Color.TRANSPARENT);
                ((TextView) cell.getChildAt(1)).setText((isVideo(path) ? "▶ " : "") + (order > 0 ? String.valueOf(order) : ""));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setEmptyView(tvEmpty);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(files.get(position).getAbsolutePath()));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        refresh();
    }

    private void scan(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) {
                scan(f);
            } else if ((config.showImage && hasType(f.getName(), IMAGE_TYPES)) || (config.showVideo && isVideo(f.getName()))) {
                files.add(f);
            }
        }
    }

    private static boolean hasType(String name, String[] types) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String type : types) {
            if (lower.endsWith(type)) return true;
        }
        return false;
    }

    private static boolean isVideo(String name) {
        return hasType(name, VIDEO_TYPES);
    }

    private void toggle(String path) {
        if (!selected.remove(path)) {
            if (config.singleType && !selected.isEmpty() && isVideo(selected.get(0)) != isVideo(path)) {
                Toast.makeText(this, "图片和视频不能同时选择", Toast.LENGTH_SHORT).show();
                return;
            }
            if (selected.size() >= config.maxCount) {
                Toast.makeText(this, "最多只能选择" + config.maxCount + "个", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
            if (config.maxCount == 1) {
                finishWithResult();
                return;
            }
        }
        refresh();
    }

    private void refresh() {
        btnConfirm.setText("确定(" + selected.size() + "/" + config.maxCount + ")");
        btnConfirm.setEnabled(!selected.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, selected));
        finish();
    }
}
