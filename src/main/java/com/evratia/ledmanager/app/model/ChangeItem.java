/*
 * Carries a request to change one item at itemPosition. It holds either a new media list or a
 * clock type. Each constructor fixes the action, and the action tells which payload field holds
 * meaningful data.
 */
package com.evratia.ledmanager.app.model;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class ChangeItem {
    
    public static final int CHANGE_MEDIA = 0;
    public static final int CHANGE_CLOCK = 1;
    private int action;
    private int clockType;// 0 - 时间 1 - 日期 2 - 星期
    
    private int itemPosition;
    private List<LocalMedia> localMediaList;

    public int getClockType() {
        return clockType;
    }

    /**
     * Media change: clockType stays 0, which by its field comment is the time type.
     */
    public ChangeItem(List<LocalMedia> localMediaList, int itemPosition) {
        this.localMediaList = localMediaList;
        this.itemPosition = itemPosition;
        action = CHANGE_MEDIA;
    }
    
    /**
     * Clock change: localMediaList stays null.
     */
    public ChangeItem(int itemPosition, int clockType) {
        this.itemPosition = itemPosition;
        this.clockType = clockType;
        action = CHANGE_CLOCK;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public List<LocalMedia> getLocalMediaList() {
        return localMediaList;
    }

    public void setLocalMediaList(List<LocalMedia> localMediaList) {
        this.localMediaList = localMediaList;
    }

    public int getAction() {
        return action;
    }
}
