/*
 * Joins the general factory contract and the named-registry contract for canvas objects, and
 * narrows create so it returns T.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.plugin.XExtensionRegistry;

public interface ICanvasObjectFactory<T extends XCanvasObject>
    extends IFactory<T>, XExtensionRegistry.RegisteredNameHolder
{

    @Override
    T create();

}
