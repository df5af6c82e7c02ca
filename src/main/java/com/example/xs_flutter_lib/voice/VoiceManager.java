/*
 * Process-wide holder for text-to-speech playback and raw microphone recording. init must come
 * first: it stores the application context and creates the speech engine, whose asynchronous
 * status callback decides whether playVoice may speak. startRecording opens an AudioRecord and a
 * background thread that copies samples into a new file until the volatile isRecording flag is
 * cleared. stopRecording clears that flag, waits for the thread, stops the recorder and returns
 * the file path. release shuts down both parts.
 */
package com.example.xs_flutter_lib.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class VoiceManager {
    private static VoiceManager instance;
    private Context context;
    private TextToSpeech textToSpeech;
    /**
     * Becomes true only after the engine reports SUCCESS and Chinese is accepted; until then
     * playVoice silently does nothing.
     */
    private boolean isTtsInitialized = false;
    
    // 录音相关
    private AudioRecord audioRecord;
    /**
     * Volatile because it is written on the caller's thread and polled by the recording thread's
     * loop.
     */
    private volatile boolean isRecording = false;
    // Set by the recording thread when opening or writing the file fails.
    private volatile boolean recordFailed = false;
    private Thread recordingThread;
    private String audioFilePath;

    private VoiceManager() {}

    public static synchronized VoiceManager getInstance() {
        if (instance == null) instance = new VoiceManager();
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        initTts();
    }

    // --- 文字播报功能 ---

    private void initTts() {
        textToSpeech = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = textToSpeech.setLanguage(Locale.CHINESE);
                // Any setLanguage result other than missing data or not supported counts as
                // usable.
                isTtsInitialized = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
            }
        });
        // The listener's methods are empty, so utterance start, completion and errors are ignored.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override public void onStart(String s) {}
            @Override public void onDone(String s) {}
            @Override public void onError(String s) {}
        });
    }

    public void playVoice(String content) {
        if (isTtsInitialized && textToSpeech != null) {
            // Stopping and then using QUEUE_FLUSH makes each call replace the current utterance;
            // the id is unique per call because it comes from the current millisecond time.
            textToSpeech.stop();
            textToSpeech.speak(content, TextToSpeech.QUEUE_FLUSH, null, "voice_" + System.currentTimeMillis());
        }
    }

    public void stopVoice() {
        if (textToSpeech != null) textToSpeech.stop();
    }

    // --- 录音功能 (生成 PCM 文件) ---

    /**
     * 开始录音
     * @return true=成功, false=失败
     */
    public boolean startRecording() {
        if (isRecording) { Log.w("VoiceManager", "startRecording: 已在录音中"); return false; }
        if (context == null) { Log.e("VoiceManager", "startRecording: context 为空，请先调用 init()"); return false; }
        try {
            // A name such as recording_<millis>.pcm in the app's internal files directory. The
            // file holds raw 16 kHz mono 16-bit samples with no header.
            String fileName = "recording_" + System.currentTimeMillis() + ".pcm";
            audioFilePath = new File(context.getFilesDir(), fileName).getAbsolutePath();
            Log.i("VoiceManager", "startRecording: 文件路径 = " + audioFilePath);

            // The minimum buffer size for this format also sets the size of each read chunk in the
            // recording thread.
            int bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            // The flag is set before the thread starts so its loop is entered at once.
            recordFailed = false;
            isRecording = true;

            recordingThread = new Thread(() -> {
                try (FileOutputStream fos = new FileOutputStream(audioFilePath)) {
                    byte[] buffer = new byte[bufferSize];
                    // The loop runs until stopRecording or releaseRecorder clears the flag. Reads
                    // returning zero or a negative error code write nothing.
                    while (isRecording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read > 0) fos.write(buffer, 0, read);
                    }
                } catch (Exception e) { recordFailed = true; Log.e("VoiceManager", "录音线程异常", e); }
            });
            recordingThread.start();
            Log.i("VoiceManager", "startRecording: 录音开始成功");
            return true;
        } catch (Exception e) { Log.e("VoiceManager", "startRecording: 录音启动失败", e); releaseRecorder(); return false; }
    }

    /**
     * 停止录音
     * @return PCM文件路径，失败返回null
     */
    public String stopRecording() {
        Log.i("VoiceManager", "stopRecording: isRecording = " + isRecording);
        if (!isRecording) { Log.w("VoiceManager", "stopRecording: 未在录音中"); return null; }
        try {
            isRecording = false;
            if (recordingThread != null) {
                // Waits at most 1000 ms for the thread to finish writing and close the file before
                // the recorder is stopped.
                recordingThread.join(1000);
                recordingThread = null;
            }
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            String path = audioFilePath;
            audioFilePath = null;
            if (recordFailed) { Log.e("VoiceManager", "stopRecording: 录音文件写入失败"); return null; }
            Log.i("VoiceManager", "stopRecording: 录音停止成功，路径 = " + path);
            return path;
        } catch (Exception e) { Log.e("VoiceManager", "stopRecording: 停止录音失败", e); releaseRecorder(); return null; }
    }

    /**
     * Used on failure paths and by release. It interrupts the thread and waits up to 1000 ms for
     * it to end, releases the recorder without stopping it, and drops the path.
     */
    private void releaseRecorder() {
        try {
            isRecording = false;
            if (recordingThread != null) {
                recordingThread.interrupt();
                try { recordingThread.join(1000); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
                recordingThread = null;
            }
            if (audioRecord != null) { audioRecord.release(); audioRecord = null; }
        } catch (Exception ignored) {}
        audioFilePath = null;
    }

    // --- 资源释放 ---

    public void release() {
        // The engine field is nulled, so playVoice and stopVoice do nothing until init runs again.
        if (textToSpeech != null) { textToSpeech.stop(); textToSpeech.shutdown(); textToSpeech = null; }
        releaseRecorder();
    }
}
