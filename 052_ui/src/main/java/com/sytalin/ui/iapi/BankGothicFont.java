/*
 * Loads the bundled TrueType font from the classpath on the first call and caches it; if loading
 * fails for any reason, a plain 1-point sans-serif font is cached instead.
 */
package com.sytalin.ui.iapi;

import java.awt.Font;
import java.io.InputStream;

public class BankGothicFont {
  private static Font sInstance;

  public static Font instance() {
    if (sInstance == null) {
      try (InputStream inputStream = BankGothicFont.class.getClassLoader()
        .getResourceAsStream("com/sytalin/ui/iapi/BankGothic.TTF")) {
        sInstance = Font.createFont(Font.TRUETYPE_FONT, inputStream);

      } catch (Exception e) {
        sInstance = new Font(Font.SANS_SERIF, Font.PLAIN, 1);
      }
    }
    return sInstance;
  }
}
