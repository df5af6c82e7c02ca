package com.drarebex.heartrate

import android.hardware.camera2.CameraCaptureSession
import android.util.Log

/**
 * State callback for the capture session
 */
class SessionStateCallback(val service: CameraService) : CameraCaptureSession.StateCallback() {
  // Apply requested properties and start a repeating request
  override fun onConfigured(session: CameraCaptureSession) {
    // Set repeating capture request for preview
    session.setRepeatingRequest(service.requestBuilder!!.build(), null, null)
    // Save capture session
    service.captureSession = session
  }

  /**
   * Failure is only logged; no repeating request starts and captureSession is left as it was.
   */
  override fun onConfigureFailed(session: CameraCaptureSession) {
    Log.e("CameraService", "Session configuration failed")
  }
}
