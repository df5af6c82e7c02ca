/*
 * Opens the first listed camera and streams a repeating preview to a given Surface, with the torch
 * on, autofocus off, focus at the closest distance, daylight white balance and a 20–24 fps target.
 * start opens the camera asynchronously, and onOpened leads to setupCameraSession, whose
 * configured session is stored as previewSession. setAeLock then rebuilds the repeating request
 * from the stored builder. All camera callbacks run on the supplied handler, and stop closes the
 * device and permanently blocks later AE lock changes.
 */
package com.example.xs_flutter_lib.heartrate

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.util.Log
import android.util.Range
import android.view.Surface

import androidx.core.app.ActivityCompat

class CameraService(private val context: Context, private val handler: Handler) {
    private val TAG = "CameraService"

    private var cameraDevice: CameraDevice? = null
    private var cameraId: String? = null

    private val cameraManager: CameraManager by lazy {
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    private var previewCaptureRequestBuilder: CaptureRequest.Builder? = null
    private var previewSession: CameraCaptureSession? = null
    /**
     * Mirrors the last requested lock value, so repeated identical requests skip the rebuild.
     */
    private var aeLock = false
    /**
     * Set only by stop and never reset, so this instance cannot change the AE lock after stop, and
     * a camera that opens after stop is closed at once.
     */
    private var cameraIsClosed = false

    fun start(imageSurface: Surface) {
        try {
            // Takes the first ID with no facing check; an empty list throws, the exception is
            // caught below, and the method returns without opening anything.
            cameraId = cameraManager.cameraIdList.firstOrNull()
                ?: throw CameraAccessException(
                    CameraAccessException.CAMERA_ERROR, "No available cameras"
                )
        } catch (e: Exception) {
            Log.e(TAG, "No access to camera", e)
            return
        }
        // Without CAMERA permission, start logs and returns, and no callback fires.
        if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "No permission to use camera")
            return
        }

        cameraManager.openCamera(cameraId!!, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                if (cameraIsClosed) {
                    camera.close()
                    return
                }
                cameraDevice = camera
                setupCameraSession(imageSurface)
                Log.i(TAG, "onOpened")
            }

            // Disconnect and error both close the device and clear the references to it and
            // previewSession, but the builder is kept.
            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                cameraDevice = null
                previewSession = null
                Log.i(TAG, "onDisconnected")
            }

            override fun onError(camera: CameraDevice, error: Int) {
                Log.e(TAG, "Camera error: $error")
                camera.close()
                cameraDevice = null
                previewSession = null
            }
        }, handler)
    }

    private fun setupCameraSession(imageSurface: Surface) {
        cameraDevice?.let { device ->
            try {
                // Characteristics are read only to get the minimum focus distance used below.
                val characteristics = cameraManager.getCameraCharacteristics(cameraId!!)

                val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                    addTarget(imageSurface)

                    set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
                    set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF)
                    set(CaptureRequest.LENS_FOCUS_DISTANCE,
                        characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f)
                    set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT)
                    set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(20, 24))
                    set(CaptureRequest.CONTROL_AE_LOCK, false)
                }

                previewCaptureRequestBuilder = builder

                device.createCaptureSession(listOf(imageSurface),
                    object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(session: CameraCaptureSession) {
                            // previewSession is stored only after the repeating request starts.
                            // Before that, setAeLock updates just the builder, and the null
                            // session skips the resend.
                            session.setRepeatingRequest(previewCaptureRequestBuilder!!.build(), null, null)
                            previewSession = session
                        }

                        // On failure previewSession stays null, so later setAeLock calls change
                        // only the builder.
                        override fun onConfigureFailed(session: CameraCaptureSession) {
                            Log.e(TAG, "Session configuration failed")
                        }
                    }, handler)

            } catch (e: CameraAccessException) {
                Log.e(TAG, "Error configuring camera", e)
            }
        }
    }

    fun stop() {
        try {
            cameraIsClosed = true
            cameraDevice?.close()
            cameraDevice = null
        } catch (e: Exception) {
            Log.e(TAG, "Error closing camera", e)
        }
    }

    fun setAeLock(enabled: Boolean) {
        // For example, setAeLock(true) twice: the second call sees aeLock already true and returns
        // without touching the camera.
        if (cameraIsClosed || aeLock == enabled) return

        aeLock = enabled
        try {
            previewCaptureRequestBuilder?.set(CaptureRequest.CONTROL_AE_LOCK, enabled)
            // Rebuilding from the stored builder keeps the torch, focus and fps settings while
            // switching only the AE lock.
            previewSession?.setRepeatingRequest(previewCaptureRequestBuilder!!.build(), null, null)
        } catch (e: CameraAccessException) {
            Log.e(TAG, "Error setting AE lock", e)
        }
    }
}
