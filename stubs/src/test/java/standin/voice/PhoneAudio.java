/*
 * Stand-in for the phone's speech engine and microphone (through Robolectric's TextToSpeech and
 * AudioRecord shadows): the engine speaks Chinese and reports itself ready once bound (100 ms
 * later, on the main thread), as a real engine does, and what it speaks is printed; the
 * microphone delivers a 440 Hz tone as 16-bit PCM, paced in real time. Engine is registered in
 * robolectric.properties.
 */
package standin.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTextToSpeech;

public final class PhoneAudio {
    private static void install() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, n++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000));
                    buf[i] = (byte) s;
                    buf[i + 1] = (byte) (s >> 8);
                }
                try { Thread.sleep(size / 32); } catch (InterruptedException e) { return 0; }
                return size;
            }
        });
    }

    /** The app's first TextToSpeech finds the phone's engine (and its microphone) in place. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        @Implementation
        protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine, String packageName, boolean useFallback) {
            install();
            super.__constructor__(context, listener, engine, packageName, useFallback);
        }

        /** The engine binds and reports SUCCESS on the main thread. */
        @Implementation
        protected int initTts() {
            new Handler(Looper.getMainLooper()).postDelayed(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS), 100);
            return TextToSpeech.SUCCESS;
        }

        /** What the engine says comes out of the phone's speaker (printed). */
        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            System.out.println("~ speaker: " + text);
            return super.speak(text, queueMode, params, utteranceId);
        }
    }
}
