/*
 * Plain public-field holder tying an absolute path to a type, a region index and an item index,
 * all set by the constructor.
 */
package com.evratia.ledmanager.app.model;

public class VsnSourceAbsPathRecord {
    public String absPath;
    public int itemIndex;
    public int regionIndex;
    public int type;

    public VsnSourceAbsPathRecord(int type, int regionIndex, int itemIndex, String absPath) {
        this.type = type;
        this.regionIndex = regionIndex;
        this.itemIndex = itemIndex;
        this.absPath = absPath;
    }
}
