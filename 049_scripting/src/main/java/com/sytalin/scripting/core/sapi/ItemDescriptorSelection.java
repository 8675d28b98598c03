/*
 * Selection of item descriptors, adding nothing to the projected-view selection.
 */
package com.sytalin.scripting.core.sapi;

@SuppressWarnings( "unused" )
public interface ItemDescriptorSelection extends ProjectedViewSelection
{
}
