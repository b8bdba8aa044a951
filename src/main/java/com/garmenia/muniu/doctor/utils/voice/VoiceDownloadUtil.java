/*
 * Downloads a voice file from a URL on a new background thread into the voice cache directory. The
 * file is named after the last path segment of the URL. The result is reported through
 * DownloadListener, whose callbacks run on that background thread.
 */
package com.garmenia.muniu.doctor.utils.voice;

import com.and.base.util.FileCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VoiceDownloadUtil {
    public static void downloadVoice(final String voiceUrl, final DownloadListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // For a URL ending in "/a/b.amr" the name is "b.amr". With no slash,
                    // lastIndexOf gives -1, so the whole string is used.
                    String filename = voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1);
                    String downloadDir = FileCacheUtil.getInstance().getVoiceCacheDir();
                    File downlodFileDir = new File(downloadDir);
                    // A missing cache directory is created, including any missing parents, before
                    // the file is written.
                    if (!downlodFileDir.exists() || !downlodFileDir.isDirectory()) {
                        downlodFileDir.mkdirs();
                    }
                    String wenjianlj = downloadDir + filename;
                    File dFile = new File(wenjianlj);
                    // Any earlier copy with the same name is removed before the new content is
                    // written.
                    if (dFile.exists()) {
                        dFile.delete();
                    }

                    URL url = new URL(voiceUrl);
                    URLConnection uc = url.openConnection();
                    // The length is only logged. It is -1 when the server does not send one, and
                    // it is never used to check that the download is complete.
                    int length = uc.getContentLength();
                    System.out.println("长度 :" + length);
                    InputStream in = uc.getInputStream();
                    int count = -1;
                    byte[] buffer = new byte[1024];
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(wenjianlj);
                        // The body is copied in 1024-byte chunks until read returns -1 at the end
                        // of the stream.
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        if (out != null)
                            out.close();
                        in.close();
                    }
                    // Called only after the file is fully written and closed. An exception at any
                    // earlier step, including a malformed URL, leads to onDownloadError instead.
                    listener.onDownloadFinsh();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onDownloadError();
                }
            }
        }.start();
    }


    /**
     * Both callbacks run on the download thread, so any work that needs the main thread has to be
     * posted there.
     */
    public interface DownloadListener {
        void onDownloadFinsh();

        void onDownloadError();
    }
}
