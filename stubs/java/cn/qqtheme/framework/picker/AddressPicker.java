// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry serves: picks a province,
// one of its cities and (unless hidden) one of that city's counties.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker extends ColumnPicker {

    /** county is null when the county column is hidden; a level without entries gives null. */
    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final List<Province> provinces;
    private boolean hideCounty;
    private int provinceIndex, cityIndex, countyIndex;
    private OnAddressPickListener listener;
    private Column cityColumn, countyColumn;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeColumns(LinearLayout row) {
        addColumn(row, null, index -> {
            provinceIndex = index;
            cityIndex = 0;
            countyIndex = 0;
            fillCities();
        }).setItems(names(provinces), provinceIndex);
        cityColumn = addColumn(row, null, index -> {
            cityIndex = index;
            countyIndex = 0;
            fillCounties();
        });
        countyColumn = hideCounty ? null : addColumn(row, null, index -> countyIndex = index);
        fillCities();
    }

    @Override
    protected void onSubmit() {
        if (listener == null) return;
        Province province = pick(provinces, provinceIndex);
        City city = pick(cities(), cityIndex);
        County county = hideCounty ? null : pick(counties(), countyIndex);
        listener.onAddressPicked(province, city, county);
    }

    private void fillCities() {
        cityColumn.setItems(names(cities()), cityIndex);
        fillCounties();
    }

    private void fillCounties() {
        if (countyColumn != null) countyColumn.setItems(names(counties()), countyIndex);
    }

    private List<City> cities() {
        Province province = pick(provinces, provinceIndex);
        return province == null || province.getCities() == null ? new ArrayList<City>() : province.getCities();
    }

    private List<County> counties() {
        City city = pick(cities(), cityIndex);
        return city == null || city.getCounties() == null ? new ArrayList<County>() : city.getCounties();
    }

    private static <T> T pick(List<T> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static List<String> names(List<? extends Area> areas) {
        List<String> names = new ArrayList<>();
        for (Area area : areas) names.add(area.getName());
        return names;
    }
}
