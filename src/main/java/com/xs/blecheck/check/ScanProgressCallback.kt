package com.xs.blecheck.check

/**
 * 扫描进度回调接口
 */
interface ScanProgressCallback {
    /**
     * 扫描开始
     */
    fun onScanStart() {}
    
    /**
     * 扫描进度更新
     * 
     * @param progress 进度信息
     */
    fun onProgressUpdate(progress: ScanProgress)
    
    /**
     * 扫描结束
     */
    fun onScanEnd() {}
}
