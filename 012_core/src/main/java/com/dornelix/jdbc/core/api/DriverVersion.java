/*
 * Version holding only major and minor, with patch 0 and an empty qualifier.
 */
package com.dornelix.jdbc.core.api;

import com.dornelix.framework.Version;

public class DriverVersion extends Version {
  public static DriverVersion parse(String string) {
    DriverVersion result = null;
    // Commas are stripped first, so "1,234.5" is parsed as "1234.5".
    Version version = Version.parse(string.replace(",", ""));
    if (version != null) {
      result = new DriverVersion(version.getMajor(), version.getMinor());
    }
    return result;
  }

  public DriverVersion(int major, int minor) {
    super(major, minor, 0, "");
  }

  @Override
  public String toString() {
    return getMajor() + "." + getMinor();
  }
}
