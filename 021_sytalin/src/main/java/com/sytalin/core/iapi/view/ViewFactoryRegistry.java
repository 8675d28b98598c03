/*
 * Holds the single registry, created eagerly and reachable only through instance() because the
 * constructor is private. When extensions are initialized, the base class loads its entries first,
 * and then each id in CustomViewFactoryRegistry is registered with its factory wrapped in a
 * CustomDocumentViewFactory, so custom ids are added after the extension entries.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.core.api.view.IView;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.internal.view.CustomDocumentViewFactory;
import com.sytalin.core.internal.view.CustomViewFactoryRegistry;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;

/**
 * Singleton registry of document view factories. It is built from the "viewFactories" extension
 * point in the "com.sytalin.core" namespace, plus custom view factories.
 */
public class ViewFactoryRegistry extends AbstractFactoryExtensionRegistry<QDocumentView> {
   private static ViewFactoryRegistry sInstance = new ViewFactoryRegistry();

   public static ViewFactoryRegistry instance() {
      return sInstance;
   }

   /**
    * Synchronized on the registry, so two threads cannot run the custom registration loop at once.
    */
   protected synchronized void initializeExtensions() {
      super.initializeExtensions();
      CustomViewFactoryRegistry customRegistry = CustomViewFactoryRegistry.instance();
      String[] ids = customRegistry.getAllIds();
      int count = ids.length;

      for(int i = 0; i < count; ++i) {
         String id = ids[i];
         // Unchecked cast to a factory of IView; the wrapper lets it be registered in this
         // QDocumentView registry.
         IFactory<IView> factory = (IFactory<IView>)customRegistry.getFactory(id);
         this.register(id, new CustomDocumentViewFactory(factory));
      }

   }

   private ViewFactoryRegistry() {
   }

   protected String getExtensionPoint() {
      return "viewFactories";
   }

   protected String getNamespace() {
      return "com.sytalin.core";
   }

   public Class<QDocumentView> getProducedType() {
      return QDocumentView.class;
   }
}
