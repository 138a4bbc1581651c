/*
 * Saves one undo/redo step: a region, a string stored with it, an optional RegionView, an undo
 * type and, for layer moves, a RegionPosition. id is set only through setId. regionPosition is
 * public as well as having accessors.
 */
package com.evratia.ledmanager.app.model;

import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;

/**可以撤销和前进的数据保存实体*/
public class UndoRedoDataInfo {
    
    private ProgramForGson.Region region;
    private String jsonString;
    private String id;
    private RegionView regionView; // 区域
    /**
     * Stays 0 (new region) when the two-argument constructor is used.
     */
    private int undoType; // 0 - 新增区域 1 - 新增Item 2 - Item发生变化
    /**
     * Set only for layer changes; it is null otherwise unless assigned.
     */
    public RegionPosition regionPosition; // 层级发生变化的数据
    
    /**
     * regionView stays null and undoType stays 0.
     */
    public UndoRedoDataInfo(ProgramForGson.Region region, String jsonString) {
        this.region = region;
        this.jsonString = jsonString;
    }
    
    public UndoRedoDataInfo(RegionView regionView, ProgramForGson.Region region, String jsonString, int undoType) {
        this.regionView = regionView;
        this.region = region;
        this.jsonString = jsonString;
        this.undoType = undoType;
    }
    
    public RegionView getRegionView() {
        return regionView;
    }
    
    public int getUndoType() {
        return undoType;
    }
    
    public void setUndoType(int undoType) {
        this.undoType = undoType;
    }
    
    public void setRegionView(RegionView regionView) {
        this.regionView = regionView;
    }
    
    public RegionPosition getRegionPosition() {
        return regionPosition;
    }
    
    public void setRegionPosition(RegionPosition regionPosition) {
        this.regionPosition = regionPosition;
    }
    
    public ProgramForGson.Region getRegion() {
        return region;
    }
    
    public void setRegion(ProgramForGson.Region region) {
        this.region = region;
    }
    
    public String getJsonString() {
        return jsonString;
    }
    
    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
}
