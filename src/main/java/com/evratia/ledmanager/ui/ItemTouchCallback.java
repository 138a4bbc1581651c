/*
 * Connects RecyclerView drag gestures to an OnItemMoveListener. A long press on a row starts a
 * drag. Each time the dragged row crosses another row, both adapter positions are passed on so the
 * listener can reorder its data.
 */
package com.evratia.ledmanager.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private OnItemMoveListener listener;

    public ItemTouchCallback(OnItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 仅允许上下拖动，不允许滑动
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    //拖动
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        // Positions are read at each step of the drag. Dragging row 0 down past rows 1 and 2 gives
        // two calls: (0,1), then (1,2).
        listener.onItemMove(srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition());

        // Returning true tells ItemTouchHelper that the move took effect, so it keeps tracking the
        // holder at its new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }
}
