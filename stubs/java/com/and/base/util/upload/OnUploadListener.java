// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util.upload;

/**
 * Progress and result of one UploadTools upload, called on the upload's worker thread, in this
 * order: initUpload, onUploadProcess (any number of times), then onUploadDone or onUploadCancer.
 */
public interface OnUploadListener {

    /** Before sending; fileSize is the file's length in bytes. */
    void initUpload(int fileSize);

    /** uploadSize is the number of file bytes sent so far. */
    void onUploadProcess(int uploadSize);

    /**
     * responseCode 1: success, message is the uploaded file's URL. Any other code: failure, message
     * is the error text. extra is the server's reply body (null when there was none).
     */
    void onUploadDone(int responseCode, String message, String extra);

    /** The upload was cancelled before it finished. */
    void onUploadCancer(Object extra);
}
