/*
 * Holds the library's version tag as a compile-time string constant.
 */
package com.example.xs_flutter_lib;

public final class XsFlutterLibVersion {
  public static final String REF = "v1.5.12";

  private XsFlutterLibVersion() {
  }
}
