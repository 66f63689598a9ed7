/*
 * Callbacks a file download reports: saved path, failure reason, or progress.
 */
package com.gensee.utils.download;

public interface GSFileDownloadListener {
    void onSuccess(String filePath);

    void onFail(String reason);

    void onProgress(long total, long now);
}
