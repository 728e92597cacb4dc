/*
 * Supplies one tab's title and its selected and unselected icon ids to the tab layout library
 * through the CustomTabEntity getters.
 */
package cn.elnedex.app.model

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity : CustomTabEntity {
    var title: String
    /**
     * Both icon ids default to 0 but are always overwritten by the constructor.
     */
    var selectedIcon = 0
    var unSelectedIcon = 0
    constructor(title: String, selectedIcon: Int, unSelectedIcon: Int) {
        this.title = title
        this.selectedIcon = selectedIcon
        this.unSelectedIcon = unSelectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabTitle(): String {
        return title
    }
}
