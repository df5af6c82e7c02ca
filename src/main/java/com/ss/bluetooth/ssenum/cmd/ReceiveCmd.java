/*
 * Lists the command codes a device reports back and pairs many of them with a SendCmd through
 * mapToSend. mapToSend is the only link between the two enums shown. It turns a reply code into
 * the outgoing command it corresponds to, or into null when no pairing exists.
 */
package com.ss.bluetooth.ssenum.cmd;

/**
 * <p>The enum Receive cmd.</p>
 * 接收命令码
 */
public enum ReceiveCmd {

  /**
   * Each reply maps to a SendCmd with the same group prefix after U_ or D_. For example,
   * U_KC_SUPPORT_UNIT maps to D_KC_SUPPORT_UNIT, and U_BF_GET_WIFI_LIST maps to
   * D_BF_GET_WIFI_LIST.
   */
  U_BF_WEIGHT,
  U_BF_WEIGHT_HISTORY,
  U_BF_USER_SYNC_REPLY,
  U_BF_USER_GET_ALL,
  U_BF_WEIGHT_DYNAMIC,
  U_BF_NOTIFY_STATE,
  U_BF_NOTIFY_WIFI_STATE,
  U_BF_USER_BATCH,
  U_BF_SUPPORT_FUNCTION,
  U_BF_SYNC_DATE_SUCCESS,
  U_BF_GET_POWER,
  U_BF_WIFI_CONFIG_STATE,
  U_BF_WIFI_CONFIG,
  U_BF_WIFI_OTA,
  U_BF_WIFI_OTA_STATE,
  U_BF_FUNCTION_STATE,
  U_BF_FUNCTION_SET,
  U_BF_REMOVE_ALL_USER,
  U_BF_SET_VOICE_VOLUME,
  U_BF_GET_VOICE_VOLUME,
  U_BF_SYNC_APP_BIND,
  U_BF_SYNC_USER_WEIGHT,
  U_BF_RANDOM_CODE,
  U_BF_CHECK_RESULT,
  U_BF_SYNC_USER_TARGET,
  U_BF_SYNC_USER_NAME,
  U_BF_SYNC_SEVEN_DAY_DATA,
  U_BF_SYNC_REM_INFO,
  U_BB_WEIGHT,
  U_BB_WEIGHT_HISTORY,
  U_BB_OPTION_RESPONSE,
  U_BB_SUPPORT_FUNC,
  U_BF_GET_WIFI_LIST,
  U_KC_WEIGHT,
  U_KC_SUPPORT_UNIT,
  U_KC_ZERO_RESULT,
  U_KC_CHANGE_UNIT_RESULT,
  U_TAP_RESULT,
  U_TAP_CHANGE_UNIT_RESULT,
  U_HT_RESULT,
  U_GRIP_WEIGHT, U_GRIP_CHANGE_UNIT_RESULT, U_GRIP_ZERO_RESULT, U_GRIP_USER_INFO_RESULT,
  ERROR;

  /**
   * U_BF_WEIGHT_HISTORY and U_BF_WEIGHT_DYNAMIC both map to D_BF_HISTORY_SYNC, so the mapping is
   * not one-to-one and cannot simply be reversed.
   */
  public static SendCmd mapToSend(ReceiveCmd cmd) {
    // A null cmd throws NullPointerException here, before any case is tried.
    switch (cmd) {
      case U_BF_WEIGHT_HISTORY:
      case U_BF_WEIGHT_DYNAMIC:
        return SendCmd.D_BF_HISTORY_SYNC;
      case U_BF_USER_GET_ALL:
        return SendCmd.D_BF_USER_GET_ALL;
      case U_BF_SUPPORT_FUNCTION:
        return SendCmd.D_BF_GET_FUNCTION;
      case U_BF_SYNC_DATE_SUCCESS:
        return SendCmd.D_BF_SYNC_DATE;
      case U_BF_GET_POWER:
        return SendCmd.D_BF_GET_POWER;
      case U_BF_WIFI_CONFIG_STATE:
        return SendCmd.D_BF_WIFI_CONFIG_STATE;
      case U_BF_WIFI_CONFIG:
        return SendCmd.D_BF_WIFI_CONFIG;
      case U_BF_WIFI_OTA:
        return SendCmd.D_BF_WIFI_OTA;
      case U_BF_FUNCTION_STATE:
        return SendCmd.D_BF_FUNCTION_STATE;
      case U_BF_FUNCTION_SET:
        return SendCmd.D_BF_FUNCTION_SET;
      case U_BF_REMOVE_ALL_USER:
        return SendCmd.D_BF_REMOVE_ALL_USER;
      case U_BF_SET_VOICE_VOLUME:
        return SendCmd.D_BF_SET_VOICE_VOLUME;
      case U_BF_GET_VOICE_VOLUME:
        return SendCmd.D_BF_GET_VOICE_VOLUME;
      case U_BF_SYNC_APP_BIND:
        return SendCmd.D_BF_SYNC_APP_BIND;
      case U_BF_SYNC_USER_WEIGHT:
        return SendCmd.D_BF_SYNC_USER_WEIGHT;
      case U_BF_RANDOM_CODE:
        return SendCmd.D_BF_RANDOM_CODE;
      case U_BF_CHECK_RESULT:
        return SendCmd.D_BF_CHECK_RESULT;
      case U_BF_SYNC_USER_TARGET:
        return SendCmd.D_BF_SYNC_USER_TARGET;
      case U_BF_SYNC_USER_NAME:
        return SendCmd.D_BF_SYNC_USER_NAME;
      case U_BF_SYNC_SEVEN_DAY_DATA:
        return SendCmd.D_BF_SYNC_SEVEN_DAY_DATA;
      case U_BF_SYNC_REM_INFO:
        return SendCmd.D_BF_SYNC_REM_INFO;
      case U_BF_GET_WIFI_LIST:
        return SendCmd.D_BF_GET_WIFI_LIST;
      // The KC, TAP and GRIP replies ending in _RESULT drop that suffix, for example
      // U_KC_ZERO_RESULT maps to D_KC_ZERO. U_BF_CHECK_RESULT keeps it.
      case U_KC_SUPPORT_UNIT:
        return SendCmd.D_KC_SUPPORT_UNIT;
      case U_KC_ZERO_RESULT:
        return SendCmd.D_KC_ZERO;
      case U_KC_CHANGE_UNIT_RESULT:
        return SendCmd.D_KC_CHANGE_UNIT;
      case U_TAP_CHANGE_UNIT_RESULT:
        return SendCmd.D_TAP_CHANGE_UNIT;
      case U_GRIP_CHANGE_UNIT_RESULT:
        return SendCmd.D_GRIP_CHANGE_UNIT;
      case U_GRIP_ZERO_RESULT:
        return SendCmd.D_GRIP_ZERO;
      case U_GRIP_USER_INFO_RESULT:
        return SendCmd.D_GRIP_USER_INFO;
    }
    // Constants without a case fall through to null, including U_BF_WEIGHT, U_BB_WEIGHT,
    // U_KC_WEIGHT, U_TAP_RESULT, U_HT_RESULT, U_GRIP_WEIGHT and ERROR.
    return null;
  }

}
