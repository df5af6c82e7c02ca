package com.drarebex.heartrate

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.util.Log

/**
 * The service for controlling the camera
 */
internal class CameraService(val  activity: Context, val handler: Handler) {
	val TAG = "CameraService"
	var cameraId: String? = null // ID assigned to the desired camera
	var cameraDevice: CameraDevice? = null // Actual camera object
	var captureSession: CameraCaptureSession? = null
	var requestBuilder: CaptureRequest.Builder? = null

	val cameraManager: CameraManager by lazy { activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager }

	private var released = false
	private var aeLocked = false

	/**
	 * Set whether autoexposure should be locked or not
	 * @param lock True if autoexposure is to be locked
	 */
	fun setAeLock(lock: Boolean) {
		// Unchanged values are skipped, so the same repeating request is not resubmitted; after
		// release nothing changes.
		if (!released && aeLocked != lock) {
			aeLocked = lock

			// Update the capture request
			try {
				requestBuilder?.set(CaptureRequest.CONTROL_AE_LOCK, lock)
				// With no session yet, this call and its build() are skipped; the builder still
				// keeps the new lock value.
				captureSession?.setRepeatingRequest(requestBuilder!!.build(), null, null)
			} catch (e: CameraAccessException) {
				Log.e("CameraService", "Error setting AE lock", e)
			}
		}
	}
}
