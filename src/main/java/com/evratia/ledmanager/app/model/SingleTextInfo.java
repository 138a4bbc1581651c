/*
 * Holds the text of a single line and the position of its item.
 */
package com.evratia.ledmanager.app.model;

/**一行文字的信息*/
public class SingleTextInfo {
    public String textContent;
    public int itemPosition;
    
    public String getTextContent() {
        return textContent;
    }
    
    /**
     * Returns this so a call can be chained, e.g. new SingleTextInfo().setTextContent("abc");
     * setItemPosition returns void and ends the chain.
     */
    public SingleTextInfo setTextContent(String textContent) {
        this.textContent = textContent;
        return this;
    }
    
    public int getItemPosition() {
        return itemPosition;
    }
    
    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }
    
}
