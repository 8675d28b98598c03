/*
 * Adapts a node coordinate to the single mutable value-holder interface by forwarding each value
 * read, write, permission check and listener registration to the held coordinate. That coordinate
 * is also the object's only persisted state, stored and restored under one XML tag. The field must
 * be assigned, either from XML or by package code, before any value or listener call, or those
 * calls throw a NullPointerException.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.Collections;
import java.util.List;

/**
 * Exposes a node coordinate as a mutable value holder, delegating value and listener access to the coordinate.
 */
public class HasValueNodeCoordinateCompatibilityObject implements QHasValue.SingleMutable, IXMLable, IPluginReferencable
{

  /**
   * Null until restored through setXMLTagValue or assigned by code in the same package.
   */
  QNodeCoordinate coordinate;

  public QValue getValue()
  {
    return coordinate.getValue();
  }

  public boolean canSetValue()
  {
    return coordinate.canSetValue();
  }

  public void setValue(QValue value)
  {
    coordinate.setValue(value);
  }

  public boolean addListener(IListener listener)
  {
    return coordinate.addListener(listener);
  }

  public boolean removeListener(IListener listener)
  {
    return coordinate.removeListener(listener);
  }

  /**
   * One shared instance; getXMLTagValue and setXMLTagValue compare tags by identity, so callers
   * must pass this exact object.
   */
  private static final XMLTag cCoordinateTag = XMLObjectTag.createObjectTag("coordinate", QNodeCoordinate.cFactory);

  public List<XMLTag> getXMLTags()
  {
    return Collections.singletonList(cCoordinateTag);
  }

  public Object getXMLTagValue(XMLTag tag)
  {
    if (tag == cCoordinateTag)
    {
      return coordinate;
    }
    else
    {
      // Any tag other than the coordinate tag is rejected rather than ignored, in both directions.
      throw new InvalidTagException(this, tag);
    }
  }

  public void setXMLTagValue(XMLTag tag, Object value)
  {
    if (tag == cCoordinateTag)
    {
      coordinate = (QNodeCoordinate) value;
    }
    else
    {
      throw new InvalidTagException(this, tag);
    }
  }

}
