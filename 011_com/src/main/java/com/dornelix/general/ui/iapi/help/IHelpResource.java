package com.dornelix.general.ui.iapi.help;

import java.net.URL;

/**
 * Extension that is responsible for locating help resources
 * 
 *  
 */
public interface IHelpResource
  {
  /**
   * @return the location of the help
   */
  public URL getHelp();

  /**
   * Get the help location for a particular topic
   * 
   * @param topicName topic to get the location for
   * @return location of the topic
   */
  public URL getHelpTopic(String topicName);
  }
