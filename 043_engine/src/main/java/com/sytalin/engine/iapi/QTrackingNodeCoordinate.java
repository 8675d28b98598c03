/*
 * Marker subtype of QInternalNodeCoordinate that adds no members.
 */
package com.sytalin.engine.iapi;

public interface QTrackingNodeCoordinate extends QInternalNodeCoordinate {

}
