/*
 * Groups a list of program entries under one type string; both stay null until set.
 */
package com.evratia.ledmanager.app.model;

import java.util.List;

public class ProgramsContents {
    private String type;
    private List<ProgramContent> content;
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public List<ProgramContent> getContent() {
        return content;
    }
    
    public void setContent(List<ProgramContent> content) {
        this.content = content;
    }
}
