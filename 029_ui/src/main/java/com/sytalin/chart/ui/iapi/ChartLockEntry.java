/*
 * Builds a tree of lock entries that mirrors a model's chart hierarchy. setup falls back to the
 * model document's chart root when no target was given, then creates one child entry for each
 * chart child and sorts the children by name. While listeners are attached, the inner listener
 * adds an activated child entry when a chart is added and removes the matching entry when a chart
 * is removed.
 */
package com.sytalin.chart.ui.iapi;

import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.engine.api.QModel;
import com.sytalin.ui.iapi.locking.LockEntry;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.iapi.NameComparator;

public class ChartLockEntry extends LockEntry<IHasChart>  {

  public ChartLockEntry()
  {
    
  }
  
  public ChartLockEntry(IHasChart root,  IParentGrantFactory<QModel> factory) {
    super(root.getModel(),root,factory);
  }
  
  /**
   * Set only when setup had to fall back to the document root; getLabel then shows the factory's
   * label instead of the target's.
   */
  protected boolean docTarget = false;
  
  public void setup()
  {
    getGrant();
    if (getTarget()==null)
    {
      setTarget(AdaptableUtilities.defaultGetInterface(getModelDocument(),IHasChart.class));
      docTarget = true;
    }
    IHasChart target = getTarget();
    for (IHasChart obj : target.getChartChildren())
    {
      ChartLockEntry entry = new ChartLockEntry(obj,factory);
      addChild(entry);
    }
    setSorter(new NameComparator());
  }
  
  private IListener listener = new IHasChart.Listener() {

    public void childAdded(IHasChart sender, IHasChart child) {
      LockEntry<IHasChart> entry = new ChartLockEntry(child,factory);
      addChild(entry);
      // Unlike the children built in setup, this entry joins a tree whose listeners are already
      // attached, so it is activated here; structureChanged then reports the new child.
      entry.activate();
      structureChanged();
    }
    
    public void childRemoved(IHasChart sender, IHasChart child) 
    {
      removeChildWithTarget(child);
    }
    
  };

  @Override
  public void addListeners() {
    // The entry's own chart listener is registered before the base class adds its own, and
    // removeListeners undoes both in the same order.
    getTarget().addListener(listener);
    super.addListeners();
  }
  
  @Override
  public void removeListeners() {
    getTarget().removeListener(listener);
    super.removeListeners();
  }
  
  @Override
  public String getLabel() {
    if (docTarget)
      return factory.getLabel();
    return super.getLabel();
  }
  
}
