/*
 * Wraps one Apache Commons Net FTPClient bound to a single host for sending files over FTP. The
 * constructor sets UTF-8 control encoding and timeouts. login must succeed before any transfer,
 * since it connects, authenticates and switches to binary mode. uploadFileFrom streams one file at
 * a time and adds its bytes to uploadedBytes, so successive calls on the same instance report
 * cumulative progress against one total. uploadFile is a simpler whole-file store, and close ends
 * the session.
 */
package com.evratia.ledmanager.upload;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUploader {

    /**
     * Bytes sent by all completed uploadFileFrom calls on this instance. Each progress report
     * starts from this value, and it is never reset.
     */
    private long uploadedBytes = 0;

    private FTPClient client;
    private String host;

    private static int port = 21;
    private static String userName = "log";
    private static String password = "<FTP_PASSWORD>";

    private static String programDir = "/program/";

    public FtpUploader(String host) {
        super();
        this.host = host;
        client = new FTPClient();
        client.setControlEncoding("UTF-8");
        // Connection attempts give up after 6000 ms and socket reads after 8000 ms, so an
        // unreachable host makes login fail instead of hanging.
        client.setConnectTimeout(6000);
        client.setDefaultTimeout(8000);
    }

    /**
     * 登陆FTP
     *
     * @return 是否连接成功
     */
    public boolean login() {
        boolean flag;
        int reply;
        try {
            Log.i("ftpTest", "connectBefore");
            // connect uses the client's default FTP port. Any network exception below is logged
            // and turns into a false result.
            client.connect(host);
            Log.i("ftpTest", "ConnectAfter");
            flag = client.login(userName, password);    //将用户名和密码传给ftpClient
            Log.i("ftpTest", "login" + flag);
            if (flag) {
                // Checked after a successful login so that a session the server did not confirm
                // with a positive completion reply gets disconnected.
                reply = client.getReplyCode();     //获取到当前状态
                Log.i("ftpTest", "reply" + reply);
                if (!FTPReply.isPositiveCompletion(reply)) {
                    client.disconnect();// 状态不可用时断开连接
                    Log.i("ftpTest", "login  !isPositiveCompletion");
                    return flag;
                }
                // Binary mode sends file bytes unchanged, whereas the default ASCII type may
                // rewrite line endings.
                client.setFileType(FTP.BINARY_FILE_TYPE);
                return flag;
            }
        } catch (ConnectException e) {
            flag = false;
            Log.i("ftpTest", "LoginConnectException" + e.toString());
        } catch (UnknownHostException e) {
            Log.i("ftpTest", "LoginUnknownHostException" + e.toString());
            flag = false;
        } catch (SocketTimeoutException e) {
            flag = false;
            Log.i("ftpTest", "LoginSocketTimeoutException" + e.toString());
        } catch (SocketException e) {
            flag = false;
            Log.i("ftpTest", "LoginSocketException" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ftpTest", "LoginException" + e.toString());
            flag = false;
        }
        // Reached when the server rejected the credentials or when any exception was caught.
        return false;
    }

    /**
     * 上传文件<br>
     *
     * @return 是否上传成功
     */
    public boolean uploadFile(File localFile, String remotePath) {
        boolean flag = false;
        BufferedInputStream buffIn = null;
        try {
            // The file is stored in whatever directory is current after these two calls, under the
            // local file's own name. The results of both calls are ignored.
            client.changeWorkingDirectory(remotePath);

            client.makeDirectory(remotePath);

            buffIn = new BufferedInputStream(new FileInputStream(localFile));

            // storeFile reads the stream to its end and returns false when the server rejects the
            // transfer. An I/O error leaves flag false.
            flag = client.storeFile(localFile.getName(), buffIn);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both branches close the stream, so the local file is released whatever the outcome.
            if (flag) {
                if (buffIn != null) {
                    try {
                        buffIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (buffIn != null) {
                    try {
                        buffIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return flag;
    }


    /**
     * 断点上传
     *
     * @param localFile        本地文件
     * @param remotePath       远程文件路径
     * @param skipSize         跳过的字节数
     * @param progressListener 进度回调，可为null
     * @param totalSize        所有文件的总字节数
     * @return 是否上传成功
     */
    public boolean uploadFileFrom(File localFile, String remotePath, long skipSize, ProgressListener progressListener, int totalSize) {
        boolean flag = false;
        try {
            // 获取远程文件的父文件夹并进入该目录
            String pathStr = new File(remotePath).getParent();

            client.makeDirectory(pathStr);
            client.changeWorkingDirectory(pathStr);

            client.setControlEncoding("UTF-8");
            // In passive mode the client opens the data connection itself, which works when it
            // cannot accept inbound connections.
            client.enterLocalPassiveMode();
            //以只读方式打开本地文件
            RandomAccessFile raf = new RandomAccessFile(localFile, "r");
            //重定位入口 ,它的参数的单位是字节
            if (skipSize > 0) {
                // The server is told to resume at the same offset that the local read jumps to, so
                // both sides stay aligned. For example, a skipSize of 4096 sends the bytes from
                // 4096 onward.
                client.setRestartOffset(skipSize);
                raf.seek(skipSize);
            }
            //创建上传流
            OutputStream out = client.storeFileStream(new String(remotePath.getBytes("UTF-8"), "UTF-8"));
            client.getReplyCode();
            byte[] buf = new byte[2048];
            int len = 0;
            // Progress continues from the bytes sent by earlier calls. With files of 1000 and 500
            // bytes and a totalSize of 1500, the first call reports up to 1000 and the second
            // reports from 1000 to 1500.
            long localreadbytes = uploadedBytes;
            int totalreadbytes = 0;
            while ((len = raf.read(buf)) != -1) {
                out.write(buf, 0, len);
                Log.i("lyf", "" + len);
                localreadbytes += len;
                totalreadbytes += len;
                if (progressListener != null) {
                    progressListener.onProgress(localreadbytes, totalSize);
                }
            }
            // The running total only advances after the whole file has been read, so a transfer
            // that throws does not count toward later progress.
            uploadedBytes += totalreadbytes;
            out.flush();
            out.close();
            raf.close();

            // completePendingCommand reads the server's final reply for this transfer and must
            // come after the stream is closed. Without it, the next command would read that stale
            // reply.
            flag = client.completePendingCommand();
        } catch (SocketTimeoutException e) {
            flag = false;
            Log.i("ftpTest", "upload SocketTimeoutException" + e.toString());
        } catch (UnknownHostException e) {
            flag = false;
            Log.i("ftpTest", "upload  UnknownHostException" + e.toString());
        } catch (SocketException e) {
            flag = false;
            Log.i("ftpTest", "upload  SocketException" + e.toString());
        } catch (IOException e) {
            flag = false;
            Log.i("ftpTest", "upload  IOException" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ftpTest", "uploadException" + e.toString());
            flag = false;
        }
        return flag;
    }

    /**
     * 打开指定目录
     *
     * @param dirName 文件夹名
     * @return 是否进入到指定目录
     */
    public boolean changeRemoteDirectory(String dirName) {
        boolean flag = true;
        try {
            flag = client.changeWorkingDirectory(dirName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 关闭ftp连接
     */
    public void close() {
        Log.i("ftpClose", "beforeClose" + host);
        // Does nothing when the client was never connected or is already disconnected.
        if (client != null && client.isConnected()) {
            try {
                Log.i("ftpClose", "closing" + host);
                boolean b = client.logout();
                Log.i("ftpClose", "close" + b);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // disconnect runs in finally so the socket is closed even when logout throws.
                    client.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取远程目录下的所有文件
     *
     * @param dirName 文件夹名
     * @return 文件列表，出错时为null
     */
    public FTPFile[] listRemoteFiles(String dirName) {
        FTPFile[] subFiles = null;
        try {
            // On IOException the result is null rather than an empty array.
            subFiles = client.listFiles(dirName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return subFiles;
    }
}
