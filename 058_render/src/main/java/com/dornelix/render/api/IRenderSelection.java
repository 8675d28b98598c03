package com.dornelix.render.api;

import com.dornelix.general.core.api.adaptable.IAdaptable;

/**
 * The selection a rendering shows; renderers ask it for the kinds of selection they draw.
 */
public interface IRenderSelection extends IAdaptable
{
}
