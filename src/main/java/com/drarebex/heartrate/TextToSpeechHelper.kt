/*
 * Keeps one shared TextToSpeech engine. getInstance builds it once, onInit sets Simplified Chinese
 * and marks it ready on success, and speak is ignored until then.
 */
package com.drarebex.heartrate

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

class TextToSpeechHelper private constructor(context: Context) : TextToSpeech.OnInitListener {

    private var tts: TextToSpeech? = null
    private var ready = false

    // 初始化 TTS
    init {
        tts = TextToSpeech(context.applicationContext, this)
    }

    // 开始语音播报
    fun speak(text: String) {
        if (ready) {
            // QUEUE_FLUSH drops anything still queued or playing, so each call replaces the
            // previous announcement.
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        }
    }

    // 停止语音播报
    fun stop() {
        tts?.stop()
    }

    // TTS 初始化回调
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // 设置支持中文
            tts?.language = Locale.SIMPLIFIED_CHINESE
            ready = true
        }
    }

    companion object {
        @Volatile
        private var instance: TextToSpeechHelper? = null


        fun getInstance(context: Context): TextToSpeechHelper {
            // The volatile read skips the lock once an instance exists; the second check inside
            // synchronized stops two threads from each creating an engine.
            return instance ?: synchronized(this) {
                instance ?: TextToSpeechHelper(context).also { instance = it }
            }
        }


    }
}
