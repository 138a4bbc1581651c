package com.evratia.ledmanager.ui;

/**
 * Interface for listening location's move action.
 */
public interface OnItemMoveListener {
    /**
     * Move the item from first position to last position.
     *
     * @param fromPos first position.
     * @param toPos   last position.
     */
    void onItemMove(int fromPos, int toPos);
}
