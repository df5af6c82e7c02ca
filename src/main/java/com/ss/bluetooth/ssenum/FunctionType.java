/*
 * Maps each feature constant to a string key. fromKey finds a constant by matching its key
 * exactly.
 */
package com.ss.bluetooth.ssenum;

public enum FunctionType {
  HEART_RATE("heartRate"), BABY("baby"), BALANCE("balance"),
  WAKE_UP("wakeUp"), VOICE_SET("voiceSet"), PREGNANT("pregnant"),
  SMALL_WEIGHT("smallWeight"), ONLY_WEIGHT("onlyWeight"), PET("pet");

  private final String key;

  FunctionType(String key) {
    this.key = key;
  }

  /**
   * Returns null, not a fallback constant, when nothing matches, so callers must check the result.
   * A null argument also returns null, because type.key is the receiver of equals.
   */
  public static FunctionType fromKey(String key) {
    for (FunctionType type : FunctionType.values()) {
      if (type.key.equals(key)) {
        return type;
      }
    }
    return null;
  }

  public String getKey() {
    return key;
  }
}
