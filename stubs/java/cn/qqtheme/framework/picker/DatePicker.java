// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry serves: picks a date
// (year, month, day columns) within a range.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePicker extends ColumnPicker {

    /** Month and day come with two digits ("08"). */
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private int startYear = 1970, startMonth = 1, startDay = 1;
    private int endYear, endMonth, endDay;
    private int year, month, day;
    private OnYearMonthDayPickListener listener;
    private Column monthColumn, dayColumn;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        endYear = year = today.get(Calendar.YEAR);
        endMonth = month = today.get(Calendar.MONTH) + 1;
        endDay = day = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int startYear, int startMonth, int startDay) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
    }

    public void setRangeEnd(int endYear, int endMonth, int endDay) {
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeColumns(LinearLayout row) {
        clamp();
        List<String> years = new ArrayList<>();
        for (int y = startYear; y <= endYear; y++) years.add(String.valueOf(y));
        addColumn(row, "年", index -> {
            year = startYear + index;
            clamp();
            fillMonthsAndDays();
        }).setItems(years, year - startYear);
        monthColumn = addColumn(row, "月", index -> {
            month = firstMonth() + index;
            clamp();
            fillMonthsAndDays();
        });
        dayColumn = addColumn(row, "日", index -> day = firstDay() + index);
        fillMonthsAndDays();
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onDatePicked(String.valueOf(year), twoDigits(month), twoDigits(day));
        }
    }

    private void fillMonthsAndDays() {
        List<String> months = new ArrayList<>();
        for (int m = firstMonth(); m <= lastMonth(); m++) months.add(twoDigits(m));
        monthColumn.setItems(months, month - firstMonth());
        List<String> days = new ArrayList<>();
        for (int d = firstDay(); d <= lastDay(); d++) days.add(twoDigits(d));
        dayColumn.setItems(days, day - firstDay());
    }

    /** Keeps the chosen date inside the range and the month. */
    private void clamp() {
        year = Math.max(startYear, Math.min(year, endYear));
        month = Math.max(firstMonth(), Math.min(month, lastMonth()));
        day = Math.max(firstDay(), Math.min(day, lastDay()));
    }

    private int firstMonth() {
        return year == startYear ? startMonth : 1;
    }

    private int lastMonth() {
        return year == endYear ? endMonth : 12;
    }

    private int firstDay() {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    private int lastDay() {
        if (year == endYear && month == endMonth) return endDay;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
