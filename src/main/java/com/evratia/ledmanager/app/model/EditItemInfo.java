/*
 * Pairs an operation type with an item index. Both fields are public and also have accessors.
 */
package com.evratia.ledmanager.app.model;

/**编辑选项的信息*/
public class EditItemInfo {
    public int operateType;
    public int itemIndex;
    
    public EditItemInfo(int operateType, int itemIndex) {
        this.operateType = operateType;
        this.itemIndex = itemIndex;
    }
    
    public int getOperateType() {
        return operateType;
    }
    
    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }
    
    public int getItemIndex() {
        return itemIndex;
    }
    
    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }
    
    /**
     * For example, type 2 and index 5 give "EditItemInfo{operateType=2, itemIndex=5}".
     */
    @Override
    public String toString() {
        return "EditItemInfo{" +
                "operateType=" + operateType +
                ", itemIndex=" + itemIndex +
                '}';
    }
}
