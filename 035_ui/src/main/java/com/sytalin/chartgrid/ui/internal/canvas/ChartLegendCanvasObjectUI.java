/*
 * Wraps a chart legend component as the UI of a legend canvas object and keeps the two in step.
 * setModel moves the property, chart-grid and end-point listeners from the old model to the new
 * one. addNotify and removeNotify attach and detach the Swing component listener and the line end
 * points. addNotify also links the legend's selection to the owning chart grid's component once
 * the event queue runs. Legend property changes trigger a repaint, and visibility or layout
 * changes trigger a deferred relayout. Lines are anchored by hit-testing the legend entry shapes.
 */
package com.sytalin.chartgrid.ui.internal.canvas;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.render.api.LabelShapeWrapper;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.ui.iapi.QChartLegendComponent;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.iapi.canvas.QChartLineEndPoint;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartLegendCanvasObject;
import com.sytalin.chartgrid.render.internal.ChartGridDataset;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.AbstractComponentLinePoint;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;
import com.dornelix.canvas.ui.iapi.IComponentLinePointUI;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ChartLegendCanvasObjectUI extends ComponentWrapperUI implements QChartLegendComponent.IChartLegendOwner,
        IComponentModelCanvasObject.ILinePointProvider
{
    /**
     * Set in createComponent; most methods use it without a null check, so they rely on the
     * component having been created first.
     */
    private QChartLegendComponent legendComponent;

    /**
     * When the legend component moves, resizes, shows or hides, the UI of every line end point on
     * the model is refreshed so attached lines follow the legend; showing and hiding also resync
     * the object's bounds with the component.
     */
    ComponentAdapter componentListener = new ComponentAdapter()
    {
        @Override
        public void componentMoved(ComponentEvent e)
        {
            updateLines();
        }

        private void updateLines()
        {
            for ( XLinePoint linePoint : getModel().getLineEndPoints() )
            {
                // End points without a registered UI are skipped.
                IComponentLinePointUI ui = getLinePointUI( (AbstractComponentLinePoint)linePoint );
                if ( ui != null )
                {
                    ui.update();
                }
            }
        }

        @Override
        public void componentResized(ComponentEvent e)
        {
            updateLines();
        }

        @Override
        public void componentHidden(ComponentEvent e)
        {
            synchronizeBoundsWithComponent();
            updateLines();
        }

        @Override
        public void componentShown(ComponentEvent e)
        {
            synchronizeBoundsWithComponent();
            updateLines();
        }
    };
    /**
     * Every legend property change repaints; a visibility or layout change also posts a relayout
     * through AfterChange, so the size is recomputed after the change has been applied.
     */
    private IPropertyObject.Mutable.Listener listener = new IPropertyObject.Mutable.ListenerAdapter()
    {
        public <T extends IPropertyObject.Mutable, V> void propertyDidChange( T object, XProperty<? super T, V> property, V oldValue,
                                                             V newValue )
        {
            if ( property == QChartLegend.legendVisible || property == QChartLegend.legendLayout )
            {
                new AfterChange()
                {
                    public void after()
                    {
                        relayout();
                    }
                }.post();
            }
            repaint();
        }
    };
    /**
     * Any chart definition change rebuilds the legend's entries from the new definition.
     */
    private QChartGrid.Listener chartGridListener = new QChartGrid.ListenerAdapter()
    {
        public void chartDefinitionChanged( QChartGrid sender )
        {
            legendComponent.updateLegend( sender.getChartDefinition() );
        }
    };
    /**
     * Events from other models or of other end-point types are ignored, keeping wiring limited to
     * this UI's own end points.
     */
    private IComponentModelCanvasObject.PointChangeListenerAdapter pointListener = new IComponentModelCanvasObject.PointChangeListenerAdapter()
    {
        public void pointDidAdd( IComponentModelCanvasObject sender, XLinePoint endPoint )
        {
            if ( sender == getModel() && endPoint instanceof AbstractComponentLinePoint )
            {
                wireEndPoint( (AbstractComponentLinePoint)endPoint );
            }
        }

        public void pointWillRemove( IComponentModelCanvasObject sender, XLinePoint endPoint )
        {
            if ( sender == getModel() && endPoint instanceof AbstractComponentLinePoint )
            {
                unwireEndPoint( (AbstractComponentLinePoint)endPoint );
            }
        }
    };

    protected void relayout()
    {
        // The model size follows the component's preferred layout size, converted to canvas
        // dimensions.
        getModel().setObjectSize( SubxDimension.convert( legendComponent.getPreferredLayoutSize() ) );
    }

    @Override
    public void setModel( XCanvasObject object )
    {
        // The listeners are detached from the old model before the switch, so it stops notifying
        // this UI.
        if ( getModel() != null )
        {
            getModel().getLegend().removeListener( listener );
            getModel().getChartGrid().removeListener( chartGridListener );
            getModel().removeListener( pointListener );
        }
        super.setModel( object );
        if ( getModel() != null )
        {
            getModel().getLegend().addListener( listener );
            getModel().getChartGrid().addListener( chartGridListener );
            // Registering this UI as line point provider routes anchor lookups on the model to
            // getAnchorPoint.
            getModel().setLinePointProvider( this );

            getModel().addListener( pointListener );
        }
    }

    public QInternalChartLegendCanvasObject getModel()
    {
        return (QInternalChartLegendCanvasObject)super.getModel();
    }

    protected JComponent createComponent()
    {
        legendComponent = QChartLegendComponent.cFactory.create( QChartLegendComponent.LegendComponentLayout.Dynamic );
        return legendComponent.getComponent();
    }

    protected void unwireComponent()
    {
        legendComponent.setChartOwner( null );
    }

    protected void wireComponent()
    {
        legendComponent.setChartOwner( this );
    }

    public QChartContext getChartContext()
    {
        // A fresh context is built on each call from the chart grid's current definition, series
        // map and point map.
        QInternalChartGrid chartGrid = getModel().getChartGrid();
        return QChartContext.cFactory.create( chartGrid.getChartDefinition(), chartGrid.getSeriesMap(),
                                              chartGrid.getPointMap() );
    }

    public IChartData getChartData()
    {
        return new ChartGridDataset( getModel().getChartGrid() );
    }

    public XLinePoint getAnchor( SubxPoint point, XInternalLine line )
    {
        QChartGrid chartGrid = getModel().getChartGrid();
        int seriesIndex = -1;
        QChartDefinition chart = chartGrid.getChartDefinition();
        QChartLineEndPoint lineEndPoint = null;
        // Anchoring is allowed only when the series axis has at least as many leaf items as the
        // chart type's offsets per series; for example 2 offsets per series against 1 leaf returns
        // null.
        if ( chart.getChartType().getOffsetsPerSeries() <= chartGrid.getSeriesAxis().getLeafItemCount() )
        {
            // Every shape is tested, so when shapes overlap the last one containing the point
            // wins; its label index is mapped to a data offset for the end point.
            for ( LabelShapeWrapper shapeWrapper : legendComponent.getLegendShapes() )
            {
                if ( shapeWrapper.getShape().contains( point ) )
                {
                    seriesIndex = chart.getSeriesMap().mapChartIndexToDataOffset( shapeWrapper.getLabelIndex() );
                    lineEndPoint = QChartLineEndPoint.cFactory.create( 0, 0, seriesIndex, -1, false );
                }
            }
        }
        // Null is returned when no legend shape contains the point or the series check failed.
        if ( lineEndPoint != null )
        {
            lineEndPoint.setObject( getModel() );
            return lineEndPoint;
        }
        return null;
    }

    @Override
    public void addNotify()
    {
        // The owner is read before super.addNotify and captured by the deferred task below.
        final QInternalChartGridCanvasObject chartOwner = getModel().getChartOwner();

        super.addNotify();
        legendComponent.getComponent().addComponentListener( componentListener );

        // This is deferred to a later turn of the event queue; the legend's selection is tied to
        // the owner's chart grid component only if the owner is on a canvas, and the cast requires
        // that owner's UI to be a ChartGridCanvasObjectUI.
        SwingUtilities.invokeLater( new InvokeLaterRunner( legendComponent.getComponent() )
        {
            protected void doRun()
            {
                if(chartOwner != null && chartOwner.getCanvas() != null)
                {
                    ChartGridCanvasObjectUI chartUI = (ChartGridCanvasObjectUI)getCanvasUI().getObjectUI( chartOwner, true);
                    legendComponent.setSelectionManager( chartUI.getChartGridComponent() );
                }
            }
        } );

        // End points already on the model are wired here; later ones arrive through pointListener,
        // and removeNotify unwires them all.
        for ( XLinePoint linePoint : getModel().getLineEndPoints() )
        {
            wireEndPoint( (AbstractComponentLinePoint)linePoint );
        }

        // A width or height of 1 or less, as for a freshly made object, is replaced by the
        // component's preferred layout size.
        if ( getModel().getObjectHeight() <= 1 || getModel().getObjectWidth() <= 1 )
        {
            relayout();
        }
    }

    @Override
    public void removeNotify()
    {
        // Teardown reverses addNotify: the component listener and end points are detached before
        // super.removeNotify.
        legendComponent.getComponent().removeComponentListener( componentListener );
        for ( XLinePoint linePoint : getModel().getLineEndPoints() )
        {
            unwireEndPoint( (AbstractComponentLinePoint)linePoint );
        }
        super.removeNotify();
    }

    public XLinePoint getAnchorPoint( SubxPoint pt, XLine line )
    {
        return getAnchor( pt, (XInternalLine)line );
    }

    /**
     * End points are usable only while a model is set and the UI has a parent.
     */
    public boolean safeToUseEndPoints()
    {
        if ( getModel() == null || getParent() == null )
        {
            return false;
        }
        return true;
    }

    public Shape getBoundsForLegendSeries( int seriesIndex )
    {
        // Legend shapes are in legend-body coordinates, so they are shifted by the body's offset
        // inside the component; a body at (5,20) moves the shape by 5 and 20. Null means the
        // series has no shape.
        Point p = SubxSwingUtilities.convertPoint( legendComponent.getLegendBody(), new Point( 0, 0 ), legendComponent.getComponent() );
        Shape legendShape = legendComponent.getLegendShape( seriesIndex );
        if ( legendShape != null )
        {
            legendShape = GeometryUtilities.translateShape( legendShape, p.x, p.y );
        }
        return legendShape;
    }

    public QChartLegendComponent getLegend()
    {
        return legendComponent;
    }
}
