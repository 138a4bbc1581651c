package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

/**
 * 编辑界面底部属性面板滑动状态的监听
 */
public interface ItemViewListener {

    /**
     * @param isSlided true while the bottom sheet is being dragged or settling, false once it rests
     */
    void onSlideStateChanged(boolean isSlided);
}
