/*
 * Holds a menu entry's display name and resource id, set together by the two-argument constructor.
 */
package com.nordabex.meituan.model

class MainMenu() {

    lateinit var name: String
    var resourceId: Int = 0

    constructor(resourceId: Int, name: String) : this() {
        this.resourceId = resourceId;
        this.name = name;
    }

}
