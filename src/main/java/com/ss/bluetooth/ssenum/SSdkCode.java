/*
 * Maps each public SDK result to a fixed integer code that user and scale callbacks report. Codes
 * are grouped by range: 0 is success, 10000 to 11001 cover authorisation and credentials, 11002
 * onward cover Bluetooth and SDK state, 12000s device support, 20000s user settings and body-fat
 * measurement, 30000s the kitchen scale, 40000s the tape measure and 50000s grip.
 */
package com.ss.bluetooth.ssenum;

/**
 * Numeric public results used by user/scale callbacks.
 */
public enum SSdkCode {

    /**
     * The only code below 10000.
     */
    SUCCESS(0),

    // 鉴权
    AUTH_FAILED(10000),
    AUTH_NEAR_EXPIRY(10001),
    INVALID_APP_ID_OR_SECRET(11000),
    EXPIRED_ENTERPRISE_USER(11001),
    // 蓝牙
    SYSTEM_LOCATION_OFF(11002),           // 定位没开,系统定位开关是否打开。
    APP_LOCATION_PERMISSION_DENIED(11003), // APP 地位权限没开
    BLE_OFF(11004),                       // 蓝牙没开
    DEVICE_NOT_FOUND(11005),              // 没有发现设备
    SDK_NOT_INITIALIZED(11006),           // SDK 没有初始化
    SDK_ALREADY_INITIALIZED(11008),       // SDK 已经初始化
    /**
     * Declared after 11008 even though its code is 11007, so ordinal() and declaration order do
     * not follow the numeric codes; compare by getCode() instead.
     */
    APP_BLE_PERMISSION_DENIED(11007),
    DEVICE_NOT_CONNECTED(11009),          // 设备没有连接
    CONNECT_NOT_SCAN(11010),              // 连接之前需要先发现设备
    SDK_BUSY(11011),                      // 上一个 BLE 操作尚未完成
    CONNECT_CANCELLED(11012),             // 连接已取消

    UNSUPPORTED_DEVICE(12000),            // 不支持的设备
    DEVICE_OPERATION_TIMEOUT(12001),      // 设备操作超时
    VERSION_NOT_SUPPORT(12002),

    // 用户
    USER_INFO_NOT_SET(20000),             // 未设置用户信息
    INVALID_USER_ID(20001),               // 用户ID无效
    USER_INFO_FAIL_STORAGE_FULL(20002),   // 设置用户信息失败，库容已满
    WEIGHT_MEASURING(20003),              // 表示当前处于称重状态，请勿上称
    // 测量没有获取到正确的数据
    BODY_FAT_MEASUREMENT_FAILED_TIMEOUT(20004),                       // 超时
    BODY_FAT_MEASUREMENT_FAILED_INVALID_GENDER(20005),                // 性别输入错误！
    BODY_FAT_MEASUREMENT_FAILED_INVALID_AGE(20006),                   // 年龄输入错误！
    BODY_FAT_MEASUREMENT_FAILED_INVALID_HEIGHT(20007),                // 身高输入错误！
    BODY_FAT_MEASUREMENT_FAILED_INVALID_WEIGHT(20008),                // 体重输入错误！
    BODY_FAT_MEASUREMENT_FAILED_INVALID_ACTIVITY_LEVEL(20009),        // 运动水平输入错误！
    BODY_FAT_MEASUREMENT_FAILED_INVALID_IMPEDANCE(20010),             // 阻抗输入错误！
    BODY_FAT_MEASUREMENT_FAILED_UNKNOWN(20011),                       // unknow错误！
    BODY_FAT_MEASUREMENT_FAILED_ERR(20012),                           // err错误！
    BODY_FAT_MEASUREMENT_FAILED_HAND(20013),                          // 阻抗值不正确(用户手持电极)！
    BODY_FAT_MEASUREMENT_FAILED_FOOT(20014),                          // 阻抗值不正确(用户脚持电极)！
    BODY_FAT_MEASUREMENT_FAILED_HAND_FOOT(20015),                     // 阻抗值不正确(用户手脚同时持电极)！
    BODY_FAT_MEASUREMENT_FAILED_ALL_ZERO(20016),                      // 测量结果全部是零
    BODY_FAT_MEASUREMENT_FAILED_HISTORY_ERROR(20017),                 // 查询的历史ID不匹配，即当前库里没有该历史记录ID,请检查
    SP_BODY_FAT_MEASUREMENT_HAND_ERROR(20018),
    SP_BODY_FAT_WEIGHT_ERROR(20019),
    KITCHEN_SCALE_UNIT_UNSUPPORTED(30000),                            // 厨房秤不支持该单位
    KITCHEN_SCALE_TARE_UNSUPPORTED(30001),                            // 厨房秤不支持去皮设置
    TAPE_MEASURE_UNIT_UNSUPPORTED(40000),                             // 卷尺不支持包含ft-in的单位
    /**
     * Grip codes start at 50001, not 50000.
     */
    GRIP_ALGORITHM_INVALID_INPUT(50001),
    GRIP_ALGORITHM_FAILED_UNKNOWN(50002),
    GRIP_UNIT_UNSUPPORTED(50003),
    GRIP_ZERO_UNSUPPORTED(50004),
    ;

    /**
     * Unique across constants but not contiguous, so it cannot serve as an array index.
     */
    private final int code;

    SSdkCode(int code) {
        this.code = code;
    }

    /**
     * Returns the fixed number for this result, e.g. 11005 for DEVICE_NOT_FOUND.
     */
    public int getCode() {
        return code;
    }
}
