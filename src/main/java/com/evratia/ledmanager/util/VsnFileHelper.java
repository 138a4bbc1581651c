/*
 * Prepares a program model for upload and opens the upload screen. createUploadProgram first
 * rewrites the first page's file items to relative paths under "<programName>.files/", recording
 * their original absolute paths. It then serializes the model as XML to "<programName>.vsn" in the
 * cache directory, and afterwards puts the absolute paths back so the in-memory model is
 * unchanged. The resulting UploadProgram holds the .vsn task for "/program/" and the file tasks
 * under "/program/<programName>.files/", and startUpload passes it to TerminalUploadActivity.
 */
package com.evratia.ledmanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.util.AtomicFile;
import android.util.Log;
import android.util.Xml;

import com.evratia.commondata.LedTerminateInfo;
import com.evratia.ledmanager.app.model.VsnSourceAbsPathRecord;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.TerminalUploadActivity;
import com.evratia.ledmanager.upload.UploadProgram;
import com.evratia.ledmanager.upload.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * vsn文件及上传操作的工具类。
 */
public class VsnFileHelper {

    private static final String TAG = VsnFileHelper.class.getSimpleName();

    /**
     * 为program的上传操作创建相应的UploadProgram实体，并返回给上传界面使用。
     * 主要负责根据 ProgramForGson、programName、context {@link Context}
     * 和 业务VSN file 获取vsn文件及所需的文件列表，并更新program的文件路径等；
     * 供上传使用的。
     */
    public static UploadProgram createUploadProgram(Context context, String programName, ProgramForGson vsn) {
        Log.i(TAG, "createUploadProgram. vsn= " + vsn + ", programName= " + programName);

        UploadProgram uploadProgram = new UploadProgram();
        ArrayList<VsnSourceAbsPathRecord> filesSources = new ArrayList<>();
        collectFileSources(programName, vsn, filesSources);

        // Resolving the directory may first empty the cache when it has grown past 20 MB, so files
        // left there by earlier calls are not certain to remain.
        String vsnPath = getCacheDirectory(context) + File.separator + programName + ".vsn";
        File vsnFile = saveVsnFile(vsn, vsnPath);
        // This runs before the null check, so the model gets its absolute paths back even when
        // writing the file failed.
        restoreSourcePaths(vsn, filesSources);
        if (vsnFile == null) {
            return null;
        }

        uploadProgram.setVsnFileTask(new UploadTask(vsnFile, "/program/"));

        String remotePath = "/program/" + programName + ".files/";
        uploadProgram.setRemoteDirtory(remotePath);

        // addFileTasks receives the model after its absolute local paths were restored.
        uploadProgram.addFileTasks(remotePath, vsn);

        return uploadProgram;
    }

    /**
     * 把 ProgramForGson 对象转化成vsn文件
     */
    public static File saveVsnFile(ProgramForGson vsn, String vsnPath) {
        // Writing goes through AtomicFile, so a failure mid-way leaves the previous file intact.
        // Exceptions are swallowed, and null is returned when the file was not written.
        Log.i(TAG, "saveVsnFile. vsnPath= " + vsnPath);

        FileOutputStream stream = null;
        AtomicFile atomicFile = null;
        File vsnFile = null;
        try {
            vsnFile = new File(vsnPath);
            // The file is created empty when absent, and its state is logged before writing.
            if (!vsnFile.isFile()) {
                vsnFile.createNewFile();
            }
            Log.i(TAG, "vsnFile.isFile? " + vsnFile.isFile() + ", length= " + vsnFile.length());

            atomicFile = new AtomicFile(vsnFile);
            stream = atomicFile.startWrite();

            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stream, "utf-8");
            serializer.startDocument(null, true);
            // Indentation is switched on after startDocument, so the XML declaration is written
            // first and the body is indented.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            vsn.serialize(serializer);

            serializer.endDocument();
            atomicFile.finishWrite(stream);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != stream && null != atomicFile) {
                // failWrite is reached only when startWrite returned a stream. An error before
                // that, such as in createNewFile, just leads to null.
                atomicFile.failWrite(stream);
            }
            vsnFile = null;
        } finally {
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return vsnFile;
    }

    private static String getCacheDirectory(Context context) {
        File cacheDir = null;
        // The external cache is used when external storage is mounted or not removable; otherwise
        // the internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }

        // 限定缓存文件目录大小为20M
        if (cacheDir.listFiles() != null && cacheDir.listFiles().length > 0 && VsnFileHelper.calculateDirSize(cacheDir) > 20 * 1024 * 1024) {
            // This is reached only when the directory exceeds 20 MB (20971520 bytes), and the
            // directory is then emptied entirely rather than trimmed to the limit.
            VsnFileHelper.clearDirectory(cacheDir);
        }

        return cacheDir.getPath();
    }

    /**
     * 计算指定目录下文件总大小
     */
    private static int calculateDirSize(File cacheDir) {
        int size = 0;
        File[] filesInDir = cacheDir.listFiles();
        if (filesInDir != null && filesInDir.length > 0) {
            for (File file : filesInDir) {
                if (file.isDirectory()) {
                    // File lengths are summed recursively through subdirectories. A directory
                    // whose listFiles returns null counts as 0.
                    size += calculateDirSize(file);
                } else {
                    size += file.length();
                }
            }
        }

        Log.d(TAG, "dir " + cacheDir.getAbsolutePath() + " size= " + size);
        return size;
    }

    /**
     * 启动上传界面
     *
     * @param context {@link Context}
     * @param parent {@link Activity}
     * @param programName 上传的业务包名
     * @param vsn VSN file for gson
     * @param checkedLeds 勾选的LED
     */
    public static void startUpload(Context context, Activity parent, String programName, ProgramForGson vsn, ArrayList<LedTerminateInfo> checkedLeds) {
        UploadProgram uploadProgram = createUploadProgram(context, programName, vsn);

        // Nothing happens when createUploadProgram returned null, so no screen opens if the .vsn
        // could not be written.
        if (uploadProgram != null) {
            Intent intent = new Intent(context, TerminalUploadActivity.class);
            // The activity receives the checked LED list and the upload package under the keys
            // "ledList" and "uploadProgram".
            intent.putExtra("ledList", checkedLeds);
            intent.putExtra("uploadProgram", uploadProgram);

            parent.startActivity(intent);
        }
    }

    private static void restoreSourcePaths(ProgramForGson vsn, ArrayList<VsnSourceAbsPathRecord> filesSources) {
        if (null != filesSources && filesSources.size() > 0) {
            ArrayList<ProgramForGson.Page> pages = vsn.root.body.pages;

            // regionIndex and itemIndex come from collectFileSources over the same first page.
            // Regions and items must therefore not be added, removed or reordered between the two
            // calls.
            ProgramForGson.Page page = pages.get(0); // 只取第一页
            for (int pos = 0; pos < filesSources.size(); pos++) { // 重置文件路径
                VsnSourceAbsPathRecord record = filesSources.get(pos);
                // Type 2 marks a file-source record. Restored items are set to "0" whatever their
                // isRelative value was before collection.
                if (record.type == 2) {
                    page.regions.get(record.regionIndex).items.get(record.itemIndex).FileSource.path = record.absPath;
                    page.regions.get(record.regionIndex).items.get(record.itemIndex).FileSource.isRelative = "0";
                }
            }
        }
    }

    public static void clearDirectory(File cacheDir) {
        Log.d(TAG, "before clearing, cacheDir freeSize= " + cacheDir.getUsableSpace());

        if (cacheDir.exists()) {
            File[] children = cacheDir.listFiles();
            // Only direct children are deleted. File.delete fails on a non-empty subdirectory, so
            // its contents stay.
            for (File child : children) {
                boolean deleted = child.delete();
                Log.d(TAG, child.getName() + " del- " + deleted);
                // The retry's result is not checked, so a child that still cannot be deleted is
                // left in place.
                if (!deleted) { // 删除失败时打开并关闭文件后重试
                    try {
                        FileInputStream fis = new FileInputStream(child);
                        fis.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    child.delete();
                }
            }
        }

        Log.d(TAG, "after clearing, cacheDir freeSize= " + cacheDir.getUsableSpace());
    }

    /**
     * 收集vsn中使用的文件资源，以便上传使用。
     * 所以此次之后，文件路径也非本地资源路径
     *
     * @param filesSources 需要上传的文件资源
     */
    private static void collectFileSources(String programName, ProgramForGson vsn, ArrayList<VsnSourceAbsPathRecord> filesSources) {
        // Only the first page is scanned, so items on other pages keep their paths and produce no
        // records.
        ArrayList<ProgramForGson.Page> pages = vsn.root.body.pages;

        //获取第1页的片段集合
        for (int ri = 0; ri < pages.get(0).regions.size(); ri++) {
            // 遍历片段个数
            for (int ii = 0; ii < pages.get(0).regions.get(ri).items.size(); ii++) {
                ProgramForGson.FileSourceInfo fileSourceInfo = pages.get(0).regions.get(ri).items.get(ii).FileSource;
                //文件轨时,添加要新增的文件
                if (fileSourceInfo != null && fileSourceInfo.hasFile()) {
                    // add files and their paths
                    if (!"1".equals(fileSourceInfo.isRelative)) {
                        pages.get(0).regions.get(ri).items.get(ii).FileSource.isRelative = "1";
                    }

                    // The record is added before the path is rewritten, so it keeps the original
                    // local path.
                    filesSources.add(new VsnSourceAbsPathRecord(2, ri, ii, fileSourceInfo.path));
                    // Example: with programName "show" and path "/sdcard/media/clip.mp4", the item
                    // becomes "./show.files/clip.mp4". A path without "/" keeps its whole name
                    // after the prefix.
                    pages.get(0).regions.get(ri).items.get(ii).FileSource.path = "./" + programName + ".files/" + fileSourceInfo.path.substring(fileSourceInfo.path.lastIndexOf("/") +1);
                }
            }
        }
    }

}
