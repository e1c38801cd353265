package com.common.route.oss;

/**
 * Route to the file store (OSS): uploads a local file into a bucket, under dir.
 */
public interface OSSProvider {

    /**
     * Runs the whole upload on the calling thread; the listener has its answer when this returns.
     */
    void uploadFile(String bucket, String dir, String realName, String path, boolean encrypt, OnUploadListener listener);

    void uploadFileAsync(String bucket, String dir, String realName, String path, boolean encrypt, OnUploadListener listener);

    interface OnUploadListener {
        void onFailed(Exception e);

        void onSuccess();
    }
}
