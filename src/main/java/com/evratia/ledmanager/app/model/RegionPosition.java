/*
 * Records a layer change as a from-layer string and a to-layer string.
 */
package com.evratia.ledmanager.app.model;

/**区域在图层的信息*/
public class RegionPosition {
    
    private String fromLayer;
    private String toLayer;
    
    public RegionPosition(String fromLayer, String toLayer) {
        this.fromLayer = fromLayer;
        this.toLayer = toLayer;
    }
    
    public String getFromLayer() {
        return fromLayer;
    }
    
    public void setFromLayer(String fromLayer) {
        this.fromLayer = fromLayer;
    }
    
    public String getToLayer() {
        return toLayer;
    }
    
    public void setToLayer(String toLayer) {
        this.toLayer = toLayer;
    }
}
