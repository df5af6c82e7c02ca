/*
 * Runs a camera-based heart-rate measurement on 120×120 YUV frames and can also stream sampled
 * preview images. startAnalysis creates the reader, starts the consumer coroutines and a handler
 * thread, opens the camera and arms an auto-stop timer. Each frame becomes a bitmap: its pixels go
 * through conflated intChannel to processImage, which feeds HeartRate and toggles exposure lock.
 * The bitmap also goes through bmpChannel into bmpFlow. receiveImage collects bmpFlow as Base64
 * strings. stopAnalysis closes the reader and camera and cancels every job.
 */
package com.example.xs_flutter_lib.heartrate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.drarebex.heartrate.HeartRate
import com.drarebex.heartrate.HeartRate.MeasureStep
import com.drarebex.heartrate.YuvToRgb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.sample

object CameraHeartRateAnalyzer {
    /**
     * Conflated, so an unread frame is replaced by a newer one and the estimator never works
     * through a backlog.
     */
    private val intChannel: Channel<IntPair> = Channel(Channel.CONFLATED)
    private val bmpChannel: Channel<Bitmap> = Channel(Channel.CONFLATED)
    /**
     * With no collector, emitted bitmaps are dropped, so nothing reaches an image callback until
     * receiveImage has been called.
     */
    private val bmpFlow = MutableSharedFlow<Bitmap>(0, 1)
    private const val TAG = "CameraHeartRateAnalyzer"

    private var callback: OnHeartRateCallback? = null

    /**
     * No dispatcher is given, so the auto-stop timer runs on Dispatchers.Default.
     */
    private val scope = CoroutineScope(Job())
    private lateinit var backgroundThread: HandlerThread
    private lateinit var backgroundHandler: Handler
    private var jobAutoStop: Job? = null
    private var jobIntChannel: Job? = null
    private var jobBmpChannel: Job? = null
    private var jobImage: Job? = null
    private var imageReader: ImageReader? = null
    private var cameraService: CameraService? = null

    fun startAnalysis(
        callback: OnHeartRateCallback,
        context: Context,
        seconds: Int
    ) {
        // maxImages of 2 limits the reader to two frames acquired at once.
        imageReader = ImageReader.newInstance(
            120,
            120,
            ImageFormat.YUV_420_888,
            2
        )
        // Consumers are started before any frame can be produced.
        startFrameConsumers()
        // Must run before CameraService is built and the listener is registered, because both use
        // backgroundHandler.
        startBackgroundThread()
        HeartRate.init()
        cameraService = CameraService(context, backgroundHandler)
        CameraHeartRateAnalyzer.callback = callback
        imageReader?.setOnImageAvailableListener(
            {
                // A null result means no new frame is available, and the callback simply returns.
                val img: Image = it.acquireLatestImage() ?: return@setOnImageAvailableListener
                // Size is read up front because the image is closed before the pixels are copied
                val width = img.width
                val height = img.height
                // One ARGB int per pixel, for example 120 × 120 = 14400. It is allocated per
                // frame, so each IntPair owns its own array.
                val array = IntArray(width * height)
                try {
                    // Wall-clock time of handling, passed to HeartRate.task as the sample time.
                    val timestamp = System.currentTimeMillis()
                    val convertedBitmap: Bitmap = YuvToRgb.convertToBitmap(img)
                    // Closing the image returns its buffer to the reader, which holds only two.
                    if (imageReader != null) img.close()
                    // Stride equals width, so rows are packed back to back.
                    convertedBitmap.getPixels(
                        array,
                        0,
                        width,
                        0,
                        0,
                        width,
                        height
                    )
                    intChannel.trySend(
                        IntPair(
                            array,
                            timestamp
                        )
                    )
                    // The same bitmap also feeds the preview path.
                    bmpChannel.trySend(convertedBitmap)
                } catch (e: Exception) {
                    // A failed conversion or copy drops only this frame.
                    e.printStackTrace()
                }
            }, backgroundHandler
        )
        imageReader?.surface?.let { surface ->
            cameraService?.start(surface)
            run {
                jobAutoStop?.cancel()
                // Any earlier timer is cancelled first, so a restart is not cut short. For
                // example, seconds = 30 stops the session after 30000 ms.
                jobAutoStop = scope.launch {
                    delay(seconds * 1000L)
                    stopAnalysis()
                }
            }
        }
    }

    private fun processImage(intPair: IntPair) {
        HeartRate.task(intPair.data, intPair.time)
        // Steps not matched here produce no callback.
        when (HeartRate.getMeasureStepE()) {
            MeasureStep.STEP_FINGER_NOT_READY -> {
                // Exposure stays unlocked so the camera can adapt while the lens is not yet
                // covered.
                cameraService?.setAeLock(false)
                callback?.onCall(
                    HeartRate.getMeasureStep(),
                    HeartRate.getHeartRate().toInt(),
                    HeartRate.getSignalStatus(),
                    HeartRate.getHeartRateStatus(),
                    HeartRate.getRed()
                )
            }

            MeasureStep.STEP_FINGER_READY -> {
                // Locking auto-exposure stops the camera rescaling brightness between frames
                // during measurement.
                cameraService?.setAeLock(true)
                callback?.onCall(
                    HeartRate.getMeasureStep(),
                    HeartRate.getHeartRate().toInt(),
                    HeartRate.getSignalStatus(),
                    HeartRate.getHeartRateStatus(),
                    HeartRate.getRed()
                )
            }

            // The exposure lock is left as it was.
            MeasureStep.STEP_HEART_RATE_OK -> {
                callback?.onCall(
                    HeartRate.getMeasureStep(),
                    HeartRate.getHeartRate().toInt(),
                    HeartRate.getSignalStatus(),
                    HeartRate.getHeartRateStatus(),
                    HeartRate.getRed()
                )
            }
        }
    }

    private fun startBackgroundThread() {
        backgroundThread = HandlerThread("CameraBackgroundThread")
        backgroundThread.start()
        backgroundHandler = Handler(backgroundThread.looper)
    }

    private fun stopBackgroundThread() {
        // quitSafely lets already queued messages finish, and join then waits for the thread to
        // end.
        backgroundThread.quitSafely()
        try {
            backgroundThread.join()
        } catch (e: InterruptedException) {
            Log.e(TAG, "后台线程停止失败", e)
        }
    }

    /**
     * Also called by the auto-stop timer. Cancelling jobIntChannel also stops the processImage
     * loop.
     */
    fun stopAnalysis() {
        imageReader?.close()
        imageReader = null
        cameraService?.stop()
        if (::backgroundThread.isInitialized) stopBackgroundThread()
        jobImage?.cancel()
        jobIntChannel?.cancel()
        jobBmpChannel?.cancel()
        jobAutoStop?.cancel()
    }

    private fun startFrameConsumers() {
        jobIntChannel?.cancel()
        // Frames are handled one at a time on IO; the conflated channel keeps only the newest.
        jobIntChannel = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            for (intPair in intChannel) {
                processImage(intPair)
            }
        }
        jobBmpChannel?.cancel()
        jobBmpChannel = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            for (bitmap in bmpChannel) {
                bmpFlow.tryEmit(bitmap)
            }
        }
    }

    fun receiveImage(callback: OnImageCallback) {
        // Only one image subscriber exists at a time, and a new call replaces the old one.
        jobImage?.cancel()
        jobImage = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            // sample(200) passes on the latest bitmap at most once every 200 ms, which is up to
            // five images a second.
            bmpFlow.sample(200).collect {
                val base64 = ImageUtils.bitmapToBase64(it)
                callback.onImage(base64)
            }
        }
    }
}
