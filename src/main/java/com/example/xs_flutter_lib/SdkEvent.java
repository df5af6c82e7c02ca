/*
 * Lists the event names as enum constants, grouped under section comments. The constants hold no
 * fields or constructors, so each one carries only its name() string and its ordinal(). Code that
 * uses them by name depends on the exact spelling, and code that uses the ordinal depends on the
 * order of declaration.
 */
package com.example.xs_flutter_lib;

/**
 * Adding a constant anywhere but the end shifts the ordinal of every constant after it, and
 * renaming one changes its name() string.
 */
public enum SdkEvent {
  /**
   * init
   */
  initSDK,

  /**
   * apply bluetooth permission
   */
  applyPermission,

  /**
   * apply location permission
   */
  applyLocationPermission,

  /**
   * apply sport permission
   */
  applySportPermission,

  /**
   * for user listen connection status
   */
  onConnectionStateChange,

  /**
   * bluetooth on off
   */
  onBluetoothStateChange,

  /**
   * location on off
   */
  onLocationStateChange,

  /**
   * debug log
   */
  onNativeLogChange,

  /**
   * start scan
   */
  startScan,

  /**
   * stop scan
   */
  stopScan,

  getDevices,

  /**
   * connect device
   */
  connect,

  /**
   * get hardware device info
   */
  getHardwareInfo,

  /**
   * get library version
   */
  getLibVersion,

  /**
   * disconnect device
   */
  disconnect,

  destroy,

  /**
   * 值类回传，含功能代码（mode）
   */
  bodyFatOperation,

  bodyFatProOperation,

  /**
   * baby
   */
  babyOperation,

  /**
   * kitchen
   */
  kitchenOperation,

  /**
   * height
   */
  heightOperation,

  /**
   * electric toothbrush
   */
  tapOperation,

  /**
   * parse xs id
   */
  parseXsId,

  checkPermission,

  // dfu
  firmwareUpdate,

  // cancel firmware update
  cancelUpdate,

  // 获取wifi列表
  getWifiList,

  // 获取当前手机连接的WiFi ssid
  getConWiFi,

  // 打印文档
  printDoc,

  getNotifyStatus,

  toNotifySetting,

  checkLocationPermission,

  checkNotificationPermission,

  isLocationServiceEnabled,

  //==================== third_party ================

  // 微信
  thirdLogin,

  isSupportWx,

  // 华为
  isSupportHw,

  // 苹果健康
  isHealthKitAvailable,

  requestHwScope,

  getHwScopes,

  checkHWAuthorization,

  cancelAuthorization,

  // 插入数据到华为健康数据库
  huaweiInsert,

  readHwStep,

  readHwSportRecord,

  readHwDailySummation,

  //==================== push ================

  getJPushID,

  isJumpToWater,

  // JPush
  jPushResume,

  jPushStop,

  onJPushNotify,

  //==================== get old token ================

  getOldToken,

  clearOldToken,

  // 上传app报错日志
  uploadAppErrorLog,

  //==================== native ================

  // native 登录结果回调
  nativeUser,

  // 微信步数
  startStep,

  stopStep,

  fetchStep,

  // 苹果步数
  appleStepCount,

  //==================== android 设备可用性检测 ================

  bleCheck,

  bleCheckCancel,

  bleScanCompatibility,

  bleScanCompatibilityCancel,

  // heart rate
  startHeartRate,

  stopHeartRate,

  //==================== bodyFat canvas ================
  /// in

  receiveImage,

  /// out

  applyCameraPermission,

  //==================== ai ================

  /**
   * 麦克风权限
   */
  microStatus,

  /**
   * 开启录音
   */
  openVoice,

  /**
   * 播放文本
   */
  playVoice,

  /**
   * 停止录音
   */
  stopVoice,

  /**
   * 开启讯飞 AI 语音识别
   */
  openSpeech,

  /**
   * 开启讯飞 AI 语音识别
   */
  startSpeech,

  /**
   * 停止讯飞 AI 语音识别
   */
  stopSpeech,

  //==================== 插件使用之后 优先进行资源销毁 ================
  cleanup,
}
