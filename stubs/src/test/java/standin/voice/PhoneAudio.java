/*
 * Stand-in for the phone's speech engine and microphone (through Robolectric's TextToSpeech and
 * AudioRecord shadows): the engine speaks Chinese and reports itself ready once bound, as a real
 * engine does; the microphone delivers a 440 Hz tone as 16-bit PCM, paced in real time.
 * Register Engine in @Config(shadows=...) and call install().
 */
package standin.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTextToSpeech;

public final class PhoneAudio {
    public static void install() {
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

    /** The engine binds and reports SUCCESS on the main thread. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        @Implementation
        protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine, String packageName, boolean useFallback) {
            super.__constructor__(context, listener, engine, packageName, useFallback);
        }

        @Implementation
        protected int initTts() {
            new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
            return TextToSpeech.SUCCESS;
        }
    }
}
