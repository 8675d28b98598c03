package com.dornelix.framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for loading native libraries.  The library loading behavior is slightly configurable using
 * the mode system property.
 */
public class NativeLoader {
  /**
   * Extends UnsatisfiedLinkError so callers that catch link failures also catch the
   * unknown-platform and copy failures thrown here.
   */
  public static class Error extends UnsatisfiedLinkError {
    public Error(String msg) {
      super(msg);
    }
  }

  private final static Log log = Log.of(NativeLoader.class);

  private final static Mode cMode;

  static {
    Mode mode = Mode.LibraryPathThenExtract;
    // The property value must match a Mode constant name exactly, since valueOf is case-sensitive.
    String modeString = System.getProperty("com.dornelix.framework.NativeLoader.Mode", mode.name());

    try {
      mode = Mode.valueOf(modeString);
    } catch (Exception e) {
      // An invalid value is logged and the default kept, so a bad property never stops class
      // initialisation.
      log.error("Invalid value for com.dornelix.framework.NativeLoader.Mode property: {0} - USING DEFAULT", modeString, e);
    }

    cMode = mode;
  }

  /**
   * Keys are the mapped names passed to loadLibrary0, so loadLibrary("foo") and
   * loadPlatformLibrary("foo") are tracked under different keys.
   */
  private static Set<String> sLoadedLibs;

  static {
    sLoadedLibs = new HashSet<String>();
  }

  /*******************************************************************************************************************
   * Configuration options for the 'com.dornelix.framework.NativeLoader.Mode' property.
   */
  public enum Mode {
    LibraryPathThenExtract, LibraryPathOnly, ExtractOnly;
  }

  public static void loadPlatformLibrary(String name) throws UnsatisfiedLinkError {
    // For "foo" on 64-bit Linux this is "jni/linux/x86_64/libfoo.so".
    loadLibrary0("jni/" + getOS() + "/" + getArch() + "/" + System.mapLibraryName(name));
  }

  public static String getArch() {
    String arch;
    String os = System.getProperty("os.arch");
    // "ppc" is tested first, so "ppc64" maps to ppc; any other arch containing "64", such as
    // "amd64", maps to x86_64.
    if (os.contains("ppc")) {
      arch = "ppc";
    } else if (os.contains("64")) {
      arch = "x86_64";
    } else {
      arch = "x86";
    }
    return arch;
  }

  /**
   * Only Windows, Mac and Linux are recognised; any other os.name throws Error.
   */
  public static String getOS() throws Error {
    String platform;

    String os = System.getProperty("os.name");

    if (os.contains("Windows")) {
      platform = "windows";
    } else if (os.contains("Mac")) {
      platform = "osx";
    } else if (os.contains("Linux")) {
      platform = "linux";
    } else {
      throw new Error("Unknown platform: " + os);
    }
    return platform;
  }

  public static void loadLibrary(String name) throws UnsatisfiedLinkError {
    loadLibrary0(System.mapLibraryName(name));
  }

  public static InputStream findResourceAsStream(String name) {
    // ClassLoader resource names take no leading slash, so all of them are removed.
    while (name.startsWith("/")) {
      name = name.substring(1);
    }
    // Tries the name as given, then under jni/, jni/<os>/ and jni/<os>/<arch>/; the first hit
    // wins, and null means none matched.
    InputStream in;
    in = openPath(name);
    if (in == null) {
      in = openPath("jni/" + name);
    }
    if (in == null) {
      in = openPath("jni/" + getOS() + "/" + name);
    }
    if (in == null) {
      in = openPath("jni/" + getOS() + "/" + getArch() + "/" + name);
    }
    return in;
  }

  private static InputStream openPath(String name) {
    return NativeLoader.class.getClassLoader().getResourceAsStream(name);
  }

  /**
   * Turns a mapped name or path, such as "jni/linux/x86_64/libfoo.so", back into the bare library name "foo".
   */
  private static String unmapLibraryName(String mapped) {
    String base = new File(mapped).getName();
    String probe = System.mapLibraryName("X");
    int i = probe.indexOf('X');
    String prefix = probe.substring(0, i);
    String suffix = probe.substring(i + 1);
    if (base.length() >= prefix.length() + suffix.length() && base.startsWith(prefix) && base.endsWith(suffix)) {
      return base.substring(prefix.length(), base.length() - suffix.length());
    }
    return base;
  }

  public static File findAndExtractResource(String resourceName) {
    InputStream in = findResourceAsStream(resourceName);
    return extractFile(resourceName, in);
  }

  public static File extractTempFile(String resourceName) throws IOException {
    InputStream in = openPath(resourceName);
    if (in == null) {
      throw new IOException("File not found in classpath: " + resourceName);
    }
    return extractFile(resourceName, in);
  }

  private static File extractFile(String resourceName, InputStream in) {
    if (in == null) {
      return null;
    }

    try {
      // extract the file to the temp dir
      String fileName = new File(resourceName).getName();

      // The resource's base name becomes the suffix, so the temp file keeps its library extension,
      // such as ".dll".
      File temp = File.createTempFile("xtract", fileName);
      temp.deleteOnExit();

      FileOutputStream out = new FileOutputStream(temp);

      int bytesRead;
      byte[] bytes = new byte[2048];

      // read returns -1 at end of stream.
      while ((bytesRead = in.read(bytes)) >= 0) {
        out.write(bytes, 0, bytesRead);
      }
      out.close();
      in.close();
      return temp;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Loads our JNI library.  First, attempt to load it directly from the system library path.  If that fails, search the
   * current class loader for something that looks like what we want.  Copy it to a temp dir and install a deleteOnExit
   * handler.
   * @throws UnsatisfiedLinkError if the library cannot be found
   */
  private static void loadLibrary0(String name) throws UnsatisfiedLinkError {
    // A name already loaded returns at once without touching the library path or the classpath.
    if (sLoadedLibs.contains(name)) {
      return;
    }

    if (cMode != Mode.ExtractOnly) {
      // First attempt to load it from the library path
      try {
        System.loadLibrary(unmapLibraryName(name));
        sLoadedLibs.add(name);
        return;
      } catch (Throwable t) {
        // In LibraryPathOnly every failure propagates: unchecked throwables as they are, anything
        // else wrapped.
        if (cMode == Mode.LibraryPathOnly) {
          if (t instanceof UnsatisfiedLinkError) {
            throw (UnsatisfiedLinkError)t;
          } else if (t instanceof RuntimeException) {
            throw (RuntimeException)t;
          } else {
            throw new RuntimeException(t);
          }
        }
        log.debug("Ignoring exception while loading from library path.", t);
      }
    }

    // Reached after a library-path failure in LibraryPathThenExtract, or directly in ExtractOnly.
    if (cMode != Mode.LibraryPathOnly) {
      // Not found on the library path, extract and load
      File temp;
      try {
        // Looks the name up only at the classpath root, without the jni/ fallbacks of
        // findResourceAsStream.
        temp = extractTempFile(name);
      } catch (IOException e) {
        // Reported as Error so callers still see an UnsatisfiedLinkError.
        throw new Error("Error copying file prior to loading: " + e);
      }
      System.load(temp.getAbsolutePath());
      sLoadedLibs.add(name);
    }
  }
}
