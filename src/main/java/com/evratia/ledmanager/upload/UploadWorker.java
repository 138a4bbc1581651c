/*
 * Runs one upload session for an UploadProgram against a host. It logs in, publishes the
 * FtpUploader on EventBus, sends every file task not already on the server, then sends the
 * program's vsn file task, and closes the connection. The int result tells success (1) apart from
 * a transfer failure (0) and a failed login (2).
 */
package com.evratia.ledmanager.upload;

import android.util.Log;

import java.io.File;

import org.apache.commons.net.ftp.FTPFile;
import org.greenrobot.eventbus.EventBus;

public class UploadWorker {


    private static final String TAG = UploadWorker.class.getSimpleName();


    private FtpUploader uploader;
    private UploadProgram program;

    public UploadWorker(UploadProgram program) {
        this.program = program;
    }

    /**
     * A file counts as already uploaded only when a remote regular file has the same name and the
     * same byte length. For example, a 1024-byte a.mp4 matches only a remote a.mp4 of 1024 bytes.
     * A null or empty listing means nothing is skipped.
     */
    private boolean containsRemoteFile(File localFile, FTPFile[] remoteFiles) {
        if (localFile == null || remoteFiles == null || remoteFiles.length <= 0) {
            return false;
        }

        boolean isExist = false;
        for (int i = 0; i < remoteFiles.length; i++) {
            FTPFile rmoteFile = remoteFiles[i];
            if (rmoteFile.isFile()
                    && rmoteFile.getName().equals(localFile.getName())
                    && rmoteFile.getSize() == localFile.length()) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 传输文件
     *
     * @param progressListener the listener
     * @return 1,upload ok;0,upload fail;2,login fail
     */
    public int upload(String host, ProgressListener progressListener) {
        try {
            uploader = new FtpUploader(host);
            if (uploader.login()) {
                // Subscribers receive the live uploader before any transfer starts.
                EventBus.getDefault().post(uploader);//通过EventBus分发当前上传器
                if (program.getFileTaskList().size() > 0) {
                    uploader.changeRemoteDirectory(program.getRemoteDirtory());
                    FTPFile remoteFiles[] = uploader.listRemoteFiles(program.getRemoteDirtory());
                    Log.i("ftpTest", "remoteFiles= " + remoteFiles.length);
                    // totalSize sums every task, including those skipped below, and is the total
                    // passed to every progress callback.
                    int totalSize = 0;
                    for (UploadTask uploadTask : program.getFileTaskList()) {
                        totalSize += uploadTask.getLocalFile().length();
                    }
                    for (UploadTask uploadTask : program.getFileTaskList()) {
                        if (containsRemoteFile(uploadTask.getLocalFile(), remoteFiles)) {
                            Log.i("ftpTest", "this file(" + uploadTask.getLocalFile().getName() + ") is already exit on remote, do not upload.");
                            continue;
                        }
                        // An offset of 0 uploads each file from its start, and the first failed
                        // file ends the session with 0.
                        if (!uploader.uploadFileFrom(uploadTask.getLocalFile(), uploadTask.getRemotePath(), 0, progressListener, totalSize))
                            return 0;
                    }
                }
                // The vsn task is always sent last, even when the file task list is empty.
                UploadTask uploadTask = program.getVsnFileTask();
                if (!uploader.uploadFile(uploadTask.getLocalFile(), uploadTask.getRemotePath())) {
                    return 0;
                }
                return 1;
            } else {
                return 2;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            // Runs on every return path, including caught exceptions, so the FTP session is closed
            // after each attempt.
            uploader.close();
        }
    }

}
