/*
 * Records microphone audio to an AMR-NB file through one MediaRecorder and reports how loud the
 * input is. start(path) has to come first. pause and the no-argument start then pause and resume
 * that recorder, and stop releases it. getAmplitudeEMA smooths the readings with an exponential
 * moving average that is reset for each new recording.
 */
package com.garmenia.muniu.doctor.utils.voice;

import android.media.MediaRecorder;
import android.os.Build;

import com.and.base.util.FileHelper;

public class SoundMeter {

    /**
     * The weight given to the newest reading: each average is 60% new reading and 40% previous
     * average.
     */
    private static final double EMA_FILTER = 0.6;

    private MediaRecorder mRecorder = null;
    private double mEMA = 0.0;

    public boolean start(String appendPath) {
        // The target directory is created before the recorder tries to write the output file.
        FileHelper.CreateDir(FileHelper.getPath(appendPath));
        // An earlier recorder is stopped and released, so only one is held at a time.
        if (mRecorder != null) {
            stop();
        }
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare, then start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(appendPath);
            mRecorder.prepare();
            mRecorder.start();
            // The average is cleared so that a new recording does not carry over values from the
            // last one.
            mEMA = 0.0;
            return true;
        } catch (IllegalStateException e) {
            System.out.print(e.getMessage());
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        return false;
    }

    public boolean stop() {
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example when it is stopped right after starting. The exception is caught so
                // that release still runs.
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
            return true;
        } else {
            return false;
        }
    }

    public void pause() {
        if (mRecorder != null) {
            try {
                // Below Android 7.0 a recorder cannot pause: it is stopped, and cannot go on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mRecorder.pause();
                } else {
                    mRecorder.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if start(path) was never called or stop() has already released the recorder.
     */
    public void start() {
        if (mRecorder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mRecorder.resume();
            } else {
                mRecorder.start();
            }
        }
    }

    public double getAmplitude() {
        if (mRecorder != null) {
            // getMaxAmplitude returns the peak since the previous call, from 0 to 32767, so this
            // gives about 0 to 12.1.
            return (mRecorder.getMaxAmplitude() / 2700.0);
        } else {
            return 0;
        }
    }

    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // Starting from 0, two readings of 10 give 6 and then 0.6*10+0.4*6=8.4.
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }

}
