/*
 * Binds a matrix canvas object to a full projection. setProjection moves this object's projection
 * listener from the old projection to the new one, and recomputes the size only when asNew is
 * true. The input-cell toggle and part of the bindable properties are read from the projection, so
 * these calls need a projection set first. The projection is persisted under a global object tag
 * and restored through setProjection with asNew false. Cloning copies the projection through the
 * clone context and attaches the copy to the clone the same way.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.iapi.AbstractMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;
import java.util.Set;

/**
 * Matrix canvas object tied to a specific projection; showing or hiding the input cells and the bindable
 * properties come from that projection.
 */
public class MatrixViewCanvasObject extends AbstractMatrixCanvasObject implements QInternalMatrixViewCanvasObject
{

  public MatrixViewCanvasObject()
  {
  }

  private QInternalFullProjection projection;

  @Override
  public void setProjection(QFullProjection newProjection, boolean asNew)
  {
    // Detaching first stops the replaced projection from notifying this object; passing null
    // simply detaches.
    if (projection != null)
    {
      projection.removeListener(projectionListener);
    }

    projection = (QInternalFullProjection) newProjection;

    if (projection != null)
    {
      projection.addListener(projectionListener);

      // Only a fresh projection triggers initializeSize; XML restore and clone pass false so the
      // size they already carry is not recomputed.
      if (asNew)
      {
        initializeSize();
      }

    }
  }


  @Override
  public QInternalFullProjection getProjection()
  {
    return projection;
  }

  /**
   * Always allowed, because the flag itself lives on the projection.
   */
  public boolean canSetShowingInputCells()
  {
    return true;
  }

  public void setShowingInputCells(boolean show)
  {
    getProjection().setShowingInputCells(show);
  }

  public boolean isShowingInputCells()
  {
    return getProjection().isShowingInputCells();
  }

  //persistence
  private static final XMLTag cProjectionTag = XMLObjectTag.createGlobalObjectTag("projection", (IFactory) QInternalFullProjection.cFactory);

  @Override
  public List<XMLTag> getXMLTags()
  {
    // Appends to the parent's list in place, so the parent must return a list that supports add.
    List<XMLTag> tags = super.getXMLTags();
    tags.add(cProjectionTag);
    return tags;
  }

  @Override
  public Object getXMLTagValue(XMLTag tag)
  {
    if (tag == cProjectionTag)
    {
      return getProjection();
    }

    return super.getXMLTagValue(tag);
  }

  @Override
  public void setXMLTagValue(XMLTag tag, Object value)
  {
    if (tag == cProjectionTag)
    {
      QInternalFullProjection projection = (QInternalFullProjection) value;
      // Routed through setProjection so the listener is moved to the restored projection; false
      // skips size initialization.
      setProjection(projection, false);
    }
    else
    {
      super.setXMLTagValue(tag, value);
    }
  }

  //bindable properties


  @Override
  public Set<XProperty<?, ?>> getBindableProperties()
  {
    Set<XProperty<?, ?>> set = super.getBindableProperties();
    // The background colour is dropped from the parent's set, then the projection's properties are
    // merged in, which throws if no projection is set.
    set.remove(IHasBackground.backgroundColor);
    set.addAll(getProjection().getBindableProperties());

    return set;
  }


  public String getType()
  {
    return Messages.getString("MatrixCanvasObject_TypeName");
  }

  /**
   * Clones this object together with its projection, so the clone listens to its own projection copy.
   */
  @Override
  public MatrixViewCanvasObject clone()
  {

    MatrixViewCanvasObject clone = (MatrixViewCanvasObject) super.clone();
    // The projection is copied through the shared clone context instead of being shared, and
    // attached with asNew false so the cloned size is kept.
    clone.setProjection((QFullProjection) XCloneContext.cInstance.clone(getProjection()), false);

    return clone;
  }

}
