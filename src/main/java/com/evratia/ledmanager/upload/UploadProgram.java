/*
 * Collects the upload plan for one program: the vsn file's task, a remote directory, and a list of
 * file tasks with their byte total. addFileTasks fills the list and the total together, so
 * getTotalSize matches the list only when tasks are added through it. Each call appends, so
 * calling it twice lists every file twice.
 */
package com.evratia.ledmanager.upload;

import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传的节目：vsn文件及节目所用的文件
 */
public class UploadProgram implements Serializable {

    private UploadTask vsnFileTask;
    private String remoteDirtory;
    private List<UploadTask> fileTaskList = new ArrayList<>();
    /**
     * A running sum that only addFileTasks changes; it is never reset.
     */
    private long totalSize = 0;

    public UploadTask getVsnFileTask() {
        return vsnFileTask;
    }

    public void setVsnFileTask(UploadTask vsnFileTask) {
        this.vsnFileTask = vsnFileTask;
    }

    public String getRemoteDirtory() {
        return remoteDirtory;
    }

    public void setRemoteDirtory(String remoteDirtory) {
        this.remoteDirtory = remoteDirtory;
    }

    /**
     * Adds one task per file the first page uses (the page VsnFileHelper points at the uploaded
     * copies): the local file goes to remotePath + its name.
     */
    public void addFileTasks(String remotePath, ProgramForGson vsn) {
        for (ProgramForGson.Region region : vsn.root.body.pages.get(0).regions) {
            for (ProgramForGson.Item item : region.items) {
                if (item.FileSource != null && item.FileSource.hasFile()) {
                    File localFile = new File(item.FileSource.path);
                    fileTaskList.add(new UploadTask(localFile, remotePath + localFile.getName()));
                    // length() reads the local file at this moment, and a missing file counts as 0
                    // bytes. A file used by two items is added twice and counted twice.
                    totalSize += localFile.length();
                }
            }
        }
    }

    public List<UploadTask> getFileTaskList() {
        return fileTaskList;
    }

    /**
     * Bytes of all file tasks (the vsn file not included).
     */
    public long getTotalSize() {
        return totalSize;
    }

    public void deleteVsnFile() {
        FileUtil.deleteIfExists(vsnFileTask.getLocalFile());
    }
}
