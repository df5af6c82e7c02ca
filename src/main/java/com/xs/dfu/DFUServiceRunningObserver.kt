package com.xs.dfu

/** Whether DFUService is running: set by DFUService.onCreate/onDestroy. */
class DFUServiceRunningObserver {
    var isRunning = false
}
