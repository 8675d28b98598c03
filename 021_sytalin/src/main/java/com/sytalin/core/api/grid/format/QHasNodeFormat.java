/*
 * Describes node-level sizing and layout settings on top of the general format and double-line
 * interfaces: primary width and height, outline height, collapsed state and page break. Base
 * getters may throw MultipleValueException, and Single redeclares them without that clause.
 * Mutable pairs each setter with a canSet check. Each setting also has a matching XProperty key
 * typed to QHasNodeFormat.
 */
package com.sytalin.core.api.grid.format;

import com.sytalin.core.api.QFormat;
import com.dornelix.general.core.api.property.IHasDoubleLine;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasNodeFormat extends QFormat, IHasDoubleLine
{
  public interface SingleMutable extends QHasNodeFormat.Single, QHasNodeFormat.Mutable, QFormat.SingleMutable, IHasDoubleLine.SingleMutable
  {
  }
  public interface Single extends QHasNodeFormat, QFormat.Single, IHasDoubleLine.Single
  {
    @Override
    public int getPrimaryWidth();
    @Override
    public int getPrimaryHeight();
    @Override
    public int getOutlineHeight();
    public boolean isCollapsed();
    public boolean isPageBreak();
  }
  public interface Mutable extends QHasNodeFormat, QFormat.Mutable, IHasDoubleLine.Mutable
  {

    public boolean canSetPrimaryWidth();

    public void setPrimaryWidth(int primaryWidth);

    public boolean canSetPrimaryHeight();

    public void setPrimaryHeight(int primaryHeight);

    public boolean canSetOutlineHeight();

    public void setOutlineHeight(int outlineHeight);

    public boolean canSetCollapsed();
    public void setCollapsed(boolean aBoolean);
    public boolean canSetPageBreak();
    public void setPageBreak(boolean aBoolean);
  }

  public int getPrimaryWidth() throws MultipleValueException;
  /**
   * Keys typed on QHasNodeFormat are the ones QFormatSource accepts through XProperty<? super
   * QHasNodeFormat, V> in nodeFormatChanged and getNodeFormatProperty.
   */
  public static final XProperty<QHasNodeFormat, Integer> primaryWidth = XProperty.cFactory.create(QHasNodeFormat.class, "primaryWidth", Integer.class);

  public int getPrimaryHeight() throws MultipleValueException;
  public static final XProperty<QHasNodeFormat, Integer> primaryHeight = XProperty.cFactory.create(QHasNodeFormat.class, "primaryHeight", Integer.class);

  public int getOutlineHeight() throws MultipleValueException;
  public static final XProperty<QHasNodeFormat, Integer> outlineHeight = XProperty.cFactory.create(QHasNodeFormat.class, "outlineHeight", Integer.class);
  /**
   * @return whether or not the outline for the item under the specified column
   * or row is collapsed or expanded.
   */
  public boolean isCollapsed() throws MultipleValueException;

  public static final XProperty<QHasNodeFormat, Boolean> collapsed = XProperty.cFactory.create(QHasNodeFormat.class, "collapsed", Boolean.class);

  /**
   * @return whether or not the grid should display a horizontal page break on
   * the top edge of the item under the specified column or row.
   */
  public boolean isPageBreak() throws MultipleValueException;

  public static final XProperty<QHasNodeFormat, Boolean> pageBreak = XProperty.cFactory.create(QHasNodeFormat.class, "pageBreak", Boolean.class);
}
