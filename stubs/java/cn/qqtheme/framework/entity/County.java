// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry serves: a county of the
// address tree (see Province).
package cn.qqtheme.framework.entity;

public class County extends Area {
}
