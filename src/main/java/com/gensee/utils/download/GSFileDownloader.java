/*
 * Downloads one URL into the app's cache directory on a single background thread and resumes a
 * partial file with an HTTP Range request when a total length was recorded earlier. startDownLoad
 * fills in a new instance and calls start, which hands downLoad to a one-thread executor; downLoad
 * then reports progress, success or failure to the listener from that thread. The expected total
 * length is stored as decimal text in a file_info file in the same directory. saveFileMaxLength
 * writes it when a download begins at byte 0, and getLastDownloadSuccessFileLength reads it back
 * to decide whether a saved file is complete, partial or unusable. Every file name saved in that
 * directory shares the one file_info record.
 */
package com.gensee.utils.download;

import android.content.Context;
import android.text.TextUtils;

import com.gensee.utils.GenseeLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GSFileDownloader {

    private static final String TAG = "GSDownloader";
    /**
     * Timeout in milliseconds, applied to both connecting and each read.
     */
    private int GS_TIME_OUT = 15000;

    public String fileUrl;
    private String fileSavePath;
    /**
     * Kept as a field so the finally block in downLoad can disconnect it on every exit path.
     */
    private HttpURLConnection conn = null;
    private String fileSaveDir;
    private String fileName;
    private String savedFileInfoPath;

    public GSFileDownloadListener listener;


    /**
     * Returns right away; the transfer and every listener callback happen later on the executor
     * thread, so callers must not assume UI-thread delivery. The context is used only to find the
     * cache directory.
     */
    public static void startDownLoad(Context context, String fileUrl, String fileName, GSFileDownloadListener listener){
        GSFileDownloader gsFileDownloader = new GSFileDownloader();
        gsFileDownloader.fileUrl = fileUrl;
        gsFileDownloader.fileName = fileName;
        // Resolves to <cacheDir>/fileDownload/, so the saved file lives at
        // <cacheDir>/fileDownload/<fileName>.
        gsFileDownloader.fileSaveDir = context.getCacheDir()+ File.separator + "fileDownload"+File.separator;
        gsFileDownloader.fileSavePath =  gsFileDownloader.fileSaveDir + fileName;
        gsFileDownloader.listener = listener;
        gsFileDownloader.start();

    }


    /**
     * The empty-name check throws on the caller's thread before any work is queued.
     */
    private void start(){
        if(TextUtils.isEmpty(fileName)){
            throw new RuntimeException("File name can not be Empty!");
        }
        // Must be set before the task is submitted, because downLoad reads and writes this path.
        savedFileInfoPath = fileSaveDir +"file_info";
        ExecutorService threadPool = Executors.newFixedThreadPool(1);
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                downLoad();
            }
        });
        // shutdown lets the one queued task finish and then lets the pool's thread end, so each
        // call gets its own short-lived thread.
        threadPool.shutdown();
    }

    private void downLoad(){
        File saveFile = new File(fileSavePath);
        String absolutePath = saveFile.getAbsolutePath();

        GenseeLog.i(TAG, "start downLoad fileSavePath:"+ fileSavePath);

        long lastDownloadSuccessFileLength = 0;
        //如果已经下载完成,则不再下载
        long downloadedLength = 0;
        // With a recorded total of 1000, a 1000-byte file is reported as done with no request. A
        // 500-byte file resumes from byte 500, and a 1200-byte file restarts at 0.
        if (saveFile.exists()) {
            downloadedLength = saveFile.length();
            long lastSuccessFileLength = getLastDownloadSuccessFileLength();

            GenseeLog.i(TAG, "already downloadedLength:" +
                    downloadedLength + ",lastSuccessFileLength:" + lastSuccessFileLength);

            if (downloadedLength > 0 && downloadedLength == lastSuccessFileLength) {
                if (listener != null) {
                    listener.onSuccess(absolutePath);
                }
                return;
            }
            // Without a recorded total, or with a partial file longer than it, the file cannot be
            // resumed, so it is fetched from byte 0.
            if (lastSuccessFileLength <= 0 || downloadedLength > lastSuccessFileLength) {
                downloadedLength = 0;
            }
        }else{
            try {
                saveFile.getParentFile().mkdirs();
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BufferedInputStream bis = null;
        RandomAccessFile accessFile = null;
        try {
            GenseeLog.i(TAG, "start download,url:" + fileUrl);

            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setReadTimeout(GS_TIME_OUT);
            conn.setConnectTimeout(GS_TIME_OUT);

            conn.setRequestProperty("Accept-Encoding", "identity");
            // Asks for bytes from downloadedLength to the end, e.g. "bytes=500-" on resume or
            // "bytes=0-" for a fresh download.
            conn.setRequestProperty("RANGE", "bytes=" + downloadedLength + "-");
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (!(responseCode == HttpURLConnection.HTTP_OK ||
                    responseCode == HttpURLConnection.HTTP_PARTIAL)) {

                // 连接请求不成功
                if (listener != null) {
                    listener.onFail("网络请求失败:" + responseCode);
                }
                return;
            }

            // A 200 response carries the whole body from byte 0, even when a range was asked for.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                downloadedLength = 0;
            }

            // On a fresh start the content length is the whole body and becomes the total. On a
            // resume the response length covers only the remaining bytes, so the recorded total is
            // read again instead. getContentLength gives -1 when the server sends no length.
            lastDownloadSuccessFileLength = downloadedLength == 0 ? conn.getContentLength() : getLastDownloadSuccessFileLength();
            //保存最后成功下载的文件长度
            if (downloadedLength == 0) {
                // Recording only at byte 0 keeps a resumed response from overwriting the full
                // total with its shorter remaining length.
                saveFileMaxLength(lastDownloadSuccessFileLength);
            }

            bis = new BufferedInputStream(conn.getInputStream());

            GenseeLog.i(TAG, "totalLength :" + lastDownloadSuccessFileLength);

            // A fresh download with an unknown length fails before anything is written. The stream
            // opened just above is still closed in finally.
            if (lastDownloadSuccessFileLength <= 0 && downloadedLength == 0) {
                if (listener != null) {
                    listener.onFail("获取文件长度失败");
                }
                return;
            }

            // 已下载长度大于总长度时重建文件
            if(downloadedLength > lastDownloadSuccessFileLength){
                saveFile.delete();
                saveFile.createNewFile();
            }

            accessFile = new RandomAccessFile(saveFile, "rw");
            // New bytes are written after the part kept on disk; anything past it is dropped.
            accessFile.setLength(downloadedLength);
            accessFile.seek(downloadedLength);

            byte[] buffer = new byte[1024 * 2];
            int length;
            long progress = 0;
            // progress counts only this session's bytes, so the reported position adds the resume
            // offset. For example, 300 bytes read after resuming at 500 reports 800 of 1000.
            while ((length = bis.read(buffer)) != -1) {
                accessFile.write(buffer, 0, length);
                progress += length;
                if (listener != null) {
                    listener.onProgress(lastDownloadSuccessFileLength, downloadedLength + progress);
                    // 正在下载
                }
            }
            GenseeLog.i(TAG, "download file success!");
            // Success is reported once the input stream reaches its end.
            if (listener != null) {
                listener.onSuccess(absolutePath);
                // 下载完毕
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or a write error, ends here with onFail.
            // The partial file stays on disk, so a later call with a recorded total resumes from
            // its length.
            GenseeLog.e(TAG, "download Exception e:" + e);
            e.printStackTrace();
            if (listener != null) {
                listener.onFail("网络请求失败:"+e.getMessage());
            }
        }finally {
            // Runs for the early returns too, so the stream, file and connection are released on
            // every path.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 保存最新的文件长度
     */

    private void saveFileMaxLength(long fileCurrentMaxLength){

        // Deleting and recreating the file means it ends up holding only the new value as its
        // first line, even though the writer opens it in append mode.
        File fileInfoFile = new File(savedFileInfoPath);
        if(fileInfoFile.exists()){
            fileInfoFile.delete();
        }
        try {
            fileInfoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(fileInfoFile,true);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(""+fileCurrentMaxLength);
            bufferedWriter.flush();

        } catch (Exception e) {
            GenseeLog.e(TAG, "saveFileMaxLength e:" + e);
            e.printStackTrace();
        } finally{
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取最后一次下载成功的文件长度
     */
    private long getLastDownloadSuccessFileLength(){
        // Returns 0 when no record exists or when it cannot be parsed. An empty file yields a null
        // line, which makes Long.valueOf throw. A result of 0 makes downLoad start over from byte
        // 0.
        File fileInfoFile = new File(savedFileInfoPath);
        if(!fileInfoFile.exists()){
            return 0;
        }

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {

            fileReader = new FileReader(fileInfoFile);
            bufferedReader = new BufferedReader(fileReader);
            String lastSuccessFileLengthStr = bufferedReader.readLine();

            // The finally block still closes both readers before this value is returned.
            return Long.valueOf(lastSuccessFileLengthStr);
        }catch (Exception e) {
            GenseeLog.e(TAG, "getLastDownloadSuccessFileLength e:" + e);
            e.printStackTrace();
        }finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }


}
