/*
 * Serializable value that pairs a local file with the remote path it is uploaded to. UploadWorker
 * reads both when sending each file.
 */
package com.evratia.ledmanager.upload;

import java.io.File;
import java.io.Serializable;

/**
 * 上传Task
 */
public class UploadTask implements Serializable {

    /**
     * Fixed so that serialized tasks stay readable after the class changes.
     */
    private static final long serialVersionUID = 8992243524208197808L;

    private String remotePath;
    private File localFile;

    public UploadTask(File localFile, String remotePath) {
        super();
        this.remotePath = remotePath;
        this.localFile = localFile;
    }

    public File getLocalFile() {
        return localFile;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
