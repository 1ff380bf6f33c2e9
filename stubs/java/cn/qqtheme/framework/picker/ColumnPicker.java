// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry serves: what its pickers
// share. A dialog at the bottom of the screen with Cancel and OK over one or more scrolling columns
// of choices; OK hands the chosen values to the picker's listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class ColumnPicker {

    /** The line between the rows of a column. */
    public static class DividerConfig {
        final int color;

        public DividerConfig(int color) {
            this.color = color;
        }
    }

    interface OnSelectListener {
        void onSelected(int index);
    }

    protected final Activity activity;
    private final Dialog dialog;
    private int textColorSelected = 0xFF0288CE;
    private int textColorNormal = 0xFF999999;
    private int pressedTextColor = 0xFF0288CE;
    private int labelTextColor = 0xFF0288CE;
    private int submitTextColor = 0xFF0288CE;
    private int cancelTextColor = 0xFF999999;
    private DividerConfig dividerConfig = new DividerConfig(0xFFEEEEEE);

    protected ColumnPicker(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void setTextColor(int selectedColor, int normalColor) {
        textColorSelected = selectedColor;
        textColorNormal = normalColor;
    }

    public void setPressedTextColor(int color) {
        pressedTextColor = color;
    }

    public void setLabelTextColor(int color) {
        labelTextColor = color;
    }

    /** null: no lines between the rows. */
    public void setDividerConfig(DividerConfig config) {
        dividerConfig = config;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    /** Builds the columns afresh (current colours and choices) and shows the dialog. */
    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout top = new LinearLayout(activity);
        top.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = makeButton("取消", cancelTextColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView submit = makeButton("确定", submitTextColor);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        top.addView(cancel);
        top.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        top.addView(submit);
        root.addView(top);
        View line = new View(activity);
        line.setBackgroundColor(0xFFE0E0E0);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout columns = new LinearLayout(activity);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        makeColumns(columns);
        root.addView(columns);

        dialog.setContentView(root);
        dialog.show();
    }

    /** Adds the picker's columns (addColumn) to the row. */
    protected abstract void makeColumns(LinearLayout row);

    /** OK was pressed: hand the chosen values to the listener. */
    protected abstract void onSubmit();

    /** A column of choices with an optional label above it; picking a row calls onSelect. */
    Column addColumn(LinearLayout row, String label, OnSelectListener onSelect) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        if (label != null) {
            TextView labelView = new TextView(activity);
            labelView.setText(label);
            labelView.setTextColor(labelTextColor);
            labelView.setGravity(Gravity.CENTER);
            labelView.setPadding(0, dp(6), 0, dp(6));
            box.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Column column = new Column(activity, onSelect);
        box.addView(column.list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));
        row.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return column;
    }

    private TextView makeButton(String text, int color) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setPadding(dp(16), dp(12), dp(16), dp(12));
        return button;
    }

    int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    /** One scrolling list of texts; the chosen row is drawn in the selected colour. */
    class Column extends BaseAdapter {
        final ListView list;
        private final OnSelectListener onSelect;
        private List<String> items = new ArrayList<>();
        private int selected;

        Column(Context context, OnSelectListener onSelect) {
            this.onSelect = onSelect;
            list = new ListView(context);
            list.setAdapter(this);
            if (dividerConfig == null) {
                list.setDivider(null);
                list.setDividerHeight(0);
            } else {
                list.setDivider(new ColorDrawable(dividerConfig.color));
                list.setDividerHeight(1);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selected = position;
                    notifyDataSetChanged();
                    Column.this.onSelect.onSelected(position);
                }
            });
        }

        /** New choices, with the row at index chosen (and scrolled to). */
        void setItems(List<String> items, int index) {
            this.items = items;
            selected = Math.max(0, Math.min(index, items.size() - 1));
            notifyDataSetChanged();
            list.setSelection(Math.max(0, selected - 2));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            view.setText(items.get(position));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setMinHeight(dp(40));
            view.setTextColor(position == selected ? ColorStateList.valueOf(textColorSelected)
                    : new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                    new int[]{pressedTextColor, textColorNormal}));
            return view;
        }
    }
}
