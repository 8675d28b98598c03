/*
 * Paints a collapse marker at the top-right corner of a decorated icon whose owner adapts to
 * IHasCollapsedNotification and reports hidden items, as long as the owner reports no warning
 * level other than None. setup binds the decorator to one QDecoratedIcon and registers a listener
 * on the owner's collapse notifications. Each change then asks the owner to refresh its
 * decoration, and once the owner is gone the listener unregisters itself. clone gives each copy
 * its own listener and clears the bound icon, so a copy must go through setup before it listens.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.general.IHasCollapsedNotification;
import com.sytalin.core.iapi.general.IHasWarningLevel;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class CollapsedIconDecorator implements IIconDecorator {

    /**
     * Loaded once and shared by every instance.
     */
    private static Icon sMatrixCollapse = Images.instance().getIcon("CollapseDecoration.png");//$NON-NLS-1$

    private QDecoratedIcon icon;
    private IHasCollapsedNotification.Listener cellCollapseListener;

    /**
     * The anonymous listener reads the icon field of the decorator that created it, so each
     * instance needs its own listener; clone calls this again for that reason.
     */
    protected IHasCollapsedNotification.Listener createCellCollapseListener() {
        return new IHasCollapsedNotification.Listener() {
            protected void updateIcon(IHasCollapsedNotification matrix) {
                IHasDecoratedIcon target = icon.getOwner();
                // A null owner means the icon has been detached, so the listener removes itself
                // from the sender instead of notifying anyone.
                if (target == null) {
                    matrix.removeListener(this);
                } else {
                    target.iconDecorationChanged(CollapsedIconDecorator.this);
                }
            }

            public void collapsedStateChanged(IHasCollapsedNotification sender) {
                updateIcon(sender);
            }
        };
    }

    public CollapsedIconDecorator() {
        cellCollapseListener = createCellCollapseListener();
    }

    /**
     * Accepts a source that adapts to either interface; a match on the matrix view alone is
     * enough.
     */
    public boolean canDecorate(IHasDecoratedIcon source) {
        QModelingMatrixView view = AdaptableUtilities.getInterface(source, QModelingMatrixView.class);
        if(view != null) {
            return true;
        }
        if(AdaptableUtilities.getInterface(source, IHasCollapsedNotification.class) != null) {
            return true;
        }
        return false;
    }

    public void paintIcon(QDecoratedIcon host, Component c, Graphics g, int x, int y) {
        // Both interfaces are looked up on the owner passed in with host, not on the icon bound in
        // setup.
        IHasCollapsedNotification hil = AdaptableUtilities.getInterface(host.getOwner(), IHasCollapsedNotification.class);
        IHasWarningLevel hwl = AdaptableUtilities.getInterface(host.getOwner(), IHasWarningLevel.class);
        IHasWarningLevel.WarningLevel wLevel = hwl != null ? hwl.getWarningLevel() : IHasWarningLevel.WarningLevel.None;
        Icon icon;
        // A warning indicator takes priority over the collapse indicator.
        if (hil != null && wLevel == IHasWarningLevel.WarningLevel.None) {

            // The local icon shadows the field and is used only for its width.
            icon = host.getOwner().getBaseIcon();
            Icon dIcon = null;
            if (hil.hasHiddenItems()) {
                dIcon = sMatrixCollapse;
            }
            if (dIcon != null) {
                // Right-aligns the marker with the base icon, e.g. x = 10, base width 16 and
                // marker width 8 give dx = 18, so the marker spans columns 18 to 25 and ends at
                // the base icon's right edge.
                int dx = x + icon.getIconWidth() - dIcon.getIconWidth();
                dIcon.paintIcon(c, g, dx, y);
            }
        }
    }

    public void setup(QDecoratedIcon icon) {
        this.icon = icon;
        // Precondition: the owner must adapt to IHasCollapsedNotification, otherwise view is null
        // and addListener throws.
        IHasCollapsedNotification view = AdaptableUtilities.getInterface(icon.getOwner(), IHasCollapsedNotification.class);
        view.addListener(cellCollapseListener);
    }

    public CollapsedIconDecorator clone() {
        try {
            // super.clone copies fields shallowly, so without the next line the copy would share a
            // listener that still reports to the original decorator.
            CollapsedIconDecorator clone = (CollapsedIconDecorator)super.clone();
            clone.cellCollapseListener = clone.createCellCollapseListener();
            clone.icon = null;
            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        } 
    }

}
