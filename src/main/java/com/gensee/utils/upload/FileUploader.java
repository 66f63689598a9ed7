/*
 * Sends text fields and files to a URL as one multipart/form-data POST, run as a task on the
 * shared ThreadPool executor. The add and set methods only fill the params map, the files list and
 * the listener. upload reads them when the task runs: it first sizes the whole body, then streams
 * the fields, each file and a closing boundary, and reports progress as it goes. The result comes
 * back through the listener on the pool thread.
 */
package com.gensee.utils.upload;

import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data POST of text fields and files with HttpURLConnection, on a pool thread.
 * HTTP 200 gives onUpload(body); anything else, or an I/O error, gives onFail.
 */
public class FileUploader {

    private static final String TAG = "FileUploader";
    /**
     * Multipart header and boundary lines must end with CRLF.
     */
    private static final String LINE_END = "\r\n";
    /**
     * Thirty seconds, applied to both connect and read.
     */
    private static final int TIMEOUT = 30 * 1000;

    public interface OnUploadListener {
        void onProgress(long total, long progress);

        void onUpload(String result);

        void onFail();
    }

    private static class FilePart {
        String name;
        File file;
        String contentType;

        FilePart(String name, File file, String contentType) {
            this.name = name;
            this.file = file;
            this.contentType = contentType;
        }
    }

    /**
     * A LinkedHashMap keeps fields in the order they were added. Adding the same name again
     * replaces the value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<FilePart> files = new ArrayList<FilePart>();
    private OnUploadListener uploadListener;

    /**
     * The type is chosen from the file extension, ignoring case: "A.PNG" gives image/png and
     * ".gif" gives image/gif. Every other name, including ".jpg" or no extension, gives
     * image/jpeg.
     */
    public FileUploader addImageFile(String name, File file) {
        String fileName = file.getName().toLowerCase();
        String type = "image/jpeg";
        if (fileName.endsWith(".png")) {
            type = "image/png";
        } else if (fileName.endsWith(".gif")) {
            type = "image/gif";
        }
        return addFile(name, file, type);
    }

    public FileUploader addFile(String name, File file, String contentType) {
        files.add(new FilePart(name, file, contentType));
        return this;
    }

    public FileUploader addParam(String name, String value) {
        // A null value is sent as an empty field.
        params.put(name, null == value ? "" : value);
        return this;
    }

    public FileUploader setUploadListener(OnUploadListener listener) {
        this.uploadListener = listener;
        return this;
    }

    /**
     * Returns at once. All listener callbacks run on the pool thread, not the caller's thread.
     */
    public void asynUpload(final String url) {
        ThreadPool.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                upload(url);
            }
        });
    }

    private void upload(String url) {
        // The random suffix keeps the boundary from occurring inside field or file content.
        String boundary = "----GSBoundary" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            byte[] head = buildHead(boundary);
            // The total must match the bytes written exactly, because the body is streamed at a
            // fixed length. Each file counts its part header, its length on disk and the trailing
            // CRLF. For one 1000-byte file and no fields, the total is the header length plus
            // 1002, plus the tail.
            long total = head.length;
            for (FilePart part : files) {
                total += partHeader(boundary, part).length + part.file.length() + LINE_END.length();
            }
            byte[] tail = ("--" + boundary + "--" + LINE_END).getBytes("UTF-8");
            total += tail.length;

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The length is passed as an int, so the whole body must fit in int range.
            conn.setFixedLengthStreamingMode((int) total);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            long progress = 0;
            out.write(head);
            progress += head.length;
            notifyProgress(total, progress);
            byte[] buffer = new byte[8 * 1024];
            for (FilePart part : files) {
                byte[] partHead = partHeader(boundary, part);
                out.write(partHead);
                // Header bytes are counted here but reported only with the first file chunk.
                progress += partHead.length;
                InputStream in = new FileInputStream(part.file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        progress += len;
                        notifyProgress(total, progress);
                    }
                } finally {
                    in.close();
                }
                out.write(LINE_END.getBytes("UTF-8"));
                // The CRLF is ASCII, so its character count equals its byte count.
                progress += LINE_END.length();
            }
            out.write(tail);
            out.flush();
            out.close();
            // Reports completion even when no file was sent.
            notifyProgress(total, total);

            // Reading the response code completes the request and waits for the server's reply.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String body = readAll(conn.getInputStream());
                GenseeLog.i(TAG, "upload ok " + url);
                if (null != uploadListener) {
                    uploadListener.onUpload(body);
                }
            } else {
                GenseeLog.w(TAG, "upload fail code=" + code + " " + url);
                if (null != uploadListener) {
                    uploadListener.onFail();
                }
            }
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
            if (null != uploadListener) {
                uploadListener.onFail();
            }
        } finally {
            // Releases the connection on every path.
            if (null != conn) {
                conn.disconnect();
            }
        }
    }

    private void notifyProgress(long total, long progress) {
        if (null != uploadListener) {
            uploadListener.onProgress(total, progress);
        }
    }

    /**
     * Writes one text/plain UTF-8 part per field. With no fields it returns an empty array, so the
     * body starts with the first file part.
     */
    private byte[] buildHead(String boundary) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("--").append(boundary).append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
            sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
            sb.append(LINE_END);
            sb.append(entry.getValue()).append(LINE_END);
        }
        return sb.toString().getBytes("UTF-8");
    }

    /**
     * The field name and file name are inserted as they are. The same bytes are built once for
     * sizing and again for writing, so both passes agree.
     */
    private byte[] partHeader(String boundary, FilePart part) throws Exception {
        return ("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\""
                + part.file.getName() + "\"" + LINE_END
                + "Content-Type: " + part.contentType + LINE_END
                + LINE_END).getBytes("UTF-8");
    }

    /**
     * Reads the stream to its end, closes it, and decodes the bytes as UTF-8.
     */
    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return bos.toString("UTF-8");
    }
}
