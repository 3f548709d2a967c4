/*
 * Groups a category name with its list of menu entries; the setter stores the given list reference
 * as is.
 */
package com.ixrito.composer.coreapi.models;

import java.util.List;

public class CategoryMenuEntry {

    private String name;

    private List<MenuEntry> menuEntryList;

    public List<MenuEntry> getMenuEntryList() {
        return menuEntryList;
    }

    public String getName() {
        return name;
    }

    public void setMenuEntryList(List<MenuEntry> menuEntryList) {
        this.menuEntryList = menuEntryList;
    }

    public void setName(String name) {
        this.name = name;
    }
}
