/*
 * A find location that also records whether the match lies in comments.
 */
package com.sytalin.core.iapi.view.browser;

import com.dornelix.general.core.api.find.FindLocation;

public class BrowserFindContext extends FindLocation {
   public boolean inComments = false;

   public BrowserFindContext() {
   }
}
