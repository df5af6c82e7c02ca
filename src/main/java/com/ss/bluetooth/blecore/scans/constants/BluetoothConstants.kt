/*
 * Gathers the fixed values the BLE code shares: GATT service, characteristic and descriptor UUIDs,
 * text prefixes for matching characteristic UUIDs, read timeouts and retries, delays, GATT status,
 * state, property and write-type codes, and the product types tied to RED authentication.
 */
package com.ss.bluetooth.blecore.scans.constants

import java.util.UUID

object BluetoothConstants {
    // Service & Characteristic UUIDs
    val SERVICE_UUID: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    /**
     * This UUID string has the same grouping as TAP_CHARACTERISTIC_NOTIFY_WRITE_UUID, so the
     * two differ only in the last digit.
     */
    val TAP_SERVICE_UUID: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7")
    val SERVICE_UPDATE_UUID: UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb")
    val CHARACTERISTIC_WRITE_UUID: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
    val CHARACTERISTIC_NOTIFY_UUID: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb") // 注意：这个也是通知UUID
    /**
     * UUID.toString() returns lowercase hex, so matching that text against the uppercase
     * HARDWARE_INFO_CHARACTERISTIC_PREFIX needs a case-insensitive compare.
     */
    val CHARACTERISTIC_UPDATE_UUID: UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb")
    val TAP_CHARACTERISTIC_NOTIFY_WRITE_UUID: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8")

    // 描述符UUID
    val CLIENT_CHARACTERISTIC_CONFIG_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Equals the first group of CHARACTERISTIC_WRITE_UUID, so the write characteristic can be
     * picked by the start of its UUID string.
     */
    const val WRITE_CHARACTERISTIC_PREFIX = "0000fff2"

    // JS 回调格式
    const val JS_CALLBACK_FORMAT = "{code:%d,message:'%s'}"

    // Action
    const val STATUS_ACTION = "io.dcloud.bluetooth.sendsearch"

    // 超时设置
    const val READ_TIMEOUT_MS = 500L
    /**
     * Equals MAX_READ_RETRIES attempts of READ_TIMEOUT_MS each: 3 × 500 ms = 1500 ms.
     */
    const val TOTAL_READ_TIMEOUT_MS = 1500L
    const val MAX_READ_RETRIES = 3

    // 硬件特征
    const val HARDWARE_INFO_CHARACTERISTIC_PREFIX = "00002A28"
    /**
     * "0000fff1" is the first group of CHARACTERISTIC_NOTIFY_UUID; the other two entries have no
     * UUID constant here.
     */
    val NOTIFY_CHARACTERISTIC_PREFIXES = listOf("0000fff3", "0000fff1", "0000ffb2")

    const val GATT_SUCCESS = 0
    const val GATT_FAILURE = 1

    const val STATE_DISCONNECTED = 0
    const val STATE_CONNECTING = 1
    const val STATE_CONNECTED = 2

    /**
     * These are bit flags, so a properties value is tested with a bitwise and; for example 8 or 16
     * = 24 means both write and notify.
     */
    const val PROPERTY_WRITE_NO_RESPONSE = 4
    const val PROPERTY_WRITE = 8
    const val PROPERTY_NOTIFY = 16
    const val PROPERTY_INDICATE = 32


    // 连接和延迟参数
    const val CONNECTION_CHECK_DELAY_MS = 2000L
    const val BLE_PACKET_SENDER_DELAY_MS = 200L

    // MTU 相关
    const val MAX_DIRECT_WRITE_SIZE = 20

    const val GATT_WRITE_TYPE_DEFAULT = 1
    const val GATT_WRITE_TYPE_NO_RESPONSE = 2


    // RED 认证
    const val REM_INFO_PROTOCOL_VERSION = 15
    const val RED_AUTH_VERSION_THRESHOLD = 30

    // 兼容的产品类型列表
    val RED_AUTH_SUPPORTED_PRODUCT_TYPES = listOf("SPBODYFAT", "BODYFAT", "BODYFATPRO", "DOUBLEFAT")

}
