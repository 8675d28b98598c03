/*
 * Hosts a custom canvas component as a sized, interactive canvas object and acts as that
 * component's parent; the factory builds one around a given view.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.internal.CustomComponentCanvasObject;
import com.dornelix.general.core.api.factory.IFactory;

public interface QCustomComponentCanvasObject
    extends XComponentModelCanvasObject, ICustomCanvasComponent.XCanvasObjectParent
{

    public ICustomCanvasComponent getView();

    public static interface Factory extends IFactory<QCustomComponentCanvasObject>
    {
        public QCustomComponentCanvasObject create(ICustomCanvasComponent aView);
    }

    public static Factory cFactory = CustomComponentCanvasObject.cFactory;

}
