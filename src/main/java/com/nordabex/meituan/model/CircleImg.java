/*
 * Pairs an image URL with a Boolean addBtn flag, which the one-argument constructor leaves false.
 */
package com.nordabex.meituan.model;

public class CircleImg {

    String url;
    Boolean addBtn = false;

    public CircleImg(String url) {
        super();
        this.url = url;
    }

    /**
     * A null addBtn is stored as given, so getAddBtn can then return null.
     */
    public CircleImg(String url, Boolean addBtn) {
        super();
        this.url = url;
        this.addBtn = addBtn;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getAddBtn() {
        return addBtn;
    }

    public void setAddBtn(Boolean addBtn) {
        this.addBtn = addBtn;
    }
}
