package com.dornelix.general.ui.iapi.html;

import com.dornelix.general.core.api.html.IProtocol;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.value.XImageManager;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.ui.iapi.SubxUtilities;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Handle file URLs by opening the associated application.  If the file does not
 * exist, the URL is looked up as an image, which is written to a temp file and
 * opened instead.
 */
public class FileOrImageProtocol implements IProtocol {

  public String getPrefix() {
    return "file";
  }

  public Object resolveObject(String url) {
    return new File(url);
  }

  /**
   * Keep track of any temp files we have written so we can reuse them, and be sure to
   * delete them on exit.  Map maps source url to temp File path.  We assume here that an
   * image spec (scalar url) will resolve to the same image on every call.
   */
  private static Map<String, String> tempFiles = new HashMap<String, String>();

  /**
   * Open the file with its associated application, or if it does not exist, try treating
   * the URL as an image spec and open a temp file holding the image.
   */
  public boolean handle(Component component, String url) {
    if (url.startsWith("file://")) {
      try {
        File f = new File(url.substring("file://".length()));
        if (!(f.exists())) {
          // The cache is keyed by the full URL, so a repeated click reopens the same temp file
          // instead of writing the image again.
          String tempFilePath = tempFiles.get(url);
          if (tempFilePath == null) {
            XImageManager mgr = XImageManager.cFactory.getInstance(SubxUtilities.findImageManagerClient(component));
            SubxImage image = mgr.findImage(url);
            if (image != null) {
              f = File.createTempFile(image.getName(), '.' + image.getType());
              // Temp files are removed when the JVM exits, while the map keeps pointing at them
              // for the rest of the session.
              f.deleteOnExit();
              ImageIO.write(image.getImage(), image.getType(), f);
              // The URL is recorded only after the write returns. If the write throws, nothing is
              // cached and the next call tries again.
              tempFiles.put(url, f.getPath());
            }
            else f = null;
          }
          else f = new File(tempFilePath);
        }
        // f is null when no image matched. Nothing is opened, yet the method still reports the URL
        // as handled.
        if (f != null) Desktop.getDesktop().open(f);
      }
      catch (IOException e) {
        // IOException from temp file creation, image writing or launching the application all end
        // up in this one soft exception.
        SoftException.raise("com.sytalin.ui.internal.general.FileHandler", "Associated application failed to launch: " + url);
      }
      return true;
    }
    return false;
  }

  /**
   * True when the name starts with "/" or "\", or has ":" at index 1, as in "C:\dir". An empty
   * string gives false. A null name throws.
   */
  public boolean handles(String protName) {
    return !protName.startsWith("/") && !protName.startsWith("\\") && !protName.startsWith(":", 1) ? false : true;
  }

}
