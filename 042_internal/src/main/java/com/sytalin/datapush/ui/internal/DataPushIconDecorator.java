/*
 * Paints a push badge over the icons of matrix views whose matrix has a data push configuration.
 * setup binds a decorator to one icon and registers a property listener on the view's matrix. When
 * that matrix's data push property changes, the listener tells the icon's owner to redraw the
 * decoration, or unregisters itself once the icon has no owner. clone gives each copy its own
 * listener and no icon, so a copy must be set up before use.
 */
package com.sytalin.datapush.ui.internal;

import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class DataPushIconDecorator implements IIconDecorator {

  public static final String cDataPushDecorationIcon = "PushDecoration.png"; //$NON-NLS-1$

  private QDecoratedIcon icon;
  private IPropertyObject.Mutable.Listener listener = createListener();

  protected IPropertyObject.Mutable.Listener createListener() {
    return new IPropertyObject.Mutable.Listener() {
      public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T aTarget, XProperty<? super T, V> aSource, V aOldValue,
          V aNewValue) {
        if (aSource == DataPushConfig.cDataPushProperty && aTarget instanceof QInternalMatrix) {
          updateDecoration((QInternalMatrix) aTarget);
        }
      }
      
      private void updateDecoration(QInternalMatrix aTarget) {
        IHasDecoratedIcon iconSource = icon.getOwner();
        // With no owner left the icon is no longer shown, so the listener detaches from the matrix
        // instead of notifying.
        if (iconSource == null) {
          aTarget.removeListener(this);
        } else {
          iconSource.iconDecorationChanged(DataPushIconDecorator.this);
        }
      }
    };
  }

  public void setup(QDecoratedIcon aIcon) {
    icon = aIcon;
    QModelingMatrixView mmt = AdaptableUtilities.getInterface(aIcon.getOwner(), QModelingMatrixView.class);
    // Owners that do not adapt to a matrix view get no listener; canDecorate also rejects them.
    if (mmt != null) {
      mmt.getProjection().getMatrix().addListener(listener);
    }
  }

  public void paintIcon(QDecoratedIcon aOutgoing, Component aC, Graphics aG, int aX, int aY) {
    IHasDecoratedIcon iconSource = aOutgoing.getOwner();
    QModelingMatrixView mmt = AdaptableUtilities.getInterface(iconSource, QModelingMatrixView.class);
    // Draws the badge only when the owner, its matrix view and a data push for that matrix all
    // exist; otherwise nothing is painted over the base icon.
    if (iconSource != null && mmt != null && DataPushManager.getDataPush(mmt.getProjection().getMatrix()) != null) {
      Icon icon = Images.instance().getIcon(cDataPushDecorationIcon);
      icon.paintIcon(aC, aG, aX, aY);
    }
  }

  public boolean canDecorate(IHasDecoratedIcon aSource) {
    QModelingMatrixView mmt = AdaptableUtilities.getInterface(aSource, QModelingMatrixView.class);
    if (mmt != null) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public DataPushIconDecorator clone() {
    try {
      DataPushIconDecorator out = (DataPushIconDecorator) super.clone();
      // The listener reads the icon field of the instance that created it, so the copy needs its
      // own; a shared one would notify with the original decorator.
      out.listener = out.createListener();
      out.icon = null;
      return out;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
