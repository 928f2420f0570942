/*
 * Holds one home-grid category: a type code, an icon resource id and its label text.
 */
package com.sydarel.fileofolder.home;

/**
 * One category of the home grid.
 */
public class CategoryItem {

    public int type;
    public int iconResId;
    public String text;

    public CategoryItem(int type, int iconResId, String text) {
        this.type = type;
        this.iconResId = iconResId;
        this.text = text;
    }
}
