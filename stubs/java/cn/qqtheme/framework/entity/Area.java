// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry serves: what a province, a
// city and a county have in common, their name.
package cn.qqtheme.framework.entity;

public abstract class Area {

    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getName() {
        return areaName;
    }
}
