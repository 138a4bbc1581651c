/*
 * Immutable event holding one region id, fixed in the constructor and read through getRegionId.
 */
package com.evratia.ledmanager.app.model;

/**
 * Asks the page to select (enter edit mode on) the region with this id, from the layer list or the
 * region list.
 */
public class ChangeEditRegionInfo {

    private String regionId;

    public ChangeEditRegionInfo(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionId() {
        return regionId;
    }
}
