/*
 * Reports whether a program file exists. It carries the program name and the ip string that the
 * result refers to.
 */
package com.evratia.ledmanager.app.model;

/**程序是否存在的事件*/
public class PostFileExisted {
    
    private boolean isFileExisted;
    private String programName;
    private String ip;
    
    public PostFileExisted(boolean isFileExisted, String programName, String ip) {
        this.isFileExisted = isFileExisted;
        this.programName = programName;
        this.ip = ip;
    }
    
    public String getIp() {
        return ip;
    }
    
    public void setIp(String ip) {
        this.ip = ip;
    }
    
    public String getProgramName() {
        return programName;
    }
    
    public void setProgramName(String programName) {
        this.programName = programName;
    }
    
    public boolean isFileExisted() {
        return isFileExisted;
    }
    
    public void setFileExisted(boolean fileExisted) {
        isFileExisted = fileExisted;
    }
}
