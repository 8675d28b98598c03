/*
 * Displays a chart's series legend as a Swing panel. An inner body measures each series entry with
 * one shared label renderer, arranges the entries into columns or rows that fit the parent's size,
 * and paints them through a cell renderer pane. Changes to the chart definition, the legend
 * settings and the series map lead to revalidateAndRepaint, which invalidates the body on the
 * event thread so the next paint or preferred-size query lays it out again; selection changes only
 * repaint. A press on an entry becomes a legend series selection sent through the selection
 * manager, and a left-button drag can reorder series by remapping chart indices inside one long
 * transaction. The body's entry rectangles are shared by painting, hit testing, the reporter and
 * the cached label shapes, and when the special series is shown its slot comes right after the
 * regular series.
 */
package com.sytalin.chart.ui.internal;

import com.sytalin.chart.render.internal.ChartReporter;
import com.sytalin.chart.core.api.IChartDataMap;
import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.charttypes.IHasSpecialSeries;
import com.sytalin.chart.core.api.series.IHasFillPattern;
import com.sytalin.chart.core.api.series.IHasSeriesOutlineProperties;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QHasPointSeriesFormat;
import com.sytalin.chart.core.api.series.QLinedSeriesFormat;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.render.api.LabelShapeWrapper;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartReporter;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.api.QChartReporter;
import com.sytalin.chart.render.iapi.ChartDataWrapper;
import com.sytalin.chart.render.iapi.ChartUIUtilities;
import com.sytalin.chart.ui.iapi.QChartLegendComponent;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.IPattern;
import com.dornelix.general.core.api.paint.Pattern;
import com.dornelix.general.core.api.paint.PatternPaint;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.IRepaintNotifier;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
     This handles the layout for the legend either in one or more columns,
     or in one or more rows. Unless printing, the legend is shown inside a
     scroll pane that shows scroll bars as needed.
*/

public class ChartLegendComponent extends JPanel implements QChartLegendComponent, IChartSelectionOwner
{
    /**
     * Lower bounds in pixels, applied both to the body's preferred size and to the scroll
     * viewport's minimum size, so an empty legend still takes some room.
     */
    private static final int cLegendMinimumHeight = 5;
    private static final int cLegendMinimumWidth = 25;
    /**
     * Holds the listeners registered through addListener; after every layout pass, doLayout calls
     * seriesLayoutChanged on each QChartLegendComponent.Listener it holds.
     */
    private IndirectNotifier notifier= new IndirectNotifier();
    /**
     * Supplies the chart context and chart data; chart is taken from it in setChartOwner and is
     * reset to null whenever the owner changes.
     */
    protected QChartLegendComponent.IChartLegendOwner owner;
    protected QChartContext chart;

    protected ISelectionManager selectionManager;

    /**
     * Orientation requested by the creator: Vertical and Horizontal are fixed, while Dynamic lets
     * the chart's legend layout choose the orientation. A printed legend is always switched to
     * Dynamic.
     */
    private LegendComponentLayout layoutStyle;

    /**
     * True stacks entries into columns, false flows them into rows. It is first set from the
     * style, and afterwards only updateLegendLayout changes it, and only for the Dynamic style.
     */
    private boolean vertical;
    private LegendBody legend;
    /**
     * Size produced by the last vertical or horizontal layout pass. It stays null until the first
     * pass runs with a chart and an owner set.
     */
    private Dimension bodyPreferredSize;


    /**
     * A change to the legend layout goes through updateLegendLayout, which can show, hide or
     * reorient the panel. Any other legend property, such as the font or the color, only needs a
     * new layout and a repaint.
     */
    final IPropertyObject.Mutable.Listener legendListener= new IPropertyObject.Mutable.Listener()
    {
        public <T extends IPropertyObject.Mutable,V> void propertyDidChange(T object,
                                                         XProperty<? super T,V> property,
                                                         V oldValue, V newValue)
        {
            if (property == QChartLegend.legendLayout)
            {
                updateLegendLayout(QChartLegend.legendLayout.cast(oldValue),
                                   QChartLegend.legendLayout.cast(newValue));
            } else
            {
                revalidateAndRepaint();
            }
        }        
    };
    /**
     * Repaints both before and after a selection change, because setup draws selected entries with
     * an opaque selection background.
     */
    final IHasSelection.Listener selectionListener= new IHasSelection.ListenerAdapter()
    {
        public void selectionDidChange(IHasSelection source, ISelection selection)
        {
            repaint();
        }
        public void selectionWillChange(IHasSelection source, ISelection selection)
        {
            repaint();
        }
    };

    /**
     * A new definition or chart type can change labels, formats and the special series, so entry
     * sizes must be measured again.
     */
    final QChartDefinition.Listener chartListener= new QChartDefinition.Listener()
    {
        public void chartDefinitionChanged(QChartDefinition sender)
        {
            revalidateAndRepaint();
        }
        public void chartTypeChanged(QChartDefinition sender)
        {
            revalidateAndRepaint();
        }
    };

    /**
     * Remapping changes the order of series, so the entries are laid out and painted again in
     * their new order.
     */
    final IChartDataMap.Listener seriesMapListener= new IChartDataMap.Listener()
    {
        public void mappingChanged(IChartDataMap sender)
        {
            revalidateAndRepaint();
        }        
    };
    
    /**
     * Creates the on-screen form, which is scrollable and wrapped in a scroll pane.
     */
    public ChartLegendComponent(LegendComponentLayout layout)
    {
        this(layout,false);
    }
    /**
     * A printed legend puts the body directly in the panel on a white background; the on-screen
     * form wraps it in a scroll pane whose scroll bars appear only when needed.
     */
    public ChartLegendComponent(LegendComponentLayout layout,
                                boolean forPrint)
    {
        super(new BorderLayout());
        layoutStyle= layout;

        // Only the Horizontal style starts with rows; Vertical and Dynamic both start with
        // columns.
        vertical= (layoutStyle != LegendComponentLayout.Horizontal);

        // The print body is not scrollable, so layoutSeriesVertical and layoutSeriesHorizontal
        // take the parent's full height or width as the column or row limit instead of estimating
        // it.
        legend= new LegendBody(forPrint ? false : true);

        if (forPrint)
        {
            setBackground(Color.white);
            add(legend,BorderLayout.CENTER);
            // The style is forced to Dynamic after the orientation has been fixed above, so the
            // chart's legend layout can still reorient a printed legend through
            // updateLegendLayout.
            layoutStyle= LegendComponentLayout.Dynamic;
        } else
        {
            JScrollPane scrollPane= new JScrollPane(legend,
                                                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            // Lets the scroll pane shrink to the same small minimum as the body.
            scrollPane.getViewport().setMinimumSize(new Dimension(cLegendMinimumWidth,cLegendMinimumHeight));

            // Under the Dynamic style every layer is transparent so whatever lies behind the panel
            // shows through. Under the fixed styles the body is opaque, and its paintComponent
            // then fills it with white.
            if (layoutStyle == LegendComponentLayout.Dynamic)
            {
                scrollPane.setBorder(null);
                scrollPane.setOpaque(false);
                scrollPane.getViewport().setOpaque(false);
                legend.setOpaque(false);
                setOpaque(false);
            } else {
                legend.setOpaque(true);
            }
            add(scrollPane,BorderLayout.CENTER);
        }

    }
    /**
     * Moves selectionListener from the old manager to the new one; passing null only detaches it
     * from the old manager.
     */
    public void setSelectionManager(ISelectionManager selectionManager)
    {
        if (this.selectionManager != null)
        {
            this.selectionManager.removeListener(selectionListener);
        }

        this.selectionManager= selectionManager;

        if (this.selectionManager != null)
        {
            this.selectionManager.addListener(selectionListener);
        }
    }

    /**
     * Detaches from the previous chart before chart is cleared, because unlisten needs the old
     * chart to remove its listeners.
     */
    public void setChartOwner(QChartLegendComponent.IChartLegendOwner newOwner)
    {
        if (owner != null)
        {
            unlisten();
        }

        chart= null;
        
        owner= newOwner;
        
        if (owner != null)
        {
            chart = owner.getChartContext();
            //this needs to start as some thing other than legend visible to get it to update
            IHasLegendLayout.LegendLayout legendLayout = chart.getChartDefinition().getChartLegend().getLegendLayout();
            updateLegendLayout(IHasLegendLayout.LegendLayout.cLegendHidden, legendLayout);

            // Must come after chart has been assigned, because listen registers on that chart's
            // definition, legend and series map.
            listen();
        }
    }
    /**
     * Registers the three listeners on the current chart. It must be paired with unlisten on the
     * same chart before chart or its definition is replaced.
     */
    private void listen()
    {
        if (chart != null)
        {
            chart.getChartDefinition().getChartLegend().addListener(legendListener);
            chart.getChartDefinition().addListener(chartListener);
            chart.getSeriesMap().addListener(seriesMapListener);
        }
    }
    
    /**
     * Removes exactly the listeners that listen added, and does nothing when no chart is set.
     */
    private void unlisten()
    {
        if (chart != null)
        {
            chart.getChartDefinition().getChartLegend().removeListener(legendListener);
            chart.getChartDefinition().removeListener(chartListener);
            chart.getSeriesMap().removeListener(seriesMapListener);
        }
    }
    
    public JComponent getComponent()
    {
        return this;
    }

    /**
     * Forces a layout pass on the body so the size reflects the current data and the parent's
     * size. The result is still null when no layout has run yet because chart or owner is missing.
     */
    public Dimension getPreferredLayoutSize()
    {
        legend.doLayout();
        return bodyPreferredSize;
    }

    /**
     * Builds a new wrapper on each call, combining the owner's data with the chart type, the
     * series map and the point map. Labels and series counts therefore always reflect the current
     * mapping.
     */
    protected QChartDataSource getDataSource()
    {   
        return new ChartDataWrapper(owner.getChartData(), chart.getChartType(),owner.getChartContext().getSeriesMap(),owner.getChartContext().getPointMap());
    }

    /**
     * A panel with a fixed style is visible only when the chart's layout matches its own
     * orientation; for example, a Vertical panel hides when the chart asks for a horizontal
     * legend. A Dynamic panel is always shown and takes on the requested orientation. The hidden
     * layout hides every style.
     */
    protected void updateLegendLayout(final IHasLegendLayout.LegendLayout oldLayout, final IHasLegendLayout.LegendLayout newLayout)
    {
        (new ValueChange<IHasLegendLayout.LegendLayout>(oldLayout, newLayout)
        {
            @Override
            protected void set(IHasLegendLayout.LegendLayout layout)
            {
                switch (layout)
                {
                    case cLegendHidden:
                        setVisible(false);
                        break;
                    case cLegendVerticalLayout:
                        if (layoutStyle == QChartLegendComponent.LegendComponentLayout.Vertical)
                        {
                            setVisible(true);
                        } else if (layoutStyle == QChartLegendComponent.LegendComponentLayout.Horizontal)
                        {
                            setVisible(false);
                        } else
                        {
                            vertical = true;
                            setVisible(true);
                        }
                        break;
                    case cLegendHorizontalLayout:
                        if (layoutStyle == QChartLegendComponent.LegendComponentLayout.Vertical)
                        {
                            setVisible(false);
                        } else if (layoutStyle == QChartLegendComponent.LegendComponentLayout.Horizontal)
                        {
                            setVisible(true);
                        } else
                        {
                            vertical = false;
                            setVisible(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }).post();

        // Runs after the change is posted, so a new orientation gets a fresh layout.
        revalidateAndRepaint();
    }

    /**
     * Invalidating the body clears its layedOut flag, so the next paint or preferred-size query
     * recomputes the entry rectangles. Swing components must be touched on the event thread, so
     * calls from other threads are queued there with invokeLater.
     */
    public void revalidateAndRepaint()
    {
        final Runnable invalidator= new Runnable()
        {
            public void run()
            {
                legend.invalidate();
                repaint();
            }
        };

        new NotifyChange()
        {
            protected void change()
            {
                if (SwingUtilities.isEventDispatchThread())
                {
                    invalidator.run();
                } else
                {
                    SwingUtilities.invokeLater(invalidator);
                }
            }
        }.post();
    }

    /**
     * The index is a chart index and is mapped to a data offset first, because the selection is
     * checked against data offsets. Returns false when there is no manager, no selection, or a
     * selection without the series interface.
     */
    protected boolean isSelectedSeries(int series)
    {
        if (selectionManager != null)
        {
            ISelection selection= selectionManager.getSelection();

            if (selection != null)
            {
                QSeriesSelection seriesSelection= selection.getInterface(QSeriesSelection.class);

                if (seriesSelection != null)
                {
                    int dataSeries = owner.getChartContext().getSeriesMap().mapChartIndexToDataOffset(series);
                    return seriesSelection.containsSeries(dataSeries);
                }
            }
        }

        return false;
    }

    /**
     * When the current selection is a ChartUISelection, the new one is derived from it using the
     * given mode; otherwise it starts from an empty selection for the chart definition. Either way
     * the series is converted to its data offset first.
     */
    protected void setSelectedSeries(int series,QChartSelection.SelectionMode selectionMode)
    {
        ChartUISelection selection = getChartUISelection();
        int dataSeries = owner.getChartContext().getSeriesMap().mapChartIndexToDataOffset(series);

        if (selection != null)
        {
            QChartSelection seriesSelection = selection.getInterface(QChartSelection.class);
            QChartSelection newSelection =
                seriesSelection.createViaSelectLegendSeries(dataSeries,
                                                                   selectionMode);
            setChartUISelection(new ChartUISelection(newSelection,this));
        } else {
            QChartSelection newSelection = QSeriesSelection.cFactory.createEmptyChartSelection(chart.getChartDefinition()).createViaSelectLegendSeries(dataSeries,selectionMode);
            setChartUISelection(new ChartUISelection(newSelection,this));
        }

        repaint();
    }

    /**
     * The selection is replaced with an empty one only when the current ChartUISelection carries a
     * series selection; any other selection is left alone. The panel is repainted in both cases.
     */
    protected void clearSeriesSelection()
    {
        ChartUISelection selection= getChartUISelection();
        QSeriesSelection seriesSelection= (selection == null)? null : selection.getInterface(QSeriesSelection.class);

        if (seriesSelection != null)
        {
            QChartSelection emptySelection= QChartSelection.cFactory.createEmptyChartSelection(chart.getChartDefinition());
            setChartUISelection(new ChartUISelection(emptySelection,this));
        }
        repaint();
    }

    /**
     * Creates a reporter whose hit testing and positions refer to legend entries rather than to
     * the plot. Every entry stands for a whole series, so the reported point index is always -1.
     */
    public QChartReporter getChartReporter()
    {
        return new ChartReporter(chart, getDataSource(), new IChartReporter.Default()
        {
            @Override
            public SeriesPoint getSeriesPointAtLocation(Point2D point, boolean needsConfirmation)
            {
                return getSeriesPointAtLocation(point);
            }

            @Override
            public SeriesPoint getSeriesPointAtLocation(Point2D point)
            {
                // Coordinates are truncated to whole pixels to match the integer entry rectangles.
                Point pt= new Point((int)point.getX(), (int)point.getY());
                return new SeriesPoint(legend.pointToItemIndex(pt), -1);
            }

            @Override
            public Point2D getSeriesPointLocation(int seriesIndex, int pointIndex)
            {
                // Only whole-series positions exist in a legend, so any real point index has no
                // location.
                if (pointIndex != -1)
                {
                    return null;
                }
                IHasSpecialSeries hss = chart.getChartType().getInterface(IHasSpecialSeries.class);
                // the special series is laid out after all the regular series
                if (hss != null && hss.isShowSpecialSeries() && seriesIndex == hss.getSpecialSeriesMarker())
                {
                    // For example, with four regular series the special series occupies rectangle
                    // index 4.
                    seriesIndex = getDataSource().getSeriesCount();
                }
                // Indices outside the laid-out rectangles, including negatives, have no location.
                if (seriesIndex >= 0 && seriesIndex < legend.seriesRectangles.size())
                {
                    Rectangle rect= legend.seriesRectangles.get(seriesIndex);
                    return new Point2D.Double(rect.getCenterX(), rect.getCenterY());
                }
                return null;
            }
        });
    }

    public List<LabelShapeWrapper> getLegendShapes()
    {
        return legend.getLegendShapes();
    }

    /**
     * Lays out and paints the entries. seriesRectangles holds one rectangle per regular series in
     * chart order, plus one for the special series when it is shown, and hidden series keep a
     * zero-size rectangle so list positions stay aligned with series indices.
     */
    private class LegendBody extends JComponent
    {
        private List<Rectangle> seriesRectangles;
        private SeriesRenderer renderer;
        private CellRendererPane rendererPane;
        /**
         * Result of the last press: a rectangle index, the special series marker, or -1 when the
         * press missed every entry.
         */
        private int lastSelectedSeries;
        /**
         * Non-null only between the first drag event and the mouse release.
         */
        private LabelDragger dragger;
        /**
         * Set by doLayout and cleared by invalidate; getPreferredSize uses it to decide whether a
         * fresh layout is needed.
         */
        private boolean layedOut= false;
        /**
         * Recomputed on every press, and true only for the left button.
         */
        private boolean shouldDrag= false;

        /**
         * False for the print form, where layout uses the parent's extent directly instead of
         * estimating columns or rows.
         */
        private boolean scrollable;

        LegendBody(boolean scrollable)
        {
            this.scrollable= scrollable;

            seriesRectangles= CollectionUtilities.createArrayList();
            renderer= new SeriesRenderer();

            rendererPane= new CellRendererPane();
            // Entries are drawn by painting the single shared renderer through this pane at each
            // rectangle, instead of keeping one component per entry.
            add(rendererPane);

            MouseAdapter adapter= new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    // Hit-tests the press against the current entry rectangles; a press on the
                    // special series yields its marker.
                    lastSelectedSeries= pointToItemIndex(e.getPoint());

                    if (lastSelectedSeries != -1)
                    {
                        // The selection mode is derived from the event's modifiers, so a modified
                        // click can add to the selection instead of replacing it.
                        QChartSelection.SelectionMode selectionMode= ChartUIUtilities.getSelectionMode(e);

                        setSelectedSeries(lastSelectedSeries,selectionMode);

                        e.consume();
                    }else {
                        // A press outside every entry clears the series selection.
                        clearSeriesSelection();
                    }
                    shouldDrag= e.getButton() == MouseEvent.BUTTON1;
                }

                // Reordering is allowed only for a left-button press, when the series map can
                // remap and the chart type uses one data offset per series.
                protected boolean canDrag()
                {
                    
                    if ( shouldDrag && owner.getChartContext().getSeriesMap().canRemap() && owner.getChartContext().getChartType().getOffsetsPerSeries()==1)
                    {
                        return true;
                    }
                    return false;
                }
                @Override
                public void mouseDragged(MouseEvent e)
                {
                    // The first qualifying drag event creates the dragger from the pressed entry's
                    // rectangle; each later event only moves it. A press that missed every entry
                    // leaves lastSelectedSeries at -1 and never starts a drag.
                    if (canDrag() && lastSelectedSeries >=0)
                    {
                        if (dragger == null)
                        {
                            dragger= new LabelDragger(owner.getChartContext().getSeriesMap(), IOperationContext.cNullContext);
                            dragger.startDrag(e.getPoint(),
                                              lastSelectedSeries,
                                              seriesRectangles.get(lastSelectedSeries));
                        }else  
                        {
                            dragger.drag(e.getPoint());
                        }
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e)
                {
                    // Commits the reordering transaction and drops the dragger, so the next drag
                    // starts afresh.
                    if (dragger != null)
                    {
                        dragger.endDrag();
                        dragger= null;
                    }
                }
            };

            addMouseListener(adapter);
            addMouseMotionListener(adapter);
        }

        /**
         * Cache built lazily by getLegendShapes and cleared by every doLayout.
         */
        List<LabelShapeWrapper> labelShapes = null;
        public List<LabelShapeWrapper> getLegendShapes()
        {
            if (labelShapes == null)
            {
                List<LabelShapeWrapper> list = CollectionUtilities.<LabelShapeWrapper>createArrayList(seriesRectangles.size());
                for (int ct = 0; ct < seriesRectangles.size(); ct++)
                {
                    // Each rectangle is cloned, so changing a returned shape does not move the
                    // laid-out entry.
                    Rectangle rect = (Rectangle)seriesRectangles.get(ct).clone();
                    int index = ct;
                    IHasSpecialSeries hass = chart.getChartType().getInterface(IHasSpecialSeries.class);
                    // When the special series is shown, the last rectangle belongs to it and is
                    // reported under its marker index; for example, three series plus the special
                    // one give indices 0, 1, 2 and the marker.
                    if ( (ct == seriesRectangles.size()-1) && hass != null && hass.isShowSpecialSeries())
                        index = hass.getSpecialSeriesMarker();
                    list.add(new LabelShapeWrapper(index, rect));
                }
                labelShapes = list;
            }
            return labelShapes;
        }
        /**
         * Scans the rectangles in order and returns the first one containing the point. Hidden
         * entries have zero size and so never contain any point. The slot just after the regular
         * series becomes the special marker when that series is shown, and -1 otherwise.
         */
        private int pointToItemIndex(Point pt)
        {
            for (int index= 0; index < seriesRectangles.size(); index++)
            {
                Rectangle bounds= seriesRectangles.get(index);

                if (bounds.contains(pt))
                {
                    if (index == getDataSource().getSeriesCount())
                    {
                        IHasSpecialSeries hss = chart.getChartType().getInterface(IHasSpecialSeries.class);
                        if (hss != null && hss.isShowSpecialSeries())
                            index = hss.getSpecialSeriesMarker();
                        else 
                            index = -1;
                    }
                    return index;
                }
            }
            return -1;
        }

        /**
         * Paints nothing until an owner is set. An invalid body is validated first, so the
         * rectangles match the current data before any entry is drawn.
         */
        protected void paintComponent(Graphics g)
        {
            if (owner == null)
            {
                return;
            }
            if (!isValid())
            {
                validate();
            }

            super.paintComponent(g);

            // The copy only sets the font and fills the white background; the entries themselves
            // are stamped on the original graphics through the renderer pane.
            Graphics g2= g.create();

            try
            {
                g2.setFont( chart.getChartDefinition().getChartLegend().getLegendFont());

                if (isOpaque())
                {
                    g2.setColor(Color.white);
                    g2.fillRect(0,0,getWidth(),getHeight());
                }

                QChartDataSource data= getDataSource();

                for (int ct= 0; ct < seriesRectangles.size(); ct++)
                {
                    Rectangle rect= seriesRectangles.get(ct);

                    // Skips entries outside the repaint area as well as hidden entries, whose
                    // rectangles have zero size.
                    if (rect.intersects(g2.getClipBounds()) && rect.width > 0 && rect.height > 0)
                    {
                        // Indices below the series format count are regular series; the remaining
                        // slot is the special series.
                        if (ct < chart.getSeriesFormatCount())
                        {
                            ISeriesFormat seriesFormat = chart.getSeriesFormat(ct);
                            renderer.setup(data.getSeriesLabel(ct),
                                    seriesFormat,
                                    isSelectedSeries(ct));

                            rendererPane.paintComponent(g,renderer,this,rect.x,rect.y,rect.width,rect.height,true);
                        }else 
                        {
                            IHasSpecialSeries hss = chart.getChartType().getInterface(IHasSpecialSeries.class);
                            if (hss != null)
                            {
                                ISeriesFormat seriesFormat = hss.getSpecialSeriesFormat();
                                renderer.setup(hss.getSpecialSeriesLabel(),
                                                seriesFormat,
                                                isSelectedSeries(hss.getSpecialSeriesMarker()));
                                rendererPane.paintComponent(g, renderer, this, rect.x, rect.y, rect.width, rect.height,true);

                            }
                        }
                    }
                }
                
            } finally
            {
                g2.dispose();
            }
        }

        public void doLayout()
        {
            // Without a chart there is nothing to lay out
            if (chart == null || owner == null)
            {
                return;
            }

            // Label shapes depend on the rectangles, so they are rebuilt lazily after this pass.
            labelShapes = null; //clear the storage for rendered label shapes

            List<Rectangle> seriesRects= CollectionUtilities.createArrayList();
            // Without a parent the available extent is unbounded, so every entry fits in a single
            // column or row.
            Dimension size = (getParent() == null) ? new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE) : getParent().getSize();
            // Builds into a new list and only then replaces seriesRectangles, so the old
            // rectangles remain in use until the new layout is complete.
            layoutSeriesRectangles(seriesRects,size);

            seriesRectangles= seriesRects;
            layedOut= true;

            for (QChartLegendComponent.Listener listener :
                 notifier.getListenerArray(QChartLegendComponent.Listener.class))
            {
                listener.seriesLayoutChanged(ChartLegendComponent.this);
            }
        }
        /**
         * Uses the orientation currently in effect; updateLegendLayout can change it under the
         * Dynamic style.
         */
        protected void layoutSeriesRectangles(List<Rectangle> seriesRects,Dimension size)
        {
            QChartDataSource data = getDataSource();
            if (vertical)
            {
                layoutSeriesVertical(data, size,seriesRects);
            }else {
                layoutSeriesHorizontal(data, size, seriesRects);
            }
        }

        /**
         * The first pass stacks every entry in one column, adding up the total height and keeping
         * the widest width. The second pass wraps that column into several columns of a chosen
         * height. For example, six 80 by 20 entries in a 300 by 70 scrollable parent give 2
         * columns of height 70, with entries 4 to 6 placed at x 80, and a preferred size of 160 by
         * 70.
         */
        private void layoutSeriesVertical(QChartDataSource data, Dimension parentSize, List<Rectangle> seriesRects)
        {
            int x = 0, y = 0;
            int width = 0, height = 0;

            for (int ct= 0; ct < data.getSeriesCount(); ct++)
            {
                ISeriesFormat seriesFormat = chart.getSeriesFormat(ct);
                if (seriesFormat.isVisible())
                {
                    renderer.setup( data.getSeriesLabel(ct),
                                    seriesFormat,
                                    isSelectedSeries(ct));
                    Dimension size= renderer . getPreferredSize();

                    seriesRects.add(new Rectangle(x, y, size.width, size.height));
                    y+= size.height;
                    height += size.height;
                    width = Math.max(width, size.width);
                } else
                {
                    seriesRects.add(new Rectangle(x, y, 0, 0));
                }
            }

            IHasSpecialSeries hass = chart.getChartType().getInterface(IHasSpecialSeries.class);
            if (hass != null && hass.isShowSpecialSeries())
            {
                ISeriesFormat seriesFormat = hass.getSpecialSeriesFormat();
                if (seriesFormat.isVisible())
                {
                    renderer.setup(hass.getSpecialSeriesLabel(), seriesFormat, isSelectedSeries(hass.getSpecialSeriesMarker()));
                    Dimension size = renderer.getPreferredSize();
                    seriesRects.add(new Rectangle(x, y, size.width, size.height));
                    y += size.height;
                    height += size.height;
                    width = Math.max(width, size.width);
                    
                } else
                {
                    seriesRects.add(new Rectangle(x, y, 0, 0));
                }
            }
            // When width is zero, either there are no entries or all of them are hidden, and the
            // preferred size stays at zero.
            if (width > 0)
            {
                int estimatedColumnHeight;
                // The print form uses the parent's height as the column height, and the preferred
                // height stays the single-column total.
                if ((!scrollable) && (parentSize.height > 0))
                {
                    estimatedColumnHeight = parentSize.height;
                }else
                {
                    int colHeight= 0;
                    int columns= 1;

                    //Determine how many columns we'll need to fit if we get no more than
                    //parentSize.height in height.
                    if ((height > parentSize.height) && ((parentSize.width / width) > 1))
                    {
                        for (Rectangle rect : seriesRects)
                        {
                            if ((colHeight + rect.height) > parentSize.height)
                            {
                                colHeight= 0;
                                columns++;
                            }
                            colHeight+= rect.height;
                        }
                        // Caps the count at the number of full-width columns that fit across the
                        // parent; in the example, 300 / 80 allows at most 3 columns.
                        columns = Math.min(columns, parentSize.width / width);
                    }
                    // The column height is never less than the parent's height, so a legend that
                    // already fits stays in one column. In the example, ceil(120 / 2) is 60, which
                    // is raised to 70.
                    estimatedColumnHeight = Math.max((int) Math.ceil((double) height / columns), parentSize.height);
                    // With an unbounded parent, the natural single-column height is kept.
                    if (estimatedColumnHeight != Integer.MAX_VALUE)
                    {
                        height = estimatedColumnHeight;
                    }
                }

                // Assign rectangle positions based on the above column heights
                x= 0; 
                y= 0;

                int columnCount = 1;
                for (int ct= 0; ct < seriesRects.size(); ct++)
                {
                    Rectangle rect= seriesRects.get(ct);

                    // An entry that would pass the column height starts a new column one
                    // column-width to the right.
                    if ((y + rect.height) > estimatedColumnHeight)
                    {
                        x+= width;
                        y= 0;
                        columnCount++;
                    }
                    rect.x = x;
                    rect.width = width; // use full width of assigned column, not just size of entry
                    rect.y = y;
                    y+= rect.height;
                }
                // A single column in a bounded parent is widened to the parent's width, so
                // highlighting and clicks cover the whole visible row.
                if ((columnCount == 1) && (parentSize.height != Integer.MAX_VALUE))
                {
                    int newWidth= Math.max(width,parentSize.width);

                    for (Rectangle r : seriesRects)
                    {
                        r.width= newWidth;
                    }
                }
                // The preferred width covers every column used.
                width *= columnCount;
            }
            bodyPreferredSize= new Dimension(width, height);
        }

        /**
         * Mirrors the vertical layout: the first pass lays entries in one row, adding up the width
         * and keeping the tallest height, and the second pass wraps them into rows. For example,
         * five 60 by 20 entries in a 200 by 50 scrollable parent give a row width of 200, with the
         * fourth and fifth entries wrapped onto the second row at y 20.
         */
        private void layoutSeriesHorizontal(QChartDataSource data, Dimension parentSize, List<Rectangle> seriesRects)
        {
            int x = 0, y = 0;
            int width = 0, height = 0;

            for (int ct= 0; ct < data.getSeriesCount(); ct++)
            {
                ISeriesFormat seriesFormat = chart.getSeriesFormat(ct);
                if (seriesFormat.isVisible())
                {
                    renderer.setup( data.getSeriesLabel(ct),
                                    seriesFormat,
                                    isSelectedSeries(ct));
                    Dimension size= renderer.getPreferredSize();

                    seriesRects.add(new Rectangle(x,y,size.width,size.height));
                    x+= size.width;
                    width+= size.width;
                    height = Math.max(height,size.height);
                }
                else seriesRects.add(new Rectangle(x,y,0,0));
            }

            IHasSpecialSeries hass = chart.getChartType().getInterface(IHasSpecialSeries.class);
            if (hass != null && hass.isShowSpecialSeries())
            {
                ISeriesFormat seriesFormat = hass.getSpecialSeriesFormat();
                if (seriesFormat.isVisible())
                {
                    renderer.setup(hass.getSpecialSeriesLabel(), seriesFormat, isSelectedSeries(hass.getSpecialSeriesMarker()));
                    Dimension size = renderer.getPreferredSize();
                    seriesRects.add(new Rectangle(x, y, size.width, size.height));
                    x += size.width;
                    width += size.width;
                    height = Math.max(height, size.height);
                } else
                {
                    seriesRects.add(new Rectangle(x, y, 0, 0));
                }
            }
            if (height > 0)
            {
                int estimatedRowWidth;
                // The print form wraps at the parent's full width.
                if ((!scrollable) && (parentSize.width > 0))
                {
                    estimatedRowWidth = parentSize.width;
                }else
                {
                    int rowWidth= 0;
                    int rows= 1;

                    //Determine how many rows we'll need to fit if we get no more than
                    //parentSize.width in width.
                    if ((width > parentSize.width) && ((parentSize.height / height) > 1))
                    {
                        for (Rectangle rect : seriesRects)
                        {
                            if ((rowWidth + rect.width) > parentSize.width)
                            {
                                rowWidth= 0;
                                rows++;
                            }
                            rowWidth+= rect.width;
                        }
                    }
                    // Limits the rows to as many as fit in the parent's height; in the example
                    // that is 50 / 20, which is 2.
                    rows = Math.min(rows, parentSize.height / height);
                    // A row is never narrower than the parent, so in the example ceil(300 / 2),
                    // which is 150, is raised to 200.
                    estimatedRowWidth = Math.max(parentSize.width, (int) Math.ceil((double) width / rows));
                }

                // Assign rectangle positions based on the above row width
                x= 0;
                y= 0;

                for (int ct= 0; ct < seriesRects.size(); ct++)
                {
                    Rectangle rect= seriesRects.get(ct);

                    // The x > 0 test keeps an entry wider than the row on the current line when it
                    // is the first entry there, instead of starting an empty row.
                    if ((x > 0) && ((x + rect.width) > estimatedRowWidth))
                    {
                        x= 0;
                        y+= height;
                    }

                    rect.y= y;
                    // Every entry takes the tallest height, so entries in a row line up and
                    // highlight evenly.
                    rect.height= height;
                    rect.x= x;
                    x+= rect.width;
                }
                // Under a bounded parent the preferred width becomes the row width; otherwise the
                // natural total width is kept.
                if (estimatedRowWidth != Integer.MAX_VALUE)
                {
                    width = estimatedRowWidth;
                }
            }
            bodyPreferredSize= new Dimension(width, height);
        }

        /**
         * Clearing the flag makes the next getPreferredSize run a fresh layout.
         */
        public void invalidate()
        {
            layedOut= false;
            super.invalidate();
        }

        /**
         * Lays out on demand when the flag is clear or no size has been computed yet. The flag is
         * cleared again afterwards, so only layouts that run through validate leave it set. The
         * result is raised to the minimum size, and the insets are then added.
         */
        public Dimension getPreferredSize()
        {
            if ((!layedOut) || (bodyPreferredSize == null))
            {
                doLayout();
                layedOut= false;
            }

            Dimension d= bodyPreferredSize;

            if (d.width < cLegendMinimumWidth)
            {
                d.width= cLegendMinimumWidth;
            }

            if (d.height < cLegendMinimumHeight)
            {
                d.height= cLegendMinimumHeight;
            }

            Insets insets= getInsets();

            d.width+= insets.left + insets.right;
            d.height+= insets.top + insets.bottom;

            return d;
        }
    }

    /**
     * One instance serves to measure and to paint every entry, so setup must be called with that
     * entry's label, format and selection state right before getPreferredSize or painting. Its
     * selection-colored background shows only while it is opaque, that is, while the entry is
     * selected.
     */
    private class SeriesRenderer extends JComponent
    {
        private JLabel label;

        SeriesRenderer()
        {
            setLayout(new BorderLayout());
            setBorder(new EmptyBorder(2,2,2,2));

            label= new JLabel();
            label.setIconTextGap(4);
            label.setBorder(new EmptyBorder(0,2,0,2));
            add(label,BorderLayout.CENTER);

            setBackground(ColorUtilities.cSelectedColor);
        }

        /**
         * Turns opacity on only for a selected entry, and reads the legend font and foreground
         * color from the chart definition on every call.
         */
        public void setup(String seriesLabel,
                          final ISeriesFormat format,
                          boolean selected)
        {
            setOpaque(selected);
            label.setText(seriesLabel);
            label.setFont( chart.getChartDefinition().getChartLegend().getLegendFont());
            label.setForeground( chart.getChartDefinition().getChartLegend().getForegroundColor());

            // A new 10 by 10 icon is built for each setup call, because it captures the given
            // series format.
            label.setIcon(new Icon()
            {
                public int getIconHeight()
                {
                    return 10;
                }
                public int getIconWidth()
                {
                    return 10;
                }
                public void paintIcon(Component c,
                                      Graphics g,
                                      int x,
                                      int y)
                {
                    Color outlineColor;
                    // The outline comes from a single outline-properties interface when the format
                    // has one, and is black otherwise.
                    if (format.getInterface(IHasSeriesOutlineProperties.Single.class) != null)
                    {
                        outlineColor = format.getInterface(IHasSeriesOutlineProperties.Single.class).getOutlineColor();
                    } else
                    {
                        outlineColor = Color.black;
                    }
                    QHasPointSeriesFormat.Single pointFormat = format.getInterface(QHasPointSeriesFormat.Single.class);
                    QLinedSeriesFormat lineFormat = null;
                    Shape symbol;
                    Object symbolPaint;
                    // Point formats draw their own symbol and symbol paint, and when the format is
                    // also lined, a line through the icon.
                    if (pointFormat != null)
                    {
                        symbol = pointFormat.getChartSymbol().getShape();
                        symbolPaint = pointFormat.getSymbolPaint();
                        lineFormat = format.getInterface(QLinedSeriesFormat.class);
                    } else
                    {
                        // Other formats draw a box. A fill pattern of none becomes transparent, a
                        // solid fill uses the series paint, and any other pattern becomes a
                        // pattern paint in the color closest to the series paint.
                        symbol = ((QChartSymbol)QChartSymbol.cRegistry.getFactory("BoxSymbol").create()).getShape();
                        IHasFillPattern.Single fp = format.getInterface(IHasFillPattern.Single.class);
                        if (fp != null)
                        {
                            FillPattern p = fp.getFillPattern();
                            if (p == FillPattern.cNone)
                            {
                                symbolPaint = SubxColor.TRANSPARENT;
                            } else if (p == FillPattern.cSolid)
                            {
                                symbolPaint = format.getSeriesPaint();
                            } else
                            {
                                symbolPaint = PatternPaint.create(PaintUtilities.getBestMatchingColor(format.getSeriesPaint()), (IPattern)Pattern.getPatternFromFill(p));
                            }
                        } else
                        {
                            symbolPaint = format.getSeriesPaint();
                        }
                    }
                    Graphics2D g2 = (Graphics2D) g.create();
                    try
                    {
                        // Moves the origin to the icon's center; the line is then drawn from x to
                        // x + 10 by shifting left by 5 and back again.
                        g2.translate(x + 5, y + 5);

                        if (lineFormat != null)
                        {
                            g2.setColor(lineFormat.getLineColor());

                            g2.translate(-5, 0);
                            g2.drawLine(0, 0, 10, 0);
                            g2.translate(5, 0);
                        }
                        // A gradient is not applied as a plain paint: it is clipped to the symbol
                        // and filled over its bounds grown by 4 pixels on each side, so the whole
                        // shape is covered.
                        if (symbolPaint instanceof Gradient)
                        {
                            Graphics2D g3 = (Graphics2D) g2.create();
                            g3.setClip(symbol);

                            Rectangle rect = symbol.getBounds();
                            rect.grow(4, 4);
                            ((Gradient) symbolPaint).fill(g3, rect);
                            g3.dispose();
                        } else
                        {
                            g2.setPaint((Paint) symbolPaint);
                            g2.fill(symbol);
                        }
                        // The outline is drawn last, so it stays visible over the fill.
                        g2.setColor(outlineColor);
                        g2.draw(symbol);
                    } finally
                    {
                        g2.dispose();
                    }
                }
            });
        }
        /**
         * Fills the repaint area with the background color only when the entry is selected; the
         * label child then paints over it.
         */
        protected void paintComponent(Graphics g)
        {
            if(isOpaque())
            {
                Graphics g2= g.create();

                try
                {
                    Rectangle clipRect= g.getClipBounds();
                    g2.setColor(getBackground());
                    g2.fillRect(clipRect.x,clipRect.y,clipRect.width,clipRect.height);
                } finally
                {
                    g2.dispose();
                }
            }
            super.paintComponent(g);
        }
    }

    /**
     * Shows a translucent image of the dragged entry on the layered pane, following the mouse.
     * Each time the image moves over another entry, the series map swaps the chart indices and
     * oldIndex follows, so a series moves one position per swap. All swaps of a drag belong to a
     * single long transaction, opened in startDrag and committed in endDrag.
     */
    private class LabelDragger extends JComponent
    {
        private Point anchorPoint;
        private Rectangle anchorShape;
        private Rectangle movingShape;
        private int oldIndex;
        private BufferedImage dragImage;
        private IChartDataMap dataMap;
        private IOperationContext operationContext;
        private ITransaction currentTransaction;

        public LabelDragger(IChartDataMap dataMap, IOperationContext opContext)
        {
            operationContext= opContext;
            // Falls back to the null context, so beginTransaction always has a context to call.
            if(operationContext==null)
                operationContext= IOperationContext . cNullContext;
            this.dataMap= dataMap;
        }

        protected ITransaction beginTransaction()
        {
            // The transaction name is a localized message, used as the label of the undoable step.
            return operationContext.beginLongTransaction(Messages.getString("ChartLegendComponent_MoveSeriesUndoName"));
        }

        /**
         * The image is hosted on the nearest layered pane above the body, so it can float over the
         * other entries.
         */
        private JLayeredPane getLayeredPane()
        {
            return (JLayeredPane)SwingUtilities.getAncestorOfClass(JLayeredPane.class,
                                                                   legend);
        }

        /**
         * The transaction is opened before anything is drawn, and the image is captured from the
         * current legend before this component joins the layered pane.
         */
        public void startDrag(Point pt,
                              int indexOfDraggedLabel,
                              Rectangle dragShape)
        {
            oldIndex= indexOfDraggedLabel;
            anchorPoint= pt;
            anchorShape= dragShape;

            currentTransaction= beginTransaction();

            createDragImage();
            getLayeredPane().add(this);
        }
        /**
         * Commits the reordering, removes the floating image, then lays the legend out again in
         * the new series order.
         */
        public void endDrag()
        {
            if (currentTransaction != null)
            {
                currentTransaction.commit();
            }
            setVisible(false);
            getLayeredPane().remove(this);
            revalidateAndRepaint();
        }

        /**
         * Renders only the dragged entry into an image of the same size. The translation maps the
         * entry's corner to the image origin, and the composite draws it at half opacity.
         */
        protected void createDragImage()
        {
            Rectangle bounds= anchorShape.getBounds();
            dragImage= new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D graphics=(Graphics2D)dragImage.getGraphics();

            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                      RenderingHints.VALUE_ANTIALIAS_ON);

            graphics.translate(-bounds.x,-bounds.y);

            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            graphics.setClip(bounds);
            legend.paint(graphics);
        }
        /**
         * Draws the image at the origin, because setLabelBounds has already placed this component
         * over the entry's current location.
         */
        @Override
        protected void paintComponent(Graphics gc)
        {
            Graphics2D graphics2= (Graphics2D)gc;
            graphics2.drawImage(dragImage,0,0,null);
        }
        /**
         * Clamps the moved rectangle to the legend, repositions the floating image, and remaps
         * when its hit area lands on a different entry.
         */
        public void drag(Point destPoint)
        {
            moveShapeWithinBounds(destPoint);
            setLabelBounds(movingShape.getBounds());

            int underMouse= getLabelIndexUnderMovingShape();
            if( underMouse>=0 && underMouse != oldIndex)
            {
                dataMap.remapChartIndices(oldIndex, underMouse);
                oldIndex= underMouse;
            }
            repaint();
        }

        /**
         * Shifts the entry by the mouse's offset from the press point and keeps it inside the
         * legend. For example, an entry at (0,40,80,20) in an 80 by 100 legend, pressed at (15,45)
         * and dragged to (25,100), moves to y 95, which is clamped to 80, and to x 10, which is
         * clamped to 0.
         */
        private void moveShapeWithinBounds(Point toPoint)
        {
            movingShape= new Rectangle(anchorShape.getBounds());
            movingShape.translate(toPoint.x - anchorPoint.x,
                                  toPoint.y - anchorPoint.y);

            int yUpperBound = legend.getHeight() - movingShape.height;
            movingShape.y= Math.max(movingShape.y, 0);
            movingShape.y= Math.min(movingShape.y, yUpperBound);

            int xUpperBound = legend.getWidth() - movingShape.width;
            movingShape.x= Math.max(movingShape.x, 0);
            movingShape.x= Math.min(movingShape.x, xUpperBound);
        }

        /**
         * Tests the top-left corner of the moving shape's hit area against the hit area of each
         * entry. It returns the first matching label index other than oldIndex, or -1 when nothing
         * new is matched.
         */
        private int getLabelIndexUnderMovingShape()
        {
            List<LabelShapeWrapper> shapes = legend.getLegendShapes();
            int underMouse= 0;
            Rectangle centeredMovingShape= getLabelHitShape(movingShape);

            for(LabelShapeWrapper wrapper: shapes){
                Rectangle targetRect = getLabelHitShape(wrapper.getShape().getBounds());
                boolean inBounds = targetRect.contains(centeredMovingShape.getLocation());
                if( inBounds)
                {
                    underMouse = wrapper.getLabelIndex();

                    if (underMouse != oldIndex)
                        return underMouse;
                }
            }

            return -1;
        }

        /**
         * The rectangle is in legend coordinates, but this component lives on the layered pane, so
         * its location is converted before setBounds.
         */
        private void setLabelBounds(Rectangle rect)
        {
            Point p= rect.getLocation();

            p= SubxSwingUtilities.convertPoint(legend, p, getLayeredPane());
            rect.setLocation(p);
            setBounds(rect);
        }

        /**
         * Returns the middle half of the rectangle. For example, (0,40,80,20) has its center at
         * (40,50) and gives (20,45,40,10).
         */
        private Rectangle getLabelHitShape(Rectangle r)
        {
            Rectangle2D center= new Rectangle2D.Double( r.getCenterX()-(r.width/4),
                                                        (int)r.getCenterY()-(r.height/4),
                                                        r.width/2,
                                                        r.height/2);
             return center.getBounds();
        }
    }

    /**
     * Registered listeners are told of every layout pass through seriesLayoutChanged.
     */
    public boolean addListener(IListener listener)
    {
        return notifier.addListener(listener);
    }

    public boolean removeListener(IListener listener)
    {
        return notifier.removeListener(listener);
    }

    private IRepaintNotifier.RepaintListener repaintListener = null;
    public void setRepaintListener(IRepaintNotifier.RepaintListener listener)
    {
        repaintListener = listener;
    }

    /**
     * Notifies the repaint listener of every repaint request on this panel, including those from
     * the selection listener, before handing the request on to Swing. The field is read once, so a
     * listener replaced in the meantime is not called after the null check.
     */
    @Override
    public void repaint(long tm, int x, int y, int width, int height)
    {
        IRepaintNotifier.RepaintListener listener = repaintListener;
        if (listener != null) listener.willRepaint(x,y,width, height);
        super.repaint(tm,x,y,width,height);
    }


    /**
     * Only a selection of the ChartUISelection type counts; any other selection, or a missing
     * manager, yields null.
     */
    public ChartUISelection getChartUISelection()
    {
        if (selectionManager != null && selectionManager.getSelection() instanceof ChartUISelection)
        {
            return (ChartUISelection)selectionManager.getSelection();
        }
        return null;    
    }

    /**
     * The index can be the special series marker, which getLegendShapes uses for the special slot.
     * Returns null when no entry has that index.
     */
    public Shape getLegendShape(int seriesIndex)
    {
        for(LabelShapeWrapper shapeWrapper: getLegendShapes())
        {
            if (shapeWrapper.getLabelIndex() == seriesIndex)
                return shapeWrapper.getShape();
        }
        return null;
    }

    public JComponent getLegendBody()
    {
        return legend;
    }

    public String getContextMenuType()
    {
        return null;
    }

    /**
     * Focus is requested even when no selection manager is set.
     */
    public void setChartUISelection(ChartUISelection chartUISelection)
    {
        if (selectionManager != null)
        {
            selectionManager.setCurrentSelection(chartUISelection);
        }
        requestFocus();
    }

    /**
     * Replaces the chart definition; unlisten runs first so that the listeners move from the old
     * definition to the new one.
     */
    public void updateLegend(final QChartDefinition definition)
    {
        (new ValueChange<QChartDefinition>(chart.getChartDefinition(), definition)
        {
            protected void set(QChartDefinition value)
            {
                unlisten();
                chart.setChartDefinition(value);
                listen();
                revalidateAndRepaint();
            }
        }).post();
    }

}
