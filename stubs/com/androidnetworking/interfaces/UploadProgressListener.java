package com.androidnetworking.interfaces;

/**
 * Stands in for com.androidnetworking.interfaces.UploadProgressListener (Fast Android Networking,
 * not served). Told on the main thread how many bytes of the request body have been sent.
 */
public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
