/*
 * Lets one object be passed to both DFUManager.startUpgradeDfu and DFUManager.dispose while a
 * subclass implements only four hooks. Each hook receives a subset of the listener's arguments.
 */
package com.xs.dfu

import no.nordicsemi.android.dfu.DfuProgressListener

/**
 * Only the connection, progress, completion and errors reach subclasses; the other events do
 * nothing unless overridden.
 */
abstract class DFUTaskCallback : DfuProgressListener {
    override fun onDeviceConnecting(deviceAddress: String) {
    }

    override fun onDeviceConnected(deviceAddress: String) {
        connected(deviceAddress)
    }

    override fun onDfuProcessStarting(deviceAddress: String) {
    }

    override fun onDfuProcessStarted(deviceAddress: String) {
    }

    override fun onEnablingDfuMode(deviceAddress: String) {
    }

    override fun onDeviceDisconnecting(deviceAddress: String?) {
    }

    override fun onDeviceDisconnected(deviceAddress: String) {
    }

    abstract fun connected(deviceAddress: String)

    override fun onFirmwareValidating(deviceAddress: String) {
    }

    override fun onDfuCompleted(deviceAddress: String) {
        onSuccess()
    }

    /**
     * An abort calls neither onFail nor onSuccess, so a subclass sees nothing on abort unless it
     * overrides this.
     */
    override fun onDfuAborted(deviceAddress: String) {
    }

    abstract fun onProgress(percent: Int)

    override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
        // Only percent is forwarded; the speeds and the current and total part counts are dropped.
        onProgress(percent)
    }

    abstract fun onFail(error: Int, message: String?)

    abstract fun onSuccess()

    override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
        // The device address and errorType are dropped; message may be null.
        onFail(error, message)
    }
}
