package com.drarebex.heartrate

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.util.Log
import android.util.Range
import android.view.Surface

/**
 * State callback for the camera device
 */
class DeviceStateCallback(val service: CameraService,val surface: Surface) : CameraDevice.StateCallback() {

  // Actions to be performed when camera ready
  override fun onOpened(camera: CameraDevice) {
    service.cameraDevice = camera
    try {
      val cameraManager = service.cameraManager
      // cameraId must be set before the device is opened; a null id throws here.
      val characteristics = cameraManager.getCameraCharacteristics(service.cameraId!!)

      // Build the preview request
      val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
        // Add the target surface
        addTarget(surface)

        // Always on flash
        set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH)

        // Manual focus at the minimum focus distance
        set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF)
        set(
          CaptureRequest.LENS_FOCUS_DISTANCE,
          characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
        )

        // White balancing is always fixed as well
        set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT)
        // We want to run this at a mid-range FPS as well
        set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range<Int>(20, 24))

        // Autoexposure starts unlocked
        set(CaptureRequest.CONTROL_AE_LOCK, false)
      }
      // Stored before the session is created because SessionStateCallback.onConfigured builds its
      // repeating request from service.requestBuilder.
      service.requestBuilder = builder

      // Actually create the capture session
      camera.createCaptureSession(
        listOf(surface),
        SessionStateCallback(service),
        service.handler
      )
    } catch (e: CameraAccessException) {
      // Access failures are only logged; the opened device stays referenced in
      // service.cameraDevice.
      Log.e("CameraService", "Error configuring camera", e)
    }
    Log.i(service.TAG, "onOpened: ")
  }

  // Release references when the camera is disconnected
  override fun onDisconnected(camera: CameraDevice) {
    // The device is closed and its reference and captureSession dropped; requestBuilder keeps its
    // value.
    camera.close()
    service.cameraDevice = null
    service.captureSession = null
    Log.i(service.TAG, "onDisconnected: ")
  }

  // Release camera references on error
  override fun onError(camera: CameraDevice, error: Int) {
    Log.e("CameraService", "Camera error: $error")
    // error is the CameraDevice.StateCallback error code; the device is closed just as on
    // disconnect.
    camera.close()
    service.cameraDevice = null
    service.captureSession = null
  }
}
