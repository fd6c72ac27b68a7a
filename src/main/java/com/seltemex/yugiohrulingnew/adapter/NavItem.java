/*
 * Holds a drawer row's title and icon value; both are set once in the constructor and only read
 * afterwards.
 */
package com.seltemex.yugiohrulingnew.adapter;

/**
 * One navigation drawer entry: its title and the resource id of its icon.
 */
public class NavItem {
    private String title;
    private int icon;

    public NavItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
