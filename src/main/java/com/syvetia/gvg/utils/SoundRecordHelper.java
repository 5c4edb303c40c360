/*
 * Records microphone audio into a WAV file. startRecord opens the recorder, reserves a 44-byte
 * header and starts a thread that appends raw PCM reads; stopRecord ends that thread, releases the
 * recorder and writes the real header once the data length is known. The file and recorder are
 * used by both the caller and the writer thread, which is why stopRecord joins the thread before
 * touching either. Calls must go startRecord then stopRecord.
 */
package com.syvetia.gvg.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音：用 AudioRecord 采集 16 位单声道 PCM，写成 pathWithoutExt + ".wav"
 */
public class SoundRecordHelper {
    private static final String TAG = "SoundRecordHelper";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * A plain PCM WAV header is 44 bytes: 12 for the RIFF chunk header, 24 for the fmt chunk and 8
     * for the data chunk header.
     */
    private static final int HEADER_SIZE = 44;

    private final String mFilePath;
    private AudioRecord mAudioRecord;
    private RandomAccessFile mFile;
    private Thread mThread;
    private volatile boolean isRecording = false;
    private int mBufferSize;

    public SoundRecordHelper(String pathWithoutExt) {
        mFilePath = pathWithoutExt + ".wav";
    }

    /**
     * 开始录音，录音机无法初始化或文件无法创建时抛出异常
     */
    public void startRecord() throws IOException {
        // getMinBufferSize gives the smallest buffer the device accepts for 16 kHz mono 16-bit
        // audio, and each thread read uses a buffer of that size.
        mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, mBufferSize);
        // A recorder that fails to initialize, for example without microphone permission, is
        // released and reported as IllegalStateException rather than IOException.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
            mAudioRecord = null;
            throw new IllegalStateException("AudioRecord init failed");
        }
        mFile = new RandomAccessFile(mFilePath, "rw");
        // Truncating first means a longer file left from an earlier recording keeps no old audio
        // past the new data.
        mFile.setLength(0);
        //先写入文件头，结束时再补上长度
        mFile.write(new byte[HEADER_SIZE]);

        mAudioRecord.startRecording();
        isRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[mBufferSize];
                // isRecording is volatile, so the loop sees stopRecord's change and ends after the
                // current read.
                while (isRecording) {
                    int read = mAudioRecord.read(buffer, 0, buffer.length);
                    // Zero or negative results, which are error codes, are skipped rather than
                    // written.
                    if (read > 0) {
                        try {
                            mFile.write(buffer, 0, read);
                        } catch (IOException e) {
                            Log.e(TAG, "write pcm failed", e);
                            // A write failure ends the loop, but the recorder keeps running until
                            // stopRecord.
                            isRecording = false;
                        }
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * 停止录音，补全 wav 文件头
     */
    public void stopRecord() {
        isRecording = false;
        try {
            if (mThread != null) {
                // Joining first ensures the thread has stopped using the recorder and the file
                // before they are stopped and closed.
                mThread.join();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "stop record interrupted", e);
        }
        mThread = null;
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mFile != null) {
            try {
                // Data length is everything after the placeholder; for example, 10 s at 16 kHz × 2
                // bytes gives 320,000 bytes.
                long dataLen = mFile.length() - HEADER_SIZE;
                mFile.seek(0);
                mFile.write(wavHeader(dataLen));
                mFile.close();
            } catch (IOException e) {
                Log.e(TAG, "write wav header failed", e);
            }
            mFile = null;
        }
    }

    private static byte[] wavHeader(long dataLen) {
        int channels = 1;
        int bitsPerSample = 16;
        long byteRate = (long) SAMPLE_RATE * channels * bitsPerSample / 8;
        // The RIFF size excludes the 8 bytes of "RIFF" and the size field itself: 320,000 + 36 =
        // 320,036.
        long riffLen = dataLen + HEADER_SIZE - 8;
        byte[] h = new byte[HEADER_SIZE];
        putText(h, 0, "RIFF");
        putInt(h, 4, riffLen);
        putText(h, 8, "WAVE");
        putText(h, 12, "fmt ");
        // A fmt chunk length of 16 is the size used for plain PCM.
        putInt(h, 16, 16);
        putShort(h, 20, 1);//PCM
        putShort(h, 22, channels);
        putInt(h, 24, SAMPLE_RATE);
        // byteRate = 16000 × 1 × 16 / 8 = 32,000 bytes per second, and block align is 2 bytes per
        // sample frame.
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * bitsPerSample / 8);
        putShort(h, 34, bitsPerSample);
        putText(h, 36, "data");
        putInt(h, 40, dataLen);
        return h;
    }

    private static void putText(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Writes little-endian, low byte first, as WAV requires; 32000 (0x7D00) becomes 00 7D 00 00.
     */
    private static void putInt(byte[] b, int off, long v) {
        b[off] = (byte) (v & 0xff);
        b[off + 1] = (byte) ((v >> 8) & 0xff);
        b[off + 2] = (byte) ((v >> 16) & 0xff);
        b[off + 3] = (byte) ((v >> 24) & 0xff);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) (v & 0xff);
        b[off + 1] = (byte) ((v >> 8) & 0xff);
    }
}
