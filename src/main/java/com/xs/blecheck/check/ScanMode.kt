package com.xs.blecheck.check

/**
 * 扫描模式枚举
 */
enum class ScanMode {
    /**
     * 低功耗模式
     */
    LOW_POWER,
    
    /**
     * 平衡模式
     */
    BALANCED,
    
    /**
     * 低延迟模式
     */
    LOW_LATENCY
}
