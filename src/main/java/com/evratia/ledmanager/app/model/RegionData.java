/*
 * Gathers what is known about the content of a region: returned media, clock kind, item type,
 * single-line text info and a flag for scrolling text. There is no constructor, so each field
 * starts at null, 0 or false; an isAnalogClock of 0 means not a clock.
 */
package com.evratia.ledmanager.app.model;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class RegionData {
    
    private List<LocalMedia> localMedias; // 本地返回的媒体文件集合
    /**
     * An int rather than a boolean because it has three values.
     */
    private int isAnalogClock; // 0 - 非时钟 1 - 数字时钟 2 - 模拟时钟
    private int itemType; // Item的源类型，依据ProgramForGson文件
    private SingleTextInfo singleTextInfo; // 一行文字的信息
    private boolean isGoWords; // 是否走字
    
    public boolean isGoWords() {
        return isGoWords;
    }
    
    public void setGoWords(boolean goWords) {
        isGoWords = goWords;
    }
    
    public SingleTextInfo getSingleTextInfo() {
        return singleTextInfo;
    }
    
    public void setSingleTextInfo(SingleTextInfo singleTextInfo) {
        this.singleTextInfo = singleTextInfo;
    }
    
    public List<LocalMedia> getLocalMedias() {
        return localMedias;
    }
    
    public void setLocalMedias(List<LocalMedia> localMedias) {
        this.localMedias = localMedias;
    }
    
    public int getItemType() {
        return itemType;
    }
    
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
    
    public int getIsAnalogClock() {
        return isAnalogClock;
    }
    
    public void setIsAnalogClock(int isAnalogClock) {
        this.isAnalogClock = isAnalogClock;
    }
}
