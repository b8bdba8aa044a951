/*
 * Builds the cache paths for raw, WAV and AMR voice recordings, which all share one base name held
 * in a lazily created shared instance. Each path getter reads the voice cache directory and the
 * current name at call time, and returns an empty string when external storage is not mounted.
 * getFileSize reports a file's length, or -1 when it does not exist.
 */
package com.garmenia.muniu.doctor.utils.voice;

import android.media.MediaRecorder;
import android.os.Environment;

import com.and.base.util.FileCacheUtil;

import java.io.File;

public class AudioFileFunc {
    public static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    public static final int AUDIO_SAMPLE_RATE = 44100;
    public String fileName = "suggest";
    public static AudioFileFunc instance;

    private String AUDIO_RAW_FILENAME = FileCacheUtil.generateFileName(".raw");
    private String AUDIO_WAV_FILENAME = FileCacheUtil.generateFileName(".wav");
    /**
     * Computed once, when the object is built, from the default name "suggest", so a later
     * setFileName does not change this field, while getAMRFilePath does pick up the new name.
     */
    public String AUDIO_AMR_FILENAME = fileName + ".amr";

    /**
     * The first call creates the instance, and later calls return that same object with whatever
     * name was last set.
     */
    public static AudioFileFunc getInstance() {
        if (instance == null) {
            instance = new AudioFileFunc();
        }
        return instance;
    }

    /**
     * Only path getters called after this use the new name.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public static boolean isSdcardExit() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public String getRawFilePath() {
        String mAudioRawPath = "";
        if (isSdcardExit()) {
            String fileBasePath = FileCacheUtil.getInstance().getVoiceCacheDir();
            // Directory, name and extension are joined with no separator added, so the name
            // "suggest" gives the cache directory string followed by "suggest.raw".
            mAudioRawPath = fileBasePath + fileName + ".raw";
        }
        return mAudioRawPath;
    }

    public String getWavFilePath() {
        String mAudioWavPath = "";
        if (isSdcardExit()) {
            String fileBasePath = FileCacheUtil.getInstance().getVoiceCacheDir();
            mAudioWavPath = fileBasePath + fileName + ".wav";
        }
        return mAudioWavPath;
    }

    public String getAMRFilePath() {
        String mAudioAMRPath = "";
        if (isSdcardExit()) {
            String fileBasePath = FileCacheUtil.getInstance().getVoiceCacheDir();
            mAudioAMRPath = fileBasePath + fileName + ".amr";
        }
        return mAudioAMRPath;
    }

    /**
     * The -1 result tells a missing file apart from an existing empty one, which returns 0.
     */
    public static long getFileSize(String filePath) {
        File mFile = new File(filePath);
        if (!mFile.exists())
            return -1;
        return mFile.length();
    }

}
