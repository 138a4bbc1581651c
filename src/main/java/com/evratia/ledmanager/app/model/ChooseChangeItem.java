/*
 * Immutable event holding one item position, fixed in the constructor and read through
 * getItemPosition.
 */
package com.evratia.ledmanager.app.model;

/**
 * Asks the page to pick new content for the item at this position of the region in edit mode.
 */
public class ChooseChangeItem {

    private int itemPosition;

    public ChooseChangeItem(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public int getItemPosition() {
        return itemPosition;
    }
}
