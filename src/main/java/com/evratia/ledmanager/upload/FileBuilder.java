/*
 * Contract for producing a file at a given path from common and per-item properties.
 */
package com.evratia.ledmanager.upload;

import java.io.File;
import java.util.List;

public interface FileBuilder {

    public File build(PropertyCommon common, List<PropertyItem> propertyItems,
                      String filePathName);
}
