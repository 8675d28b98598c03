/*
 * Defines a notifier that hands out category, node, secondary and descriptor formats and tells
 * registered Listener objects when those formats change. Node formats are looked up by node
 * together with an item context. The overloads that take a printScale argument return the same
 * kinds of format for a given print scale. ListenerAdapter gives every callback an empty body.
 */
package com.sytalin.core.api.grid.format;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.property.XProperty;

public interface QFormatSource extends INotifier
{
  public interface Listener extends IListener
  {
    public void categoryFormatChanged(QFormatSource sender, QCategoryFormat format);
    public void categoryLevelFormatChanged(QFormatSource sender, QCategoryFormat format);
    /**
     * The property argument names which node-format property changed, and the type parameter V
     * ties oldValue and newValue to that property's value type.
     */
    public <V> void nodeFormatChanged(QFormatSource sender, QNode node, QItemContext context, XProperty<? super QHasNodeFormat, V> property, V oldValue, V newValue);
    public void descriptorsChanged(QFormatSource sender, QCategoryFormat format);
  }
  /**
   * Extend this instead of implementing Listener directly; each of its four methods does nothing,
   * so a subclass overrides only the events it cares about.
   */
  public static class ListenerAdapter implements Listener
  {

    public void categoryFormatChanged(QFormatSource sender, QCategoryFormat format)
    {
    }

    public <V> void nodeFormatChanged(QFormatSource sender, QNode node, QItemContext context, XProperty<? super QHasNodeFormat, V> property, V oldValue, V newValue)
    {
    }

    public void categoryLevelFormatChanged(QFormatSource sender, QCategoryFormat format)
    {
    }

    public void descriptorsChanged(QFormatSource sender, QCategoryFormat format)
    {
    }

  }
  public QCategoryFormat getCategoryFormat(QCategory category);
  public QHasNodeFormat.SingleMutable getNodeFormat(QNode node, QItemContext context);
  public QHasNodeFormat.SingleMutable getNodeFormat(QNode node, QItemContext context, double printScale);
  /**
   * Returns one property value for the node and context, typed by the V of the XProperty passed
   * in.
   */
  public <V> V getNodeFormatProperty(QNode node, QItemContext context, XProperty<? super QHasNodeFormat, V> property);
  public QHasSecondarySizeInfo getSecondaryFormat(QCategory category);
  public QHasSecondarySizeInfo getSecondaryFormat(QCategory category, double printScale);
  public QItemDescriptorFormat getDescriptorFormat(QCategory category, String descriptor);
  public QItemDescriptorFormat getDescriptorFormat(QCategory category, String descriptor, double printScale);
}
