/*
 * Bundles a program region with a displayChild index and, depending on the constructor, a
 * RegionView, a float rate and an undo flag. Fields that a constructor does not take keep their
 * defaults: region null, displayChild and rate 0, regionView null. undoFlag starts true and only
 * the four-argument constructor or setUndoFlag makes it false. Every field except regionView is
 * public, so it can be changed without the setters.
 */
package com.evratia.ledmanager.app.model;

import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;

/**编辑Region的信息*/
public class EditRegionInfo {
    
    public ProgramForGson.Region region;
    public int displayChild;
    /**
     * Defaults to true; only the four-argument constructor and setUndoFlag can change it.
     */
    public boolean undoFlag = true;// 是否受撤销编辑影响
    private RegionView regionView;
    /**
     * Stays 0 unless the three-argument constructor or setRate supplies it.
     */
    public float rate;
    
    public EditRegionInfo() {
    }
    
    /**
     * Leaves regionView null and rate 0.
     */
    public EditRegionInfo(ProgramForGson.Region region, int displayChild) {
        this.region = region;
        this.displayChild = displayChild;
    }
    
    public EditRegionInfo(ProgramForGson.Region region, int displayChild, float rate) {
        this.region = region;
        this.displayChild = displayChild;
        this.rate = rate;
    }
    
    /**
     * Leaves rate at 0.
     */
    public EditRegionInfo(ProgramForGson.Region region, int displayChild, RegionView regionView) {
        this.region = region;
        this.displayChild = displayChild;
        this.regionView = regionView;
    }
    
    public EditRegionInfo(ProgramForGson.Region region, int displayChild, RegionView regionView, boolean undoFlag) {
        this.region = region;
        this.displayChild = displayChild;
        this.regionView = regionView;
        this.undoFlag = undoFlag;
    }
    
    public boolean isUndoFlag() {
        return undoFlag;
    }
    
    public void setUndoFlag(boolean undoFlag) {
        this.undoFlag = undoFlag;
    }
    
    public RegionView getRegionView() {
        return regionView;
    }
    
    public float getRate() {
        return rate;
    }
    
    public void setRate(float rate) {
        this.rate = rate;
    }
    
    public void setRegionView(RegionView regionView) {
        this.regionView = regionView;
    }
    
    public ProgramForGson.Region getRegion() {
        return region;
    }
    
    public void setRegion(ProgramForGson.Region region) {
        this.region = region;
    }
    
    public int getDisplayChild() {
        return displayChild;
    }
    
    public void setDisplayChild(int displayChild) {
        this.displayChild = displayChild;
    }
}
