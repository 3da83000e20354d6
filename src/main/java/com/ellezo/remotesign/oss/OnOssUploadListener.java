/*
 * Reports an upload's outcome: the stored file's URL, or failure.
 */
package com.ellezo.remotesign.oss;

public interface OnOssUploadListener {
    void onUploadSuccess(String url);

    void onDownloadFailed();
}
