/*
 * Joins the public custom-component type with the internal component-model contract, adding no
 * members.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.QCustomComponentCanvasObject;

public interface QInternalCustomComponentCanvasObject extends QCustomComponentCanvasObject, IComponentModelCanvasObject {

}
