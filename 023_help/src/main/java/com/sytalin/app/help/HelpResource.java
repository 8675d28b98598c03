package com.sytalin.app.help;

import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.ui.iapi.help.IHelpResource;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class HelpResource implements IHelpResource
{
  public HelpResource()
  {
  }

  /**
   * Returns null when help cannot be located.
   */
  public URL getHelp()
  {
    File localFile = null;

    try
    {
      localFile = explodeHelp();
    }
    catch (IOException e)
    {
      // no help
    }

    if (localFile != null)
    {
      try
      {
        return localFile.toURI().toURL();
      }
      catch (MalformedURLException e)
      {
        // no help
      }
    }

    return null;
  }

  @Override
  public URL getHelpTopic(String helpId)
  {
    // The topic id is ignored; every topic opens the main page.
    return getHelp();
  }

  /**
   * Returns null when the code source is neither a directory nor a .jar file.
   */
  private File explodeHelp() throws IOException
  {
    URL qcUrl = getClass().getProtectionDomain().getCodeSource().getLocation();

    File location = null;

    try
    {
      File targetFolder    = null;
      File deployedVersion = new File(qcUrl.toURI());
      String deployedName  = deployedVersion.getName();

      if (deployedVersion.isDirectory())
      {
        // This is a development instance of Sytalin.
        // Assume help is on disk in the application's classpath
        location = new File(deployedVersion, "WebHelp/Sytalin.htm");
      }
      else if (deployedName.endsWith(".jar"))
      {
        // The help files are bundled in the jar; unpack them into the application data folder,
        // in a folder named after the jar, only if that folder doesn't exist yet.
        targetFolder = new File(FileUtils.getApplicationDataFolder(), deployedName.substring(0, deployedName.length() - 4));
        // An existing folder is reused without unpacking again, so each jar name is extracted
        // once; "app.jar" unpacks into "app".
        if (!targetFolder.exists())
          if (targetFolder.mkdirs())
          {
            boolean unpacked = false;
            try
            {
              FileUtils.unzip(deployedVersion, targetFolder);
              unpacked = true;
            }
            finally
            {
              if (!unpacked)
                FileUtils.delete(targetFolder);
            }
          }

        location = new File(targetFolder, "WebHelp/Sytalin.htm");
      }
    }
    catch(URISyntaxException e1)
    {
      // This escapes getHelp unchecked instead of becoming a null result.
      throw new RuntimeException(e1);
    }
    return location;
  }
}
