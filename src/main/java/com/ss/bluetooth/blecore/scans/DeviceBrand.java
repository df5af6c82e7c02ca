package com.ss.bluetooth.blecore.scans;

/**
 * Phone makers recognised by getDeviceBrand; UNKNOWN when no name matches.
 */
public enum DeviceBrand {
    HUAWEI,       // 华为
    XIAOMI,       // 小米
    REDMI,        // 红米
    OPPO,         // OPPO
    VIVO,         // vivo
    REALME,       // realme
    ONEPLUS,      // 一加
    SAMSUNG,      // 三星
    GOOGLE,       // 谷歌
    HONOR,        // 荣耀
    MEIZU,        // 魅族
    LENOVO,       // 联想
    ASUS,         // 华硕
    MOTOROLA,     // 摩托罗拉
    UNKNOWN;
}
