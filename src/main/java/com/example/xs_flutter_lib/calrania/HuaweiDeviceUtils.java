/*
 * Decides whether the device comes from one manufacturer by trying three checks: the
 * Build.MANUFACTURER string, a system property read by running getprop, and a package-manager
 * system feature. Any single match is enough.
 */
package com.example.xs_flutter_lib.calrania;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class HuaweiDeviceUtils {

  // 通过所有可能的检测方法验证是否是华为设备
  public static boolean isHuaweiDevice(Context context) {
    // The checks short-circuit from cheapest to most costly, so the getprop process is started
    // only when the Build check fails.
    return isHuaweiByManufacturer() || isHuaweiBySystemProperty() || isHuaweiByFeature(context);
  }

  // 方法1：通过Build.MANUFACTURER检查制造商
  private static boolean isHuaweiByManufacturer() {
    String manufacturer = Build.MANUFACTURER;
    return manufacturer != null && manufacturer.equalsIgnoreCase("HUAWEI");
  }

  // 方法2：通过系统属性"ro.product.manufacturer"检查
  private static boolean isHuaweiBySystemProperty() {
    String manufacturer = getSystemProperty("ro.product.manufacturer");
    // A null from getSystemProperty, after a failure, counts as no match.
    return manufacturer != null && manufacturer.equalsIgnoreCase("HUAWEI");
  }

  // 方法3：通过PackageManager的系统特征检测
  private static boolean isHuaweiByFeature(Context context) {
    PackageManager packageManager = context.getPackageManager();
    return packageManager.hasSystemFeature("com.huawei.feature"); // 假设华为设备有唯一特征
  }

  // 获取系统属性值
  private static String getSystemProperty(String propName) {
    String value = null;
    BufferedReader bufferedReader = null;
    try {
      // Starts a separate process and takes only its first output line; readLine returns null if
      // there is no output, and any exception leaves value null.
      Process process = Runtime.getRuntime().exec("getprop " + propName);
      bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
      value = bufferedReader.readLine();
      bufferedReader.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return value;
  }
}
