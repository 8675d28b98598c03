/*
 * Combines a document view with a DOM object and exposes a factory that creates instances of the
 * internal DOMView class.
 */
package com.sytalin.core.iapi.general;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.internal.DOMView;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.dom.IDOMObject;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QDOMView extends QDocumentView,  IDOMObject
{
    public static IFactory<QDOMView> cFactory = new GenericFactory(DOMView.class);		
}
