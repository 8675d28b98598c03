/*
 * Single, eagerly created registry of browser node factories, named
 * "com.sytalin.core.BrowserNodeFactory". When primed, after the base class's own priming, it
 * registers a generic ViewNode factory under "BrowserViewNode" and the folder node factory under
 * "BrowserFolder".
 */
package com.sytalin.core.iapi.view.browser;

import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.internal.view.browser.ViewNode;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class BrowserNodeFactoryRegistry extends AbstractFactoryRegistry<QModelDocumentNode> {
   private static BrowserNodeFactoryRegistry sInstance = new BrowserNodeFactoryRegistry();
   /**
    * Public, so the view-node factory can also be used outside the registry; it is built with the
    * raw GenericFactory type.
    */
   public static final IFactory<QViewNode> cOldBrowserViewNodeFactory = new GenericFactory("BrowserViewNode", ViewNode.class);
   private static final String cBrowserViewNodeId = "BrowserViewNode";
   private static final String cBrowserFolderId = "BrowserFolder";

   public static BrowserNodeFactoryRegistry instance() {
      return sInstance;
   }

   protected void prime() {
      super.prime();
      // These literal ids have the same values as cBrowserViewNodeId and cBrowserFolderId; keep
      // the two in step.
      this.register("BrowserViewNode", cOldBrowserViewNodeFactory);
      this.register("BrowserFolder", QFolderNode.cFactory);
   }

   public String getRegistryName() {
      return "com.sytalin.core.BrowserNodeFactory";
   }

   public Class<QModelDocumentNode> getProducedType() {
      return QModelDocumentNode.class;
   }
}
