/*
 * Runs a timed camera heart-rate measurement. start opens a 120x120 YUV ImageReader whose frames
 * go to CameraFrameListener on a background handler thread, and launches coroutines that drain two
 * conflated channels. Data pairs from pairChannel are fed to HeartRate, whose measure step decides
 * the auto-exposure lock and what is reported to the callback. Bitmaps from bitmapChannel are
 * republished on bitmapFlow for receiveImage. stop releases the reader, camera, thread and jobs;
 * it needs a prior start, since the lateinit fields are only assigned there.
 */
package com.drarebex.heartrate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Base64
import android.util.Log
import app.heartrate.camera.CameraFrameListener
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch

object CameraHeartRateAnalyzer {
    private const val TAG = "CameraHeartRateAnalyzer"
    /**
     * CONFLATED keeps only the newest IntPair, so frames that arrive while analysis is busy are
     * dropped rather than queued.
     */
    private val pairChannel = Channel<IntPair>(Channel.CONFLATED)
    private val bitmapChannel = Channel<Bitmap>(Channel.CONFLATED)
    /**
     * extraBufferCapacity 1 lets tryEmit succeed without suspending while one slot is free; with
     * no subscriber the value is simply discarded.
     */
    private val pairFlow = MutableSharedFlow<IntPair>(extraBufferCapacity = 1)
    private val bitmapFlow = MutableSharedFlow<Bitmap>(extraBufferCapacity = 1)
    private lateinit var backgroundThread: HandlerThread
    private lateinit var backgroundHandler: Handler
    private lateinit var cameraService: CameraService
    private var receiveJob: Job? = null
    private var pairJob: Job? = null
    private var bitmapJob: Job? = null
    private var analysisJob: Job? = null
    private var imageReader: ImageReader? = ImageReader.newInstance(
        120,
        120,
        ImageFormat.YUV_420_888,
        2
    )
    private var heartRateCallback: OnHeartRateCallback? = null
    /**
     * This scope has no dispatcher, so its coroutines run on Dispatchers.Default; it holds only
     * the timeout job.
     */
    private val scope = CoroutineScope(SupervisorJob())
    fun receiveImage(callback: OnImageCallback) {
        receiveJob?.cancel()
        // Replaces any earlier receiver. sample(200) passes on the latest bitmap in each 200 ms
        // window, so at one frame every 33 ms about one in six frames is encoded.
        receiveJob = CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
            // Hands the latest frame to the callback as a Base64 PNG, at most every 200 ms
            bitmapFlow.sample(200).collect { bitmap ->
                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val data = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                callback.onImage(data)
            }
        }
    }
    /**
     * second sets the measurement length, for example 30 gives a 30000 ms delay before stop is
     * called.
     */
    fun start(callback: OnHeartRateCallback, context: Context, second: Int) {
        // stop leaves imageReader null, so a fresh reader and surface are built for every run.
        imageReader?.close()
        imageReader = ImageReader.newInstance(
            120,
            120,
            ImageFormat.YUV_420_888,
            2
        )
        pairJob?.cancel()
        pairJob = CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
            for (it in pairChannel) {
                // Each frame is processed in turn on Dispatchers.Default, so runs for
                // consecutive frames do not overlap.
                run {
                    HeartRate.task(it.data, it.time)
                    Log.i(TAG, "processImage: 4")
                    // Any value outside 0 to 2 is treated as finger not ready.
                    val step = when (HeartRate.getMeasureStep()) {
                        0 -> HeartRate.MeasureStep.STEP_FINGER_NOT_READY
                        1 -> HeartRate.MeasureStep.STEP_FINGER_READY
                        2 -> HeartRate.MeasureStep.STEP_HEART_RATE_OK
                        else -> HeartRate.MeasureStep.STEP_FINGER_NOT_READY
                    }
                    when (step) {
                        HeartRate.MeasureStep.STEP_FINGER_NOT_READY -> {
                            // Auto-exposure stays unlocked while no finger is detected and is
                            // locked from step 1 on; at step 2 the lock is left as it was.
                            cameraService.setAeLock(false)
                            heartRateCallback?.onHeartRate(
                                HeartRate.getMeasureStep(),
                                HeartRate.getHeartRate().toInt(),
                                HeartRate.getSignalStatus(),
                                HeartRate.getHeartRateStatus(),
                                red = HeartRate.getRed()
                            )
                        }

                        HeartRate.MeasureStep.STEP_FINGER_READY -> {
                            cameraService.setAeLock(true)
                            heartRateCallback?.onHeartRate(
                                HeartRate.getMeasureStep(),
                                HeartRate.getHeartRate().toInt(),
                                HeartRate.getSignalStatus(),
                                HeartRate.getHeartRateStatus(),
                                red = HeartRate.getRed()
                            )
                        }

                        HeartRate.MeasureStep.STEP_HEART_RATE_OK -> {
                            heartRateCallback?.onHeartRate(
                                HeartRate.getMeasureStep(),
                                HeartRate.getHeartRate().toInt(),
                                HeartRate.getSignalStatus(),
                                HeartRate.getHeartRateStatus(),
                                red = HeartRate.getRed()
                            )
                        }
                    }
                }
            }
        }
        bitmapJob?.cancel()
        bitmapJob = CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
            for (it in bitmapChannel) {
                // tryEmit never suspends, so a bitmap is dropped when the buffer is full instead
                // of stalling this loop.
                bitmapFlow.tryEmit(it)
            }
        }
        // A new HandlerThread is created on each start, and stop ends it with quitSafely, which
        // lets already queued messages finish first.
        backgroundThread = HandlerThread("CameraBackgroundThread")
        backgroundThread.start()
        backgroundHandler = Handler(backgroundThread.looper)
        // HeartRate is reset before the camera begins delivering frames.
        HeartRate.init()
        cameraService = CameraService(context, backgroundHandler)
        heartRateCallback = callback
        imageReader?.setOnImageAvailableListener(
            CameraFrameListener,
            backgroundHandler
        )
        // If no reader exists, start returns without opening the camera or scheduling the timeout.
        val surface = imageReader?.surface ?: return
        cameraService.start(surface)
        analysisJob?.cancel()
        // Stops the measurement once the given number of seconds has passed
        analysisJob = scope.launch {
            // Multiplying by 1000L keeps the product a Long, so large second values cannot
            // overflow Int.
            delay(second * 1000L)
            stop()
        }
    }
    /**
     * Cancelling the jobs ends the channel loops, but the channels stay open, so a later start can
     * read from them again.
     */
    fun stop() {
        imageReader?.close()
        imageReader = null
        imageReader = null
        cameraService.closeCamera()
        backgroundThread.quitSafely()
        receiveJob?.cancel()
        pairJob?.cancel()
        bitmapJob?.cancel()
        analysisJob?.cancel()
    }
}
