// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.util.upload;

/**
 * Progress and result of one UploadTools upload, called on the upload's worker thread: initUpload,
 * then onUploadDone. UploadTools reports no progress and cannot cancel an upload, so it never calls
 * onUploadProcess or onUploadCancer; the app's listeners implement them.
 */
public interface OnUploadListener {

    /** Before sending; fileSize is the file's length in bytes. */
    void initUpload(int fileSize);

    void onUploadProcess(int uploadSize);

    /**
     * responseCode 1: success, message is the uploaded file's URL. Any other code: failure, message
     * is the error text. extra is the server's reply body (null when there was none).
     */
    void onUploadDone(int responseCode, String message, String extra);

    void onUploadCancer(Object extra);
}
