/*
 * Build constants: package name, release build type, debugging off, empty flavor, and version name
 * and code.
 */
package com.callevex.example.lib;

public final class LibConfig {
  public static final String packageName = "com.callevex.example.lib";

  public static final String buildType = "release";

  public static final boolean debugEnabled = false;

  public static final String flavor = "";

  public static final String versionName = "1.3";

  public static final int versionCode = 3;
}
