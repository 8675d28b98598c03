/*
 * Canvas widget bound to a cell of a full projection, with a sizable label, text, number and
 * conditional formats. Label width and height, display-only and outline each pair a getter and
 * setter with a can-set query. The four XProperty constants identify those values to property
 * listeners, and Listener reports changes of the source coordinate.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.engine.api.QNodeCoordinate;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.property.IHasAnonymousTextFormat;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.property.IHasLabel;
import com.dornelix.general.core.iapi.property.TextFormatStore;

public interface QCellWidget extends QCanvasWidget, IComponentModelCanvasObject, IHasAnonymousTextFormat, IHasNumberFormat.SingleMutable, QHasConditionalFormat.SingleMutable, IHasLabel.Single {

    interface Listener extends IListener {
        public void sourceChanged(QCellWidget sender, QNodeCoordinate source);
    }
    
    /**
     * No-op base, so implementers override only what they need.
     */
    public class ListenerAdapter implements Listener {
        @Override
        public void sourceChanged(QCellWidget sender, QNodeCoordinate source) {}
    }
    
    public final static int cSelectionPadding = 6;
    public final static int cLabelPadding = 4;

    public QFullProjection getProjection();
    
    /**
     * Each can-set query reports whether the matching setter applies to this widget.
     */
    public boolean canSetLabel();
    
    public boolean isLabelSelected();
    
    public void setLabelSelected(boolean selected);
    
    public boolean canSetLabelWidth();
    
    public boolean canSetLabelHeight();
    
    public int getLabelWidth();
    
    public int getLabelHeight();
    
    public void setLabelWidth(int width);
    
    public void setLabelHeight(int height);
    
    public SubxRectangle calcLabelBounds();
    
    public TextFormatStore getLabelFormat();
    
    public SubxRectangle getCellBoundsWithPadding();

    public boolean isDisplayOnly();

    public boolean canSetDisplayOnly();

    public void setDisplayOnly(boolean displayOnly);

    public boolean isShowOutline();

    public boolean canSetShowOutline();

    public void setShowOutline(boolean showOutline);

    /**
     * Property keys created against QCellWidget with their value types; listeners compare the
     * property they receive against these instances.
     */
    public static final XProperty<QCellWidget, Integer> labelWidth = XProperty.cFactory.create(QCellWidget.class, "labelWidth", Integer.class);
    public static final XProperty<QCellWidget, Integer> labelHeight = XProperty.cFactory.create(QCellWidget.class, "labelHeight", Integer.class);
    public static final XProperty<QCellWidget, Boolean> displayOnly = XProperty.cFactory.create(QCellWidget.class, "displayOnly", Boolean.class);
    public static final XProperty<QCellWidget, Boolean> showOutline = XProperty.cFactory.create(QCellWidget.class, "showOutline", Boolean.class);
    
}
