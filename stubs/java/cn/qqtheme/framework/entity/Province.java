// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry serves: a province of the
// address tree that fastjson reads from the city.json asset, shaped
// [{"areaName":"..","cities":[{"areaName":"..","counties":[{"areaName":".."}]}]}].
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

public class Province extends Area {

    private List<City> cities = new ArrayList<>();

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
