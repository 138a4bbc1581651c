/*
 * Holds the regions and a map of bitmaps keyed by string, used when not in edit mode.
 */
package com.evratia.ledmanager.app.model;

import android.graphics.Bitmap;

import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;

import java.util.HashMap;
import java.util.List;

/**非编辑模式下Region的信息*/
public class RegionInfosUnderNonEditMode {
    /**
     * Package-private, so classes in the same package can read and write it without the accessors.
     */
    List<ProgramForGson.Region> regions;
    HashMap<String, Bitmap> displayBitmap;
    
    public RegionInfosUnderNonEditMode(List<ProgramForGson.Region> regions, HashMap<String, Bitmap> displayBitmap) {
        this.regions = regions;
        this.displayBitmap = displayBitmap;
    }
    
    public List<ProgramForGson.Region> getRegions() {
        return regions;
    }
    
    public void setRegions(List<ProgramForGson.Region> regions) {
        this.regions = regions;
    }
    
    public HashMap<String, Bitmap> getDisplayBitmap() {
        return displayBitmap;
    }
    
    public void setDisplayBitmap(HashMap<String, Bitmap> displayBitmap) {
        this.displayBitmap = displayBitmap;
    }
}
