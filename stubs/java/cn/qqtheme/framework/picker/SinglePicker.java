// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry serves: picks one item of a
// list (shown by its text).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SinglePicker<T> extends ColumnPicker {

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    private final List<T> items;
    private int selectedIndex;
    private OnItemPickListener<T> listener;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void makeColumns(LinearLayout row) {
        List<String> texts = new ArrayList<>();
        for (T item : items) texts.add(String.valueOf(item));
        addColumn(row, null, index -> selectedIndex = index).setItems(texts, selectedIndex);
    }

    @Override
    protected void onSubmit() {
        if (listener != null && selectedIndex >= 0 && selectedIndex < items.size()) {
            listener.onItemPicked(selectedIndex, items.get(selectedIndex));
        }
    }
}
